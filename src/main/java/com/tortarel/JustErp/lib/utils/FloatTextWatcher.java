/*
 * A TextWatcher that trims numeric text after each change, cutting extra decimal points, extra
 * decimals and extra integer digits.
 */
package com.tortarel.JustErp.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 限制数字输入：整数部分最多 intLength 位，小数部分最多 decimalLength 位（0 表示不允许小数点）。
 * 超出的字符在输入后立即删除。子类重写 afterTextChanged 时应先调用 super。
 */
public class FloatTextWatcher implements TextWatcher {

    private final int intLength;
    private final int decimalLength;

    public FloatTextWatcher(int intLength, int decimalLength) {
        this.intLength = intLength;
        this.decimalLength = decimalLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        if (point >= 0) {
            if (decimalLength <= 0) {
                s.delete(point, text.length());
                return;
            }
            // 只保留第一个小数点，小数位截到 decimalLength
            int second = text.indexOf('.', point + 1);
            // "1.2.3" is cut at the second point to "1.2".
            if (second > 0) {
                s.delete(second, text.length());
                return;
            }
            if (text.length() - point - 1 > decimalLength) {
                s.delete(point + 1 + decimalLength, text.length());
                return;
            }
        }
        int intEnd = point >= 0 ? point : text.length();
        // A leading minus sign is not counted toward the integer digits, so "-1234" with intLength
        // 3 keeps "-123".
        int signLen = text.startsWith("-") ? 1 : 0;
        if (intEnd - signLen > intLength) {
            s.delete(signLen + intLength, intEnd);
        }
    }
}
