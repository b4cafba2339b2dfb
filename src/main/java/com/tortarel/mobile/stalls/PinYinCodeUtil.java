/*
 * Builds a short uppercase code from mixed text. ASCII letters and digits are kept in upper case,
 * and other ASCII characters are dropped. Every other character is encoded in GB2312, and its two
 * bytes are turned into a zone/position number that is looked up in the ascending range starts of
 * SEC_POS to pick an initial letter.
 */
package com.tortarel.mobile.stalls;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母助记码（按 GB2312 一级汉字的区位码区间查首字母）。
 */
public class PinYinCodeUtil {
    /** 各首字母在 GB2312 一级汉字中的起始区位码，最后一项为一级汉字结束 */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Runs parallel to SEC_POS and holds one entry fewer, so LETTERS[i] covers the range from
     * SEC_POS[i] up to SEC_POS[i + 1].
     */
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 取助记码：汉字取拼音首字母，字母数字原样（转大写），其余字符忽略，最多 maxLen 位。
     * 例如 "广州服装A1" 得 "GZFZA1"。
     */
    public static String getConvertCode(String str, int maxLen) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return "";
        }
        // Stops as soon as maxLen characters have been collected, so a maxLen of zero or less
        // gives "".
        for (int i = 0; i < str.length() && sb.length() < maxLen; i++) {
            char c = str.charAt(i);
            // Any ASCII character takes this branch, whether it is kept or skipped, and never
            // reaches the GB2312 lookup.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                }
                continue;
            }
            // A result of 0 means no letter was found, and the character adds nothing.
            char first = getFirstLetter(c);
            if (first != 0) {
                sb.append(first);
            }
        }
        return sb.toString();
    }

    private static char getFirstLetter(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            // A character that GB2312 encodes in one byte (or fewer) has no zone/position number.
            if (bytes.length < 2) {
                return 0;
            }
            // Each byte minus 160 gives the zone and the position. For example, bytes 0xB0 0xA1
            // give (176-160)*100 + (161-160) = 1601, which falls in [1601, 1637) and yields 'A'.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                    return LETTERS[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Also reached when the code lies below 1601 or at 5590 and above, because no range
        // matches.
        return 0;
    }
}
