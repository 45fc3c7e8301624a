// Stand-in for the band SDK's com.yc.pedometer.utils.CalendarUtils: real date work on the
// device's clock and time zone; the day keys the SDK uses are yyyyMMdd.
package com.yc.pedometer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {
    private CalendarUtils() {
    }

    /** Today, yyyyMMdd. */
    public static String getCalendar() {
        return getCalendar(0);
    }

    /** The day n days after today (n < 0: before), yyyyMMdd; getCalendar(0) is today (the only use in the app). */
    public static String getCalendar(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, n);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** Now, yyyyMMddHHmmss. */
    public static String getCalendarAndTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
    }
}
