/*
 * Builds a lowercase initial string by mapping each char through headChar, which encodes it in
 * GB2312, turns the two bytes into a zone and position number, and finds which SEC_POS range it
 * falls in.
 */
package com.tortarel.JustErp.lib.utils;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母。GB2312 一级汉字按拼音排序，按区位码所在区间即可得到首字母；
 * 非汉字原样保留，二级汉字及 GB2312 以外的字符也原样保留。
 */
public class PinYinCodeUtil {

    /** 各首字母第一个汉字的区位码，最后一项为一级汉字的结束位置 */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 23 letters against 24 bounds: letter i covers SEC_POS[i] up to SEC_POS[i + 1]; there is no
     * 'i', 'u' or 'v'.
     */
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 如 "批发开单" 得到 "pfkd"；null 得到 "" */
    public static String getPinYinHeadChar(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(headChar(str.charAt(i)));
        }
        return sb.toString();
    }

    private static char headChar(char c) {
        // ASCII characters are returned as they are.
        if (c < 0x80) return c;
        byte[] b = String.valueOf(c).getBytes(GB2312);
        // Anything that does not encode to two GB2312 bytes is returned unchanged.
        if (b.length != 2) return c;
        // Each byte minus 160 gives zone and position: bytes 0xB0 0xA1 give (176-160)*100 +
        // (161-160) = 1601, the first bound, so 'a'.
        int secPos = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
        if (secPos < SEC_POS[0] || secPos >= SEC_POS[SEC_POS.length - 1]) return c;
        // Scanning from the top, the first bound not above secPos gives the letter.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (secPos >= SEC_POS[i]) return LETTERS[i];
        }
        return c;
    }
}
