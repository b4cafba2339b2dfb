/*
 * Checks and normalises text scanned in the warehouse screens, which include bin names, pack ids
 * and SKU barcodes.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class Utility {
    /**
     * 判断库位名称是否合法。
     */
    public static boolean isBin(String binName) {
        if (binName == null || binName.isEmpty()) {
            return false;
        }
        // Needs at least two dashes, e.g. "A-01-02" gives 3 parts and is accepted, while "A-01"
        // gives 2 and is rejected; split drops trailing empty parts, so "A-01-" also gives 2.
        if (binName.split("-").length > 2) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 格式化箱号，仅支持数字和字母，去除开头的点。 若不满足条件返回为空。
     */
    public static String formatPackId(String packId, int maxPackIdLength) {
        String ret = "";
        // packId must not be null; blank text such as "  " passes this check but trims to "" and
        // then fails the pattern.
        if (packId.isEmpty()) {
            ret = "";
            return ret;
        }
        ret = packId.trim();
        if (ret.startsWith(".")) {
            // Only one leading dot is removed, e.g. ".AB12" with a limit of 10 becomes "AB12", but
            // "..AB12" keeps a dot and is rejected.
            ret = ret.substring(1);
        }
        String regex = "^[a-zA-Z0-9]+$";
        if (ret.matches(regex)) {
            if (ret.length() > maxPackIdLength) {
                ret = "";
                return ret;
            }
        }
        else {
            ret = "";
            return ret;
        }
        return ret;
    }

    /**
     * 格式化商品条码。 去除首尾空格以及开头的0。
     */
    public static String formatSkuSn(String skusn) {
        String ret = skusn;
        if (!StringUtil.isEmpty(ret)) {
            ret = ret.trim();
            // Strips every leading zero, e.g. " 00123 " becomes "123", and "000" becomes "".
            ret = ret.replaceFirst("^0*", "");
        }
        return ret;
    }
}
