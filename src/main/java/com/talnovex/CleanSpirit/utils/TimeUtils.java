/*
 * Turns an elapsed time in milliseconds into a short relative label, counting a month as 30 days
 * and a year as 365 days.
 */
package com.talnovex.CleanSpirit.utils;

/**
 * 功能:时间工具
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 功能:经过的时间的描述(例：3分钟前、2天前)
     *
     * @param passTime 经过的毫秒数
     */
    public static String getPassTime(long passTime) {
        // Negative values also land here. Each later branch floors by integer division, so 90
        // minutes gives 1 hour and 45 days gives 1 month.
        if (passTime < MINUTE) {
            return "刚刚";
        } else if (passTime < HOUR) {
            return passTime / MINUTE + "分钟前";
        } else if (passTime < DAY) {
            return passTime / HOUR + "小时前";
        } else if (passTime < 30 * DAY) {
            return passTime / DAY + "天前";
        } else if (passTime < 365 * DAY) {
            return passTime / (30 * DAY) + "个月前";
        }
        return passTime / (365 * DAY) + "年前";
    }
}
