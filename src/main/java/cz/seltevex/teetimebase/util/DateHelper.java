/*
 * Static date helpers built on Calendar, DateFormat and SimpleDateFormat. They parse and format in
 * default-locale styles or patterns, and snap a date to the start or the last millisecond of its
 * month or year. They also strip the time or the date part, and convert between Date and
 * timestamps shifted by the default zone's offset. Apart from getDateFromString and the
 * zone-taking formatter, the calendar and formatting helpers use the device's default time zone.
 */
package cz.seltevex.teetimebase.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Reads the default locale's LONG date style as midnight UTC. Empty or null input gives null,
     * and text that does not parse is logged and also gives null.
     */
    public static Date getDateFromString(String strem1) {
        if (TextUtils.isEmpty(strem1))
            return null;
        DateFormat isoFormat = DateFormat.getDateInstance(DateFormat.LONG);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = isoFormat.parse(strem1);
        } catch (ParseException e) {
            Log.e("TAG", "Parse exception: " + e.getMessage());
            e.printStackTrace();
        }

        return date;
    }

    public static String dateFormat(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    public static String dateFormatShort(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String dateFormat(Date date, int type) {
        return DateFormat.getDateInstance(type).format(date);
    }

    public static String dateFormat(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Only this overload maps null to "--"; the pattern is compiled first, so an invalid
        // pattern throws even for null.
        if (date == null)
            return "--";
        return sdf.format(date);
    }

    /**
     * Midnight on the 1st of the date's month.
     */
    public static Date getFirstDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);

        return c.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Steps to the 1st of the next month and back 1 ms, giving 23:59:59.999 on the month's
        // last day whatever its length.
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);

        return c.getTime();
    }

    public static Date getFirstDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Midnight on January 1 of the date's year.
        c.set(Calendar.MONTH, 0);

        return c.getTime();
    }

    public static Date getLastDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, 0);
        // January 1 of the next year minus 1 ms, i.e. 23:59:59.999 on December 31.
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.MILLISECOND, -1);

        return c.getTime();
    }

    public static String dateFormat(Date date, String pattern, TimeZone zone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(zone);
        // Unlike the pattern-only overload, this one does not map a null date to "--".
        return sdf.format(date);
    }

    /**
     * month is 1-based, while Calendar months are 0-based. The day is pinned to 1; the other
     * fields come from the current time.
     */
    public static String formatToMonthString(int month) {
        SimpleDateFormat monthDate = new SimpleDateFormat("MMM", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // For example 3 sets index 2, and "MMM" gives the short name of the third month in the
        // default locale. Pinning the day to 1 first keeps a current day such as 31 from rolling
        // into the following month.
        cal.set(Calendar.MONTH, month - 1);

        return monthDate.format(cal.getTime());
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Keeps the time of day and moves it to January 1, 1970 in the default zone.
     */
    public static Date removeDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.YEAR, 1970);
        return cal.getTime();
    }

    /**
     * Adds the default zone's raw ZONE_OFFSET, which leaves out daylight saving, then truncates to
     * seconds: in UTC+1 this adds 3600 s all year. LocalTimeToUTC instead uses the offset in force
     * at that instant.
     */
    public static Long getTimeStampWithGTM0InUTC(Date date) {
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET);
        return (date.getTime() + offset) / 1000L;
    }

    public static String getStringTimeStamp(Date date) {
        // Whole seconds since the epoch, truncated.
        return String.valueOf(date.getTime() / 1000L);
    }


    /**
     * Takes milliseconds, not seconds, and subtracts the default zone's offset at that instant: in
     * UTC+2 it subtracts 7,200,000 ms.
     */
    public static Date UTCOtoLocalTime(Long timestamp) {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(timestamp);
        return new Date(timestamp - offset);
    }


    /**
     * Returns seconds, shifted by the default zone's offset at that instant. At 10:00 UTC in
     * UTC+2, the offset is 2 h, so 7200 s are added.
     */
    public static Long LocalTimeToUTC(Date date) {

        TimeZone defaultTZ = Calendar.getInstance().getTimeZone();

        int diff = defaultTZ.getOffset(date.getTime());

        long resultTimestamp = (date.getTime() + diff) / 1000;



        return resultTimestamp;

    }


    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day 0 of January rolls the lenient calendar back to December 31 of the year before. For
        // a date in year Y, get therefore returns Y − 1, and the + 1 restores Y.
        calendar.set(calendar.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        int year = calendar.get(Calendar.YEAR);
        return year + 1;
    }
}
