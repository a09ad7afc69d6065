/*
 * Formats the current moment as text, in the default time zone.
 */
package cn.com.drabevia.ab.a5.abeci.util.natp.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Title: TimeFactory
 * @Description: 简单地获取当前时间的工具类。
 */

public class TimeFactory
{
    /**
     * 获取当前时间的字符串形式
     */
    public static String getCurrentTime()
    {
        // The pattern ends with a space, so every result carries a trailing blank.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss ");
        Date dateTime = new Date();
        return dateFormat.format(dateTime);
    }

}
