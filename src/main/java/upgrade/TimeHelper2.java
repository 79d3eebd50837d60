/*
 * Converts between millisecond counts, Date objects and formatted strings for clock and date
 * display. Each formatting method builds a new SimpleDateFormat per call, which uses the default
 * locale and time zone. Patterns are either fixed in code or read from string resources through a
 * Context. The long overloads go through from(long) before formatting, and isToday compares two
 * yyyy-MM-dd strings. The elapsed methods format durations by first shifting them with local, so a
 * zone-dependent formatter prints the raw count as hours, minutes and seconds.
 */
package upgrade;

import android.content.Context;
import android.os.SystemClock;

import com.velvemex.hubtalk.R;

import helper.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper2 {

    public static Date from(long times) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        return calendar.getTime();
    }

    static public Date from(String timestamp) {
        // Exactly two space-separated parts, a date part and a time part, select the date-time
        // pattern; any other count falls back to the date-only pattern.
        String format = (timestamp.split(" ").length == 2) ?
                "yyyy-MM-dd" + " " + "HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(format).parse(timestamp);
        } catch (ParseException e) {
            Util.print("TimeHelper", e.toString());
        }
        // This is reached only after a parse failure, so an unparseable string yields the current
        // moment rather than null.
        return new Date();
    }

    /***
     * Shifts the given milliseconds back by the default time zone's raw offset.
     */
    public static Date local(long times) {
        // The raw offset leaves out daylight saving, so the shift is only the zone's standard
        // offset; utc applies the same amount in the opposite direction.
        long diff = TimeZone.getDefault().getRawOffset();
        return new Date(times - diff);
    }

    /***
     * Shifts the given milliseconds forward by the default time zone's raw offset.
     */
    public static Date utc(long times) {
        long diff = TimeZone.getDefault().getRawOffset();
        return new Date(times + diff);
    }

    public static String datetime(long times) {
        return datetime(from(times));
    }

    public static String datetime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String date(long times) {
        return date(from(times));
    }

    public static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String date() {
        return date(new Date());
    }

    public static String time24(Date date) {
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    public static String time(Date date) {
        return new SimpleDateFormat("a h:mm:ss").format(date);
    }

    public static String time(Context context, Date date) {
        String format = context.getString(R.string.time_format);
        return new SimpleDateFormat(format).format(date);
    }

    public static String day(Date date) {
        return new SimpleDateFormat("EEEE").format(date);
    }

    public static String month(Date date) {
        return new SimpleDateFormat("MMM").format(date);
    }

    public static String monthDate(Context context, Date date) {
        String format = context.getString(R.string.month_date_format);
        return new SimpleDateFormat(format).format(date);
    }

    public static String yearMonthDate(Context context, Date date) {
        String format = context.getString(R.string.year_month_date_format);
        return new SimpleDateFormat(format).format(date);
    }

    public static String toString(Context context, Date date) {
        return toString(context, date, R.string.date_format);
    }

    public static String toString(Context context, Date date, int resId) {
        String format = context.getString(resId);
        return new SimpleDateFormat(format).format(date);
    }

    public static String today(Context context) {
        String format = context.getString(R.string.today_format);
        return new SimpleDateFormat(format)
                .format(Calendar.getInstance().getTime());
    }

    // Converts an elapsed-realtime nanosecond timestamp into wall-clock milliseconds.
    static public long getTimestamp(long nanoTimestamp) {
        long currentTimestamp = System.currentTimeMillis();
        // The nanosecond gap between the event and the current elapsed-realtime clock is converted
        // to milliseconds and added to the wall clock; an event 2,000,000,000 ns in the past lands
        // 2000 ms before now.
        long eventTimeStamp = (nanoTimestamp - SystemClock.elapsedRealtimeNanos()) / 1000000 + currentTimestamp;
        // A result in a later whole second than now is logged and clamped to the current time, so
        // the returned value is never past the current second.
        if (eventTimeStamp / 1000 > currentTimestamp / 1000) {
            Util.print("TimeHelper", datetime(eventTimeStamp), datetime(currentTimestamp));
            return currentTimestamp;
        }
        return eventTimeStamp;
    }

    static public long getTimestamp() {
        return System.currentTimeMillis();
    }

    static public long getTimestamp(Date date) {
        return date.getTime();
    }

    static public long getSeconds(Date date) {
        return getTimestamp(date) / 1000;
    }

    static public Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    static public Date startOfDay() {
        return startOfDay(new Date());
    }

    static public Date addDate(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    static public boolean isToday(Date date) {
        // Both sides are formatted in the default time zone, so two instants on the same local
        // calendar day compare equal whatever their hour.
        return date(date).equals(date());
    }

    public static String elapsed(Context context, long times) {
        String format = "H:m:s";
        // Subtracting the raw offset cancels the formatter's zone shift, so the count prints as
        // its own hours, minutes and seconds; H wraps at 24, so a span of a day or more shows only
        // the remaining hours.
        String localTime = new SimpleDateFormat(format).format(local(times));
        String[] split = localTime.split(":");
        // A zero hour and a zero second are dropped but minutes always print; 3,725,000 ms formats
        // as "1:2:5" and keeps all three parts, while 60,000 ms keeps only minutes.
        String hr = split[0].equals("0") ? "" :
                (split[0] + context.getString(R.string.hours) + " ");

        String min = split[1] + context.getString(R.string.minutes) + " ";
        String sec = split[2].equals("0") ? "" :
                (split[2] + context.getString(R.string.seconds) + " ");
        return hr + min + sec;
    }

    public static String elapsed(long times) {
        String format = "HH:mm:ss";
        String localTime = new SimpleDateFormat(format).format(local(times));
        // Only a zero hour field is trimmed: 65,000 ms formats as "00:01:05" and returns "01:05".
        return (localTime.startsWith("00:")) ? localTime.substring(3) : localTime;
    }
}
