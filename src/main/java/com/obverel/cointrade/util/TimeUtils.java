/*
 * Converts timestamps to calendar fields or formatted strings in the default time zone, accepting
 * either seconds or milliseconds.
 */
package com.obverel.cointrade.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 获取指定时间的各个字段值
     */
    public static int getDateField(long timestamp, int field) {
        int dateField = 0;
        // Values below 10,000,000,000 are taken as seconds and scaled to milliseconds; for example
        // 1,500,000,000 becomes 1,500,000,000,000.
        if (timestamp < 10000000000f)
            timestamp = timestamp * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        // Field codes 0 to 5 select year, month, day of month, hour of day, minute and second.
        // Month is zero-based as in Calendar, and any other code returns 0.
        switch (field) {
            case 0:
                dateField = calendar.get(Calendar.YEAR);
                break;
            case 1:
                dateField = calendar.get(Calendar.MONTH);
                break;
            case 2:
                dateField = calendar.get(Calendar.DAY_OF_MONTH);
                break;
            case 3:
                dateField = calendar.get(Calendar.HOUR_OF_DAY);
                break;
            case 4:
                dateField = calendar.get(Calendar.MINUTE);
                break;
            case 5:
                dateField = calendar.get(Calendar.SECOND);
                break;
            default:
                break;
        }
        return dateField;
    }

    /**
     * 格式化时间
     */
    public static String formatTimestamp(long timestamp, String style) {
        String formatDate = "";
        // A zero timestamp or null pattern gives an empty string. An invalid pattern makes the
        // formatter throw, and the result is then null.
        if (timestamp == 0 || style == null) {
            return formatDate;
        }
        try {
            long milliSec = timestamp;
            if (milliSec < 10000000000f)
                milliSec = milliSec * 1000L;
            formatDate = new SimpleDateFormat(style).format(new Date(milliSec));
        } catch (Exception e) {
            e.printStackTrace();
            formatDate = null;
        }
        return formatDate;
    }

}
