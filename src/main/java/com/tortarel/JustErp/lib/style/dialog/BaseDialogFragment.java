/*
 * Gives dialog fragments a dialog with no title bar and a transparent window, so only the layout
 * that a subclass's onCreateView returns is visible.
 */
package com.tortarel.JustErp.lib.style.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/**
 * 对话框基类：无标题栏、透明窗口背景，内容完全由子类的 onCreateView 决定
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed here, before any content is put in the window, because
        // window features must be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window background is cleared in onStart, once the dialog and its window exist.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
