/*
 * Static helpers that format the current time, shifted times and parsed strings with
 * SimpleDateFormat patterns, and that measure gaps between dates as days, months, milliseconds or
 * a day-hour-minute-second text. Each method builds its own formatter, so calls share no formatter
 * state. Formatting uses the JVM default time zone. getNowTimeCalendar replaces that zone with
 * GMT+8 for the whole process, so what the other methods print depends on whether it has already
 * run. getWeekStartDate and getWeekEndDate work by passing a day offset to getNextDay. Parse
 * failures are mostly caught and turned into a fallback (the current time, an empty string, 0,
 * false or null); only getMonthBetween lets a ParseException escape.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * Pattern strings offered to callers for the datePattern and format parameters; the methods
     * that hard-code a pattern write the literal text instead.
     */
    public static final String YMD = "yyyy-MM-dd";
    public static final String YMDHM = "yyyy-MM-dd HH:mm";
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats the present instant with the caller's pattern in the current default time zone; an
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getNowTime(String dataFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
        Date nowDate = Calendar.getInstance().getTime();
        return formatter.format(nowDate);
    }

    /**
     * @param datePattern 时间格式
     * @param date        -1 前一天  0 今天  1 明天
     */
    public static String getNextDay(String datePattern, int date) {
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        Date dBegin = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dBegin);
        // Calendar.add carries over month and year boundaries, so adding 1 on the last day of a
        // month gives the first day of the next month, and adding -1 on the first day gives the
        // last day of the previous one.
        calendar.add(Calendar.DAY_OF_MONTH, date);
        Date dBegin1 = calendar.getTime();
        String date2 = sdf.format(dBegin1);
        return date2;
    }

    public static String getNextMonth(String datePattern, int month) {
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        Date dBegin = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dBegin);
        // Adding months keeps the day of month where it exists and otherwise clamps it, so day 31
        // plus one month into a 30-day month lands on day 30; the time of day stays that of now.
        calendar.add(Calendar.MONTH, month);
        Date dBegin1 = calendar.getTime();
        String date2 = sdf.format(dBegin1);
        return date2;
    }

    /**
     * 获取两个年月之间的所有月份
     *
     * @param minDate 起始年月 如： 2015-09
     * @param maxDate 结束年月 如： 2016-08
     * @throws ParseException
     */
    public static List<String> getMonthBetween(String minDate, String maxDate) throws ParseException {
        ArrayList<String> result = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");// 格式化为年月

        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();

        min.setTime(sdf.parse(minDate));
        // Both ends are pinned so the loop bound is exact: the start goes to day 1 and the end to
        // day 2 of its month, which puts the end month's first day strictly before the bound and
        // so includes that month.
        min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);

        max.setTime(sdf.parse(maxDate));
        max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), 2);

        Calendar curr = min;
        // Example: a minDate one month before maxDate yields two entries, equal months yield one,
        // and a minDate after maxDate yields an empty list; curr is the same object as min, so min
        // advances too.
        while (curr.before(max)) {
            result.add(sdf.format(curr.getTime()));
            curr.add(Calendar.MONTH, 1);
        }

        return result;
    }


    /**
     * 拿到当前时间的calendar对象
     */
    public static Calendar getNowTimeCalendar(Context context) {

        JustSP setValues = new JustSP(context);
        TimeZone tzone = TimeZone.getTimeZone("GMT+8");
        // This changes the default zone for the entire process, not just this call. It is done
        // before Calendar.getInstance so that the returned calendar's fields are read in GMT+8.
        TimeZone.setDefault(tzone);

        Calendar cal = Calendar.getInstance();
        long nowTime = cal.getTimeInMillis();
        // The stored timeDifference is taken as milliseconds and subtracted from now, so a value
        // of 5000 moves the result 5 seconds earlier; a non-numeric value makes Long.parseLong
        // throw NumberFormatException out of this method.
        if (!StringUtil.isEmpty(setValues.getJustSetting("timeDifference")))
            nowTime -= Long.parseLong(setValues.getJustSetting("timeDifference"));
        cal.setTimeInMillis(nowTime);
        return cal;

    }

    /**
     * 将时间格式化为 时:分
     */
    public static String getNowTimeHM(Date date2) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date2);
    }

    /**
     * 拿到现在的时间
     */
    public static String getNowTimeStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = Calendar.getInstance().getTime();
        return formatter.format(nowDate);
    }

    public static String getNowDateStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = Calendar.getInstance().getTime();
        return formatter.format(nowDate);
    }

    public static String getNowYearAndMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date nowDate = Calendar.getInstance().getTime();
        return formatter.format(nowDate);
    }

    /**
     * 取出指定天数之后时间的字符串
     */
    public static String getNowTimeStr(int add) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 取出当前时间
        java.util.Date date = new java.util.Date();
        // Works in whole seconds, with each added day a fixed 86400 seconds rather than a calendar
        // day, so add = 2 moves the time 172800 seconds ahead; the L suffix makes the product
        // long, so a large add cannot overflow int.
        long Time = (date.getTime() / 1000) + 60 * 60 * 24L * add;
        date.setTime(Time * 1000);
        return sdf.format(date);
    }

    /**
     * 将String转换成data
     *
     * @param date2 yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static Date String2Date(String date2) {
        Date date = null;
        // Empty input and unparsable input both fall back to the current time, so a caller cannot
        // tell a bad string from a genuine present timestamp.
        if (StringUtil.isEmpty(date2)) {
            date = new Date();
        } else {
            // 注意format的格式要与日期String的格式相匹配
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // A date-only string without the HH:mm:ss part fails here and takes the fallback
                // below.
                date = sdf.parse(date2);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
        }
        return date;
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss 格式时间转换成 yyyy-MM-dd
     */
    public static String stringDate2String(String date) {
        // Returns an empty string both for empty input and for text that does not match yyyy-MM-dd
        // HH:mm:ss.
        String dateString = "";
        if (StringUtil.isEmpty(date)) {
            dateString = "";
        } else {
            // 注意format的格式要与日期String的格式相匹配
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = sdf.parse(date);
                // 注意format的格式要与日期String的格式相匹配
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                dateString = sdf1.format(dt);
            } catch (ParseException e) {
                dateString = "";
            }
        }
        return dateString;
    }

    // 日期大小比较（精确到天）
    public static boolean compareDate(String date1, String date2) {
        // Returns true when date1 falls on the same day as date2 or later. False covers both an
        // earlier date1 and any failure to parse either string, because every exception is caught.
        boolean type = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // DateFormat.parse reads only the leading yyyy-MM-dd part and ignores any time that
            // follows, which is what limits the comparison to whole days.
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() >= dt2.getTime()) {
                type = true;
            } else if (dt1.getTime() < dt2.getTime()) {
                type = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return type;
    }

    // 日期大小比较
    public static boolean compareDate(String date1, String date2, String format) {
        // Uses the same rule as the two-argument form, but precision follows the given pattern;
        // with yyyy-MM-dd HH:mm, two times in the same minute compare as equal and give true.
        boolean type = false;
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() >= dt2.getTime()) {
                type = true;
            } else if (dt1.getTime() < dt2.getTime()) {
                type = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return type;
    }

    /**
     * 获取两个日期之间间隔时间
     *
     * @param startTime
     * @param endTime
     * @return 毫秒
     */
    public static long subDateLong(String datePattern, String startTime, String endTime) {
        SimpleDateFormat s = new SimpleDateFormat(datePattern);
        // The result is endTime minus startTime in milliseconds and is negative when endTime is
        // earlier; a parse failure returns 0, the same value as two equal times.
        long l = 0;
        try {
            DateFormat df = new SimpleDateFormat(datePattern);
            Date d1 = df.parse(startTime);

            // 截至日期
            Date d2 = df.parse(endTime);

            // 两个时间之间的差值
            l = d2.getTime() - d1.getTime();

            return l;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 得到两个日期间隔的月份
     *
     * @param startDate 开始日期  2015-01-01
     * @param endDate   结束日期   2015-02-01
     * @return 月份数
     */
    public static int monthDiff(String startDate, String endDate) {
        // Only the year and month parts count, so a start on day 31 of one month and an end on day
        // 1 of the next give 1.
        int result = 0;
        String[] str1 = startDate.split("-");
        String[] str2 = endDate.split("-");
        // The deprecated Date constructor treats the month as zero-based, so month 12 rolls into
        // the next year, but that roll leaves year*12+month unchanged. Input with fewer than two
        // dash-separated parts, or with non-numeric parts, throws.
        Date d1 = new Date(Integer.valueOf(str1[0]), Integer.valueOf(str1[1]), 1);
        Date d2 = new Date(Integer.valueOf(str2[0]), Integer.valueOf(str2[1]), 1);
        // Example: months 1 and 2 of the same year give (Y*12+2)-(Y*12+1) = 1, and month 12 of one
        // year to month 1 of the next also gives 1.
        result = d2.getYear() * 12 + d2.getMonth() - d1.getYear() * 12
                - d1.getMonth();
        return result;
    }

    /**
     * 计算时间差天数
     *
     * @param str1 起始日期
     * @param str2 终止日期
     * @return 返回差值
     */
    public static int getDiscrepantDays(String str1, String str2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int days = 0;
        try {
            Date date1 = sdf.parse(str1);
            Date date2 = sdf.parse(str2);
            // Counts both ends: the same day gives 1, consecutive days give 2, and an end one day
            // before the start gives 0. A parse failure returns 0 as well, and integer division
            // drops any part of a day.
            days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24) + 1);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return days;

    }

    /**
     * 获取两个日期之间的间隔（天 小时 分 秒）
     *
     * @param format
     * @param startTime
     * @param endTime
     * @return 间隔为负时返回 "-1"，解析失败返回 null
     */
    public static String subDateString(String format, String startTime,
                                       String endTime) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        String str = null;
        try {
            DateFormat df = new SimpleDateFormat(format);
            Date d1 = df.parse(startTime);

            // 截至日期
            Date d2 = df.parse(endTime);

            // 两个时间之间的差值
            long l = d2.getTime() - d1.getTime();
            // Splits the span into whole days and the remaining hours, minutes and seconds;
            // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as 01 天 01 小时 01 分 01
            // 秒.
            long day = l / (24 * 60 * 60 * 1000);
            long hour = (l / (60 * 60 * 1000) - day * 24);
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s1 = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
                    * 60);
            // A negative span returns the marker "-1", and the parts computed above go unused.
            if (l < 0) {
                str = "-1";
            } else {
                String dayStr = day + "";
                // Padding only adds a leading zero to single-digit values, so a day count of 100
                // or more appears in full.
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                String hourStr = hour + "";
                if (hourStr.length() == 1) {
                    hourStr = "0" + hourStr;
                }
                String minStr = min + "";
                if (minStr.length() == 1) {
                    minStr = "0" + minStr;
                }
                String sStr = s1 + "";
                if (sStr.length() == 1) {
                    sStr = "0" + sStr;
                }
                str = dayStr + " 天 " + hourStr + " 小时 " + minStr + " 分 " + sStr
                        + " 秒";
            }
            return str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取两个日期之间的间隔（天 小时 分 秒）
     *
     * @param format
     * @param startTime
     * @param endTime
     * @param delLong   偏移时间，以毫秒计
     * @return 间隔为负时返回 "-1"，解析失败返回 null
     */
    public static String subDateString(String format, String startTime,
                                       String endTime, long delLong) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        String str = null;
        try {
            DateFormat df = new SimpleDateFormat(format);
            Date d1 = df.parse(startTime);

            // 截至日期
            Date d2 =   df.parse(endTime);

            // 两个时间之间的差值
            long l = d2.getTime() - d1.getTime() + delLong;
            long day = l / (24 * 60 * 60 * 1000);
            long hour = (l / (60 * 60 * 1000) - day * 24);
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s1 = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
                    * 60);
            if (l < 0) {
                str = "-1";
            } else {
                String dayStr = day + "";
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                String hourStr = hour + "";
                if (hourStr.length() == 1) {
                    hourStr = "0" + hourStr;
                }
                String minStr = min + "";
                if (minStr.length() == 1) {
                    minStr = "0" + minStr;
                }
                String sStr = s1 + "";
                if (sStr.length() == 1) {
                    sStr = "0" + sStr;
                }
                str = dayStr + " 天 " + hourStr + " 小时 " + minStr + " 分 " + sStr
                        + " 秒";
            }
            return str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 时间戳转换时间
     *
     * @param seconds    Unix时间戳(秒)
     * @param formatDate 时间格式，为空时使用 yyyy-MM-dd HH:mm:ss
     */
    public static String timeStamp2Date(String seconds, String formatDate) {
        // The literal text "null" is treated like a missing value.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (formatDate == null || formatDate.isEmpty()) {
            formatDate = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
        // Appending "000" to the text turns seconds into milliseconds, so "1" becomes 1000 ms.
        // This only works for an integer string; a fractional or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String timeStr = sdf.format(new Date(Long.valueOf(seconds + "000")));
        return timeStr;
    }

    /**
     * 日期转换成对应的时间戳
     *
     * @param date_str          需要转换的时间字符串
     * @param date_format       可以理解成"需要转换的时间字符串"的格式     <br>
     *                          <   例:(2017-09-20 <主要是这里>13:59:08)                                      >  <br>
     *                          <   (1):若"需要转换的时间字符串"是2017-09-20 13:59:08,则格式应为yyyy-MM-dd   HH:mm:ss >       <br>
     *                          <   (2):若"需要转换的时间字符串"是2017-09-20 13:59,则格式应为上面表示式去除":ss"  >   <br>
     *                          <   (3):若"需要转换的时间字符串"是2017/09/20 13:59:08,则格式应为表示式中“-”改为“/” >   <br>
     * @return Unix时间戳(10位数)
     */

    public static String date2TimeStamp(String date_str, String date_format) {
        String stampStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(date_format);
            long stamp = sdf.parse(date_str).getTime();
            // Milliseconds are cut to whole seconds. Any failure, including a bad pattern, leaves
            // the empty string as the result.
            stampStr = String.valueOf(stamp / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stampStr;
    }

    /**
     * 将字符串转为时间戳
     *
     * @param date_Str
     * @param date_format
     * @return 毫秒时间戳，解析失败返回 0
     */
    public static long dateStringToStamp(String date_Str, String date_format) {
        // Locale.CHINA governs locale-dependent text in the pattern, such as month or weekday
        // names. A ParseException returns 0, the same value as the epoch instant.
        SimpleDateFormat sdr = new SimpleDateFormat(date_format, Locale.CHINA);
        Date date2 = null;
        long time = 0;
        try {
            date2 = sdr.parse(date_Str);
            time = date2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * linux时间戳
     */
    public static String timeStamp() {
        // Whole seconds since the epoch as a decimal string, the unit timeStamp2Date expects.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return time;
    }

    /**
     * 计算两个日期之间的相差天数
     *
     * @param nowCalendar    现在的时间
     * @param targetCalendar 指定的时间
     */
    public static int getDifferenceDayNum(Calendar nowCalendar, Calendar targetCalendar) {

        // 获取时间天数
        int day1 = nowCalendar.get(Calendar.DAY_OF_YEAR);
        // Only the day of year and the year are read, so two instants on the same calendar day
        // give 0 whatever their hours; the result is positive when the target is later and
        // negative when it is earlier.
        int day2 = targetCalendar.get(Calendar.DAY_OF_YEAR);

        // 年
        int year1 = nowCalendar.get(Calendar.YEAR);
        int year2 = targetCalendar.get(Calendar.YEAR);

        //判断前两个日期是否在同一年,若不是 累加中间各年的天数
        if (year1 != year2) {
            int timeDistance = 0;
            // Full year lengths from year1 up to year2 are added, using the Gregorian leap rule.
            // For example, from 2015-12-31 (day 365) to 2016-01-01 (day 1) the result is 365 + (1
            // - 365) = 1. When year2 is earlier, the years from year2 up to year1 are subtracted.
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    //闰年
                    timeDistance += 366;
                } else {
                    //不是闰年
                    timeDistance += 365;
                }
            }
            for (int i = year2; i < year1; i++) {
                // Example in this direction: now on day 1 of a year and the target on day 365 of
                // the previous common year gives -365 + (365 - 1) = -1.
                timeDistance -= (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) ? 366 : 365;
            }
            return timeDistance + (day2 - day1);
        } else {
            // Same-year calls also print the difference to standard output.
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    /**
     * 获取本周第一天
     */
    public static String getWeekStartDate(String data) {
        Calendar cd = Calendar.getInstance();
        int i = cd.get(Calendar.DAY_OF_WEEK) - 1;//获取今天星期几，周日是1，周六是7
        // Sunday is moved from 0 to 7 so that weeks run Monday to Sunday and a Sunday counts as
        // the week's last day.
        if (i == 0) {
            i = 7;
        }
        // Steps back i-1 days to Monday: Wednesday (i = 3) goes back 2 days and Sunday (i = 7)
        // back 6. The parameter is the output pattern passed to getNextDay.
        return DateUtil.getNextDay(data, -i + 1);

    }

    /**
     * 获取本周第7天
     */
    public static String getWeekEndDate(String data) {
        Calendar cd = Calendar.getInstance();
        int i = cd.get(Calendar.DAY_OF_WEEK) - 1;//获取今天星期几，周日是1，周六是7
        if (i == 0) {
            i = 7;
        }
        // Days left until Sunday: Wednesday gives 4, and Sunday gives 0, which is today.
        int afterdDyOfWeek = 7 - i;
        return DateUtil.getNextDay(data, afterdDyOfWeek);

    }
}
