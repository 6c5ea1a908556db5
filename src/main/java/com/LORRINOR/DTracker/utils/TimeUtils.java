package com.LORRINOR.DTracker.utils;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Now as the number yyyyMMddHHmm, e.g. 202505011800.
     */
    public static long getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 100000000L + (c.get(Calendar.MONTH) + 1) * 1000000L
                + c.get(Calendar.DAY_OF_MONTH) * 10000L + c.get(Calendar.HOUR_OF_DAY) * 100L
                + c.get(Calendar.MINUTE);
    }

    /**
     * Moves a "y-M-d" date by days: back when type is 0, forward when it is 1. The result has the
     * same unpadded form, e.g. ("2024-3-1", 1, 0) gives "2024-2-29".
     */
    public static String getDateStr(String day, int dayNum, int type) {
        String[] split = day.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        c.add(Calendar.DAY_OF_MONTH, type == 1 ? dayNum : -dayNum);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
