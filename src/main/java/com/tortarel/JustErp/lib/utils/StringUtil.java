/*
 * Static helpers for checking and converting entered text, parsing and formatting dates, stripping
 * and splitting strings, turning an object's fields into a string map, styling part of a
 * TextView's text, and reading typed values from fastjson objects. Most helpers treat null or
 * blank input as a value rather than an error: number conversions return 0 and text helpers return
 * empty results. Str2Date and timeFriendly share DATE_PATTERNS, and timeFriendly depends on
 * Str2Date returning the epoch date when parsing fails.
 */
package com.tortarel.JustErp.lib.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串、数字、JSON 常用方法
 */
public class StringUtil {

    /**
     * Result of getJsonType.
     */
    public enum JSON_TYPE {
        /** 空串或 null */
        JSON_TYPE_NULL,
        JSON_TYPE_OBJECT,
        JSON_TYPE_ARRAY,
        /** 不是 JSON 对象或数组 */
        JSON_TYPE_ERROR
    }

    /**
     * Tried from the longest pattern to the shortest. Because Str2Date requires the whole trimmed
     * string to be used, a value with only hours and minutes fails the first two patterns and
     * matches "yyyy-MM-dd HH:mm".
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    //region 判断
    /** null 或只有空白 */
    public static boolean isEmpty(String str) {
        // Because of trim, a string of spaces or tabs counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /** 任意一个为空即返回 true */
    public static boolean isEmpty(String... strs) {
        // An explicit null array counts as empty. An empty argument list returns false because the
        // loop finds nothing.
        if (strs == null) return true;
        for (String s : strs) {
            if (isEmpty(s)) return true;
        }
        return false;
    }

    /** 整数，可带负号 */
    public static boolean isInteger(String str) {
        // Surrounding whitespace is trimmed first. A leading plus sign or inner spaces make it
        // false.
        return str != null && Pattern.matches("-?\\d+", str.trim());
    }

    /** 整数或小数，如 12、12.5、12.、.5 */
    public static boolean isIntOrPoint(String str) {
        // No sign is accepted, so "-1" is false. A lone "." matches neither alternative.
        return str != null && Pattern.matches("\\d+\\.?\\d*|\\.\\d+", str.trim());
    }

    /** 11 位、以 1 开头的手机号 */
    public static boolean isMobile(String str) {
        // Only the shape is checked: a leading 1 followed by ten digits.
        return str != null && Pattern.matches("1\\d{10}", str.trim());
    }
    //endregion

    //region 转换，不能转换时返回 0
    public static int toInt(String str) {
        if (isEmpty(str)) return 0;
        try {
            // Integer parsing is tried first. On failure it falls back to a double cast toward
            // zero, so "12.9" gives 12 and "-3.7" gives -3. A value beyond the int range fails
            // parseInt but parses as a double, and the cast saturates it at Integer.MAX_VALUE or
            // MIN_VALUE. Non-numeric text gives 0, so 0 also means failure.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(str.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static int str2int(String str) {
        return toInt(str);
    }

    public static long str2Long(String str) {
        if (isEmpty(str)) return 0;
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            try {
                // Same fallback as toInt: fractional or exponent text is cast toward zero.
                return (long) Double.parseDouble(str.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static float toFloat(String str) {
        // Narrowing to float keeps about seven significant digits.
        return (float) toDouble(str);
    }

    public static double toDouble(String str) {
        if (isEmpty(str)) return 0;
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** true 为 "1"，false 为 "0" */
    public static String bool2Number(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * 依次按 yyyy-MM-dd HH:mm:ss.SSS / HH:mm:ss / HH:mm / yyyy-MM-dd 解析；都不能解析时返回 1970-01-01
     */
    public static Date Str2Date(String str) {
        if (!isEmpty(str)) {
            for (String p : DATE_PATTERNS) {
                // Each pattern gets a fresh ParsePosition because parse advances it.
                ParsePosition pos = new ParsePosition(0);
                // A new formatter for each attempt uses the default locale and time zone. It is
                // lenient, so out-of-range fields roll over, for example month 13 becomes January
                // of the next year.
                Date d = new SimpleDateFormat(p).parse(str.trim(), pos);
                // Requiring the parse position to reach the end rejects strings with trailing text
                // that no pattern covers, where a partial parse would otherwise succeed.
                if (d != null && pos.getIndex() == str.trim().length()) return d;
            }
        }
        // Epoch milliseconds 0 is the failure marker, so an input that really is that instant
        // cannot be told apart from a failure.
        return new Date(0);
    }

    /**
     * 友好时间：刚刚、N分钟前、N小时前、昨天 HH:mm，更早的显示日期；无法解析时原样返回
     */
    public static String timeFriendly(String time) {
        if (isEmpty(time)) return "";
        Date date = Str2Date(time);
        // The epoch marker means the input could not be parsed, so the input is returned
        // unchanged.
        if (date.getTime() == 0) return time;
        long diff = System.currentTimeMillis() - date.getTime();
        // Times in the future are shown as a full date and time instead of a relative phrase.
        if (diff < 0) return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        long minute = 60 * 1000L, hour = 60 * minute;
        if (diff < minute) return "刚刚";
        // Integer division rounds down: 119999ms gives "1分钟前" and 150000ms gives "2分钟前".
        if (diff < hour) return diff / minute + "分钟前";
        // For example, 5.5 hours ago shows "5小时前".
        if (diff < 24 * hour) return diff / hour + "小时前";
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Past 24 hours, the calendar day is compared with yesterday. At 23:00, an entry from
        // 22:00 the day before is 25 hours old and shows "昨天 22:00". Anything older shows only the
        // date.
        if (day.format(date).equals(day.format(yesterday.getTime()))) return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        return day.format(date);
    }
    //endregion

    //region 文本处理
    /** 去掉扫码/输入文本中的所有空白（含换行、制表符） */
    public static String formatInput(String str) {
        if (str == null) return "";
        // Java's \s covers space, tab, newline, carriage return, form feed and vertical tab. Other
        // Unicode spaces, such as a no-break space, are kept.
        return str.replaceAll("\\s", "");
    }

    /** 去掉 JSON 文本中的回车、换行和制表符；null 变为 "" */
    public static String jsonClear(String json) {
        if (json == null) return "";
        // Spaces are kept, including spaces inside string values.
        return json.replace("\r", "").replace("\n", "").replace("\t", "");
    }

    /** 按逗号拆分菜单文本；null 得到空数组 */
    public static String[] splice(String str) {
        if (str == null) return new String[0];
        // Without a limit, split drops trailing empty pieces: "a,b," gives ["a","b"], while ""
        // gives one empty string.
        return str.split(",");
    }

    /** 按字符拆分，保留末尾的空段，如 "12." 得到 ["12", ""] */
    public static String[] split(String str, char separator) {
        if (str == null) return new String[]{""};
        // Pattern.quote makes characters such as '.' or '|' match literally. A limit of -1 keeps
        // trailing empty pieces. Null gives one empty element, so callers can always read index 0.
        return str.split(Pattern.quote(String.valueOf(separator)), -1);
    }

    /** 指定长度的随机字母数字串 */
    public static String randomStr(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Each of the 62 symbols is picked uniformly with java.util.Random. A length of zero or
        // less gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** 把文件内容编码为不换行的 Base64 */
    public static String encodeBase64File(String path) throws Exception {
        // The stream is opened before the try, so a missing file throws out of the method before
        // close is reached. After that, finally closes it. The whole file is held in memory before
        // encoding.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /** 对象的实例字段（含父类）转为 字段名 -> 字符串值，null 值保持 null */
    public static Map<String, String> obj2Map(Object obj) {
        Map<String, String> map = new HashMap<String, String>();
        // Walks from the concrete class up to, but not including, Object. A null obj throws
        // NullPointerException at getClass.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Subclasses are visited first, so the containsKey check lets a subclass field
                // hide a parent field of the same name. Static and synthetic fields, such as an
                // inner class's reference to its outer instance, are skipped.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.containsKey(f.getName())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    // Non-null values become their toString text. Null values are still stored, so
                    // the key appears with a null value.
                    map.put(f.getName(), v == null ? null : String.valueOf(v));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * 把 TextView 当前文字中第一次出现的 sign 设为指定字号(sp，0 不变)、颜色(0 不变)、样式(Typeface 常量，0 不变)
     */
    public static Spannable setSignedTxtSpan(TextView tv, int textSize, int color, int style, String sign) {
        return setSignedTxtSpan(null, tv, textSize, color, style, sign);
    }

    /**
     * span 为 null 时从 TextView 的文字新建；传入上次返回的 span 可在同一段文字上叠加多处样式
     */
    public static Spannable setSignedTxtSpan(Spannable span, TextView tv, int textSize, int color, int style, String sign) {
        if (span == null) span = new SpannableString(tv.getText());
        // Only the first match is styled. A null or empty sign styles nothing, but the text is
        // still set again below.
        int start = sign == null || sign.length() == 0 ? -1 : span.toString().indexOf(sign);
        if (start >= 0) {
            int end = start + sign.length();
            if (textSize > 0) {
                // Converts sp to px with the view's display metrics, because AbsoluteSizeSpan here
                // takes pixels. For example, 14sp at a scaled density of 3 gives 42px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, tv.getResources().getDisplayMetrics());
                span.setSpan(new AbsoluteSizeSpan(px), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (color != 0) span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style != 0) span.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set on every call. Passing the returned span back into a later call adds
        // more styles to the same text instead of starting again from plain text.
        tv.setText(span);
        return span;
    }
    //endregion

    //region JSON
    public static JSON_TYPE getJsonType(String str) {
        // The literal text "null" also counts as null.
        if (isEmpty(str) || "null".equals(str.trim())) return JSON_TYPE.JSON_TYPE_NULL;
        String s = str.trim();
        // Only text starting with a brace or bracket is parsed, so scalars such as "123" are ERROR
        // without a parse attempt.
        if (!s.startsWith("{") && !s.startsWith("[")) return JSON_TYPE.JSON_TYPE_ERROR;
        try {
            // Malformed JSON throws and ends up as ERROR. A parse result that is neither an object
            // nor an array also falls through to ERROR.
            Object o = JSON.parse(s);
            if (o instanceof JSONObject) return JSON_TYPE.JSON_TYPE_OBJECT;
            if (o instanceof JSONArray) return JSON_TYPE.JSON_TYPE_ARRAY;
        } catch (Exception e) {
            // 不是合法 JSON
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }

    /** 取字符串值，对象为空、无此键或值为 null 时返回默认值 */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        // get(key) returning null covers both a missing key and an explicit JSON null.
        if (obj == null || obj.get(key) == null) return defaultValue;
        return obj.getString(key);
    }

    /** 取整数值，无此键或不能转换时返回默认值 */
    public static int getIntValue(JSONObject obj, String key, int defaultValue) {
        if (obj == null || obj.get(key) == null) return defaultValue;
        try {
            // Conversion failures inside fastjson, such as non-numeric text, return the default
            // instead of throwing.
            return obj.getIntValue(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** 取布尔值，无此键或不能转换时返回默认值 */
    public static boolean getBooleanValue(JSONObject obj, String key, boolean defaultValue) {
        if (obj == null || obj.get(key) == null) return defaultValue;
        try {
            // As in getIntValue, a value fastjson cannot convert gives the default.
            return obj.getBooleanValue(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    //endregion
}
