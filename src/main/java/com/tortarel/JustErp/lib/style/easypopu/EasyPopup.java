/*
 * Concrete BasePopup whose two hooks do nothing, so all configuration comes from the chained
 * setters; create() leaves the context unset until setContext or setContentView(View) supplies
 * one.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.content.Context;
import android.view.View;

/**
 * 通用弹窗：EasyPopup.create().setContentView(...)...apply() 后按需 show
 */
public class EasyPopup extends BasePopup<EasyPopup> {

    public EasyPopup() {
    }

    public EasyPopup(Context context) {
        setContext(context);
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }

    @Override
    protected void initAttributes() {
    }

    @Override
    protected void initViews(View view, EasyPopup popup) {
    }
}
