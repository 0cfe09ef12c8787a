/*
 * Holds shared SimpleDateFormat instances plus static helpers. format and parseMillis lock on the
 * format object, because SimpleDateFormat keeps working state in its fields and cannot be used by
 * two threads at once. The day helpers reduce times to local midnight with the default Calendar,
 * so their results follow the device time zone.
 */
package com.zallenor.asuswebstorage.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the service's fields and of the screens, and the day arithmetic of the
 * "n days ago" labels.
 */
public class DateFormats {
    /** Times the service sends: entry times, creation times, share expiry. */
    public static final SimpleDateFormat SERVER_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Same pattern as SERVER_TIME, but a separate object, so locking one does not hold up the
     * others.
     */
    public static final SimpleDateFormat CREATED_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat ENTRY_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat ATTRIBUTE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** Shown on screen. */
    public static final SimpleDateFormat DISPLAY_DATE = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    public static final SimpleDateFormat EXPIRY_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    /** Names of captured photos, videos, recordings and notes. */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    public static String format(SimpleDateFormat format, long millis) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    /** The time of the text in milliseconds, or 0 when it does not parse. */
    public static long parseMillis(SimpleDateFormat format, String text) {
        try {
            synchronized (format) {
                return format.parse(text).getTime();
            }
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** The start of the day of the date. */
    public static Date normalize(Date date) {
        return startOfDay(date.getTime()).getTime();
    }

    /**
     * Only the time fields are cleared; year, month and day stay those of millis in the default
     * time zone.
     */
    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Whole calendar days from one date to a later one. */
    public static long daysBetween(Date from, Date to) {
        // Rounded rather than truncated, because a day crossing a daylight-saving change lasts 23
        // or 25 hours, and 23/24 still rounds to 1; from 23:00 one day to 01:00 two days later
        // gives 2.
        return Math.round((startOfDay(to.getTime()).getTimeInMillis() - startOfDay(from.getTime()).getTimeInMillis()) / (double) DAY);
    }

    public static boolean isToday(Calendar date) {
        return isWithinDays(date, 0);
    }

    public static boolean isYesterday(Calendar date) {
        // isWithinDays with -1 also accepts today, so today is excluded to leave only yesterday.
        return isWithinDays(date, -1) && !isToday(date);
    }

    /** True when the date is on or after the day that lies days (negative: back) from today. */
    public static boolean isWithinDays(Calendar date, int days) {
        Calendar first = startOfDay(System.currentTimeMillis());
        first.add(Calendar.DAY_OF_MONTH, days);
        // before is strict, so a date exactly at that midnight counts, and so does any later date,
        // including future ones.
        return !date.before(first);
    }

    /** A time difference under an hour. */
    public static boolean isWithinMinutes(long diffMillis) {
        // Only an upper bound: 59 minutes 59 seconds passes, and 60 minutes does not.
        return diffMillis < 60 * MINUTE;
    }

    /** A time difference under a minute. */
    public static boolean isWithinSeconds(long diffMillis) {
        return diffMillis < MINUTE;
    }
}
