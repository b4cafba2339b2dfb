/*
 * A numeric EditText that reformats its text after every change into groups of four digits
 * separated by single spaces; getBankCardText returns the digits alone.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框：只接受数字，每 4 位自动加一个空格显示
 */
public class BankCardEditText extends EditText {

    public BankCardEditText(Context context) {
        this(context, null);
    }

    public BankCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The space is allowed so the inserted separators are accepted as input.
        setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s.toString());
                // Replacing the text fires afterTextChanged again; on that pass the text is
                // already formatted, so the equality check ends the loop.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    /** 不含空格的卡号 */
    public String getBankCardText() {
        return getText().toString().replaceAll("[^0-9]", "");
    }

    private static String format(String text) {
        // Everything but digits is dropped first, so spaces typed or deleted in any place are
        // regrouped from scratch.
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space comes before digits 4, 8 and so on, never at the end: "1234567890" becomes
            // "1234 5678 90".
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
