/*
 * Returns the current time in epoch milliseconds, read through a default Calendar.
 */
package io.elteren.shutapp.data;

import java.util.Calendar;

public class DateTime {

    public static long getCurrentDate () {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }
}
