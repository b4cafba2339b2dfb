/*
 * EditText subclass that adds no behaviour; each of its three constructors passes its arguments on
 * to the matching EditText constructor.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class JustEditText extends EditText {

    public JustEditText(Context context) {
        super(context);
    }

    public JustEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
