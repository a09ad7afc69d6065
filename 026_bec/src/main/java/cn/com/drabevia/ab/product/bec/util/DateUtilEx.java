/*
 * Static helpers that read the current system time and format it with the JVM's default time zone
 * and locale, either as a Date or as compact date strings.
 */
package cn.com.drabevia.ab.product.bec.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilEx {

    /**
     * 获得当前日期
     * 
     * @return
     */
    public static Date getNowSystemTimeForDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 获得当前日期字符串 例："20180903"
     * 
     * @return
     */
    public static String getSysDate() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(DateUtilEx.getNowSystemTimeForDate());
    }

    /**
     * 获得当前日期字符串 例："20180903_105010"
     * 
     * @return
     */
    public static String getSysSec() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(DateUtilEx.getNowSystemTimeForDate());
    }

}
