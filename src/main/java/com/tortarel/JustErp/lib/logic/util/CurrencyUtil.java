/*
 * Formats and computes money amounts held as decimal strings, using BigDecimal so no binary
 * rounding creeps in. getCurrencyFormat formats an amount in the device locale's currency style,
 * then swaps in the symbol from the "currency" setting, or else one picked from the "lan" setting.
 * The arithmetic helpers treat null or "" operands as "0", and getPrice and getScalePrice round
 * for display through div.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import stall.tortarel.com.lib_core.BaseApplication;

/**
 * 描述：货币相关
 */

public class CurrencyUtil {

    public static String getCurrencyFormat(String price) {
        String ret = "";
        try {
            //创建货币格式化类货币符号会因当前地区发生变化
            NumberFormat currency = NumberFormat.getCurrencyInstance();
            // An empty price is formatted as zero, not rejected.
            price = StringUtil.isEmpty(price) ? "0" : price;
            //从字符串创建大精度小数
            BigDecimal loanAmount = new BigDecimal(price);
            ret = currency.format(loanAmount);

            JustSP mSp = new JustSP(BaseApplication.getContext());
            String cur = mSp.getJustSetting("currency");
            if (!StringUtil.isEmpty(cur)) {
                // If the locale's currency symbol is absent, the symbol is prefixed with a
                // space. Otherwise the locale's symbol is replaced wherever it stands, e.g.
                // "$1.50" with "€" becomes "€1.50".
                if (!hasSymbol(currency, ret)) {
                    ret = cur + " " + ret;
                } else {
                    ret = ret.replace(localeSymbol(currency), cur);
                }
            } else {
                // Reached only when no currency setting exists. zh, en, th and ru each map to a
                // fixed symbol; with no lan setting, the locale-formatted text is returned
                // unchanged.
                String lan = mSp.getJustSetting("lan");
                if (!StringUtil.isEmpty(lan)) {
                    if (lan.equals("zh")) {
                        cur = "¥";
                    } else if (lan.equals("en")) {
                        cur = "€";
                    } else if (lan.equals("th")) {
                        cur = "฿";
                    } else if (lan.equals("ru")) {
                        cur = "₽";
                    }
                    if (!hasSymbol(currency, ret)) {
                        ret = cur + " " + ret;
                    } else {
                        ret = ret.replace(localeSymbol(currency), cur);
                    }
                }
            }
        } catch (Exception ex) {
            // A non-numeric price makes the BigDecimal constructor throw, and the result is then
            // "".
            ex.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Reads the symbol from the DecimalFormat's own symbols, since that is the text format writes.
     * Other NumberFormat types fall back to the Currency symbol.
     */
    private static String localeSymbol(NumberFormat currency) {
        if (currency instanceof DecimalFormat) {
            return ((DecimalFormat) currency).getDecimalFormatSymbols().getCurrencySymbol();
        }
        return currency.getCurrency().getSymbol();
    }

    /**
     * False for a null or empty symbol, which makes getCurrencyFormat prefix the custom symbol
     * instead of replacing.
     */
    private static boolean hasSymbol(NumberFormat currency, String ret) {
        String sym = localeSymbol(currency);
        return sym != null && !sym.isEmpty() && ret.contains(sym);
    }

    /**
     * Returns the currency setting, or the R.string.currency resource when the setting is empty.
     */
    public static String getCurrency() {
        JustSP mSp = new JustSP(BaseApplication.getContext());
        String cur = mSp.getJustSetting("currency");
        if (StringUtil.isEmpty(cur)) {
            cur = BaseApplication.getContext().getString(R.string.currency);
        }
        return cur;
    }


    /**
     * The product keeps the sum of the operand scales, e.g. "2.5" times "4" gives "10.0". Returns
     * "0" if either text is not a number.
     */
    public static String multiplyBigDecimal(String priceTxt, String countTxt) {
        String ret = "0";
        try {

            priceTxt = StringUtil.isEmpty(priceTxt) ? "0" : priceTxt;
            countTxt = StringUtil.isEmpty(countTxt) ? "0" : countTxt;

            //创建大精度小数
            BigDecimal loanAmount = new BigDecimal(priceTxt);
            BigDecimal count = new BigDecimal(countTxt);
            BigDecimal total = loanAmount.multiply(count);
            ret = total.toString();

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return ret;
    }


    /**
     * Scale follows the larger operand scale, e.g. "1.20" plus "3" gives "4.20". Returns "" on
     * non-numeric input, unlike multiplyBigDecimal, which returns "0".
     */
    public static String addBigDecimal(String priceTxt, String priceTxt2) {
        String ret = "";
        try {

            priceTxt = StringUtil.isEmpty(priceTxt) ? "0" : priceTxt;
            priceTxt2 = StringUtil.isEmpty(priceTxt2) ? "0" : priceTxt2;

            //创建大精度小数
            BigDecimal loanAmount = new BigDecimal(priceTxt);
            BigDecimal loanAmount2 = new BigDecimal(priceTxt2);
            BigDecimal total = loanAmount.add(loanAmount2);
            ret = total.toString();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return ret;

    }

    /**
     * e.g. "5" minus "7.5" gives "-2.5". Returns "" on non-numeric input.
     */
    public static String subtractBigDecimal(String priceTxt, String priceTxt2) {
        String ret = "";
        try {

            priceTxt = StringUtil.isEmpty(priceTxt) ? "0" : priceTxt;
            priceTxt2 = StringUtil.isEmpty(priceTxt2) ? "0" : priceTxt2;

            //创建大精度小数
            BigDecimal loanAmount = new BigDecimal(priceTxt);
            BigDecimal loanAmount2 = new BigDecimal(priceTxt2);
            BigDecimal total = loanAmount.subtract(loanAmount2);
            ret = total.toString();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return ret;

    }


    /**
     * Rounds half up to scale digits, e.g. div("10", "3", 2) gives "3.33" and div("2", "3", 2)
     * gives "0.67". Only price gets the empty default; n must be a non-zero number, or the
     * exception reaches the caller.
     */
    public static String div(String price, String n, int scale) {

        price = StringUtil.isEmpty(price) ? "0" : price;
        BigDecimal b1 = new BigDecimal(price);

        BigDecimal b2 = new BigDecimal(n);

        //ROUND_HALF_UP: 四舍五入
        BigDecimal total = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
        String ret = total.toString();
        return ret;
    }

    /**
     * Always yields two decimals, e.g. "5" gives "5.00" and "" gives "0.00".
     */
    public static String getPrice(String price) {
        price = StringUtil.isEmpty(price) ? "0.00" : price;
        return div(price, "1", 2);
    }

    /**
     * Scales by the digit count of the integer part. Up to 5 digits is rounded to two decimals,
     * e.g. "12.345" gives "12.35". For larger values the fractional part is dropped before
     * scaling. 6–8 digits shows ten-thousands, e.g. "1234567.8" gives "123.46 万". 9 or more shows
     * hundred-millions, e.g. "123456789" gives "1.23 亿". null or "" gives "".
     */
    public static String getScalePrice(String price) {
        if (price != null && !price.equals("")) {
            String scalePrice = price;
            // scalePrice keeps only the integer digits, and its length picks the scaling band.
            if (price.contains(".")) {
                int dotPosition = price.indexOf('.');
                scalePrice = price.substring(0, dotPosition);
            }
            int priceLength = scalePrice.length();
            // Short values are rounded only when they carry two or more fractional digits; "12.3"
            // and "12" are returned as given.
            if (priceLength <= 5 && price.length() - priceLength > 2) {
                price = div(price, "1", 2);
            } else if (priceLength > 5 && priceLength < 9) {
                price = div(scalePrice, "10000", 2) + " 万";
            } else if (priceLength >= 9) {
                price = div(scalePrice, "100000000", 2) + " 亿";
            }
        } else {
            price = "";
        }
        return price;
    }
}
