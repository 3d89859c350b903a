/*
 * Computes day, month and year starts in local time using Calendar in the default time zone. Every
 * method takes a fresh Calendar, clears its time of day through truncateToDay, then moves the date
 * fields. The public methods differ only in which field is reset and how far it is moved.
 */
package fenterix.android.common.util;

import java.util.Calendar;

/**
 * Day, month and year boundaries in local time, as milliseconds since the epoch.
 */
public class DateHelper {

    /**
     * @param time
     *            A time in milliseconds.
     * @return Midnight at the start of that time's day.
     */
    public static long startOfDay(final long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return truncateToDay(calendar).getTimeInMillis();
    }

    /**
     * @return Midnight on the first day of the current month.
     */
    public static long firstDayOfMonth() {
        return monthStart(0);
    }

    /**
     * @return Midnight on the first day of the next month.
     */
    public static long firstDayOfNextMonth() {
        return monthStart(1);
    }

    /**
     * @return Midnight on 1 January of the current year.
     */
    public static long firstDayOfYear() {
        return yearStart(0);
    }

    /**
     * @return Midnight on 1 January of the next year.
     */
    public static long firstDayOfNextYear() {
        return yearStart(1);
    }

    private static long monthStart(final int monthsAhead) {
        final Calendar calendar = truncateToDay(Calendar.getInstance());
        // Setting day 1 before adding means the add never lands on a day the target month lacks.
        // add also rolls the year over: run in December, monthStart(1) gives 1 January of the next
        // year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsAhead);
        return calendar.getTimeInMillis();
    }

    private static long yearStart(final int yearsAhead) {
        final Calendar calendar = truncateToDay(Calendar.getInstance());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, yearsAhead);
        return calendar.getTimeInMillis();
    }

    /**
     * Mutates and returns the same Calendar so the callers can chain it.
     */
    private static Calendar truncateToDay(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
