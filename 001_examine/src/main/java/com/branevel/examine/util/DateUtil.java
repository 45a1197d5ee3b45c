/*
 * Static helpers that convert between java.util.Date and yyyy-MM-dd text and count whole days
 * between dates, using Joda-Time in the default time zone.
 */
package com.branevel.examine.util;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {
    public static final DateTimeFormatter DT_FMT = DateTimeFormat.forPattern("yyyy-MM-dd");

    public static String format(Date d) {
        return DT_FMT.print(new DateTime(d));
    }

    public static Date parse(String s) {
        // Null or empty text yields null; text not matching the pattern makes Joda throw
        // IllegalArgumentException.
        return StringUtils.isNotEmpty(s) ? DT_FMT.parseDateTime(s).toDate() : null;
    }

    /**
     * The result is negative when d2 precedes d1, and 0 when either is null.
     */
    public static int daysBetween(Date d1, Date d2) {
        return (d1 != null && d2 != null)
               ? Days.daysBetween(new DateTime(d1.getTime()), new DateTime(d2.getTime())).getDays()
               : 0;
    }
}
