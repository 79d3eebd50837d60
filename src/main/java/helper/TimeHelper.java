/*
 * Converts between date strings in a few fixed patterns, Date objects and display strings for a
 * chat-style screen. Parsing goes through getDatetime, getDate and getTime, which return null on
 * bad input. Formatters such as strDate and strTime build on them, and strTime and the
 * one-argument strDate first shift the instant by the default zone's raw offset through localDate.
 * The message-time helpers use a separate compact millisecond pattern produced by
 * getChattingMesageTime, and they fall back to the current time when parsing fails. Every call
 * creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper {
	public static boolean isToday(String strDate) {
		if (strDate == null || strDate.isEmpty()) {
			return false;
		}
		
		// Today's date comes from the unshifted current time (type 0), while the input on the next
		// line is shifted by localDate through the one-argument strDate. With a default raw offset
		// of +9h, an input of 20:00:00 on the current day yields the next day's date and so
		// compares unequal.
		String strToday = strDate(getCurrentTime(), 0);
		return strDate(strDate).equals(strToday);
	}

	public static boolean isSame(String strBefore, String strAfter) {
		if (strBefore == null || strBefore.isEmpty())
			return false;
		if (strAfter == null || strAfter.isEmpty())
			return false;

		// Both sides get the same localDate shift, so two inputs match when their shifted calendar
		// days agree. Two unparseable inputs both become empty strings and therefore compare
		// equal.
		return strDate(strBefore).equals(strDate(strAfter));
	}

	public static String getCurrentTime() {
		return strDatetime(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Formats epoch milliseconds in the default time zone; there is no null case because the
	 * argument is a primitive.
	 */
	public static String fromTimestamp(long timestamp) {
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(timestamp));
	}

	public static Date getDatetime(String strDatetime) {
		Log.d("TimeHelper",String.valueOf(strDatetime));
		if (strDatetime == null || strDatetime.isEmpty())
			return null;

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.d("TimeHelper",fmt.toString());
		Date date = null;
		try {
			// A failed parse is printed and turned into null, so callers must check for null.
			// SimpleDateFormat is lenient by default, so an out-of-range field such as minute 75
			// rolls over instead of failing.
			date = fmt.parse(strDatetime);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}

		return date;
	}

	public static Date getDate(String strDate) {
		if (strDate == null || strDate.isEmpty())
			return null;

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(strDate);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}

		return date;
	}

	public static Date getTime(String strTime) {
		if (strTime == null || strTime.isEmpty())
			return null;

		// Parsed alone, the result falls on the epoch date, and only the time-of-day fields come
		// from the string.
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = fmt.parse(strTime);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}

		return date;
	}

	public static Date localDate(Date utcDate) {
		long utcDateMs = utcDate.getTime();
	    TimeZone srcTimeZone = TimeZone.getTimeZone("UTC");
	    TimeZone destTimeZone = TimeZone.getDefault();

	    // The UTC raw offset is zero, so the net shift is the default zone's raw offset, and
	    // getRawOffset leaves out daylight saving. For a default zone at +9h, an instant read as
	    // 03:00 UTC becomes one read as 12:00 UTC.
	    long srcOffset = (long) srcTimeZone.getRawOffset();
	    long destOffset = (long) destTimeZone.getRawOffset();

	    Date d = new Date(utcDateMs - srcOffset + destOffset);

	    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
	    Log.d("TimeHelper", fmt.format(d));

	    return new Date(d.getTime());
	}

	public static String strDatetime(Date date) {
		// A null date yields a fixed error text rather than null, so the result is always a
		// non-null string.
		if (date == null)
			return "ERR : date is null";

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(date);
	}

	public static String strTime(Date date) {
		if (date == null)
			return "ERR : date is null";

		// 'a h:mm' gives a 12-hour clock with the default locale's am/pm marker, applied after the
		// localDate shift; 13:05 becomes PM 1:05 in an English locale.
		SimpleDateFormat fmt = new SimpleDateFormat("a h:mm");
		return fmt.format(localDate(date));
	}

	public static String strTime(String strDatetime) {
		if (strDatetime == null || strDatetime.isEmpty())
			return "";

		// An unparseable string reaches strTime(Date) as null and comes back as the error text,
		// unlike the empty string returned for empty input.
		return strTime(getDatetime(strDatetime));
	}

	public static String strTimeDate(String strDatetime) {
		// Today's items show only the time of day and older ones only the date, both after the
		// localDate shift.
		if (isToday(strDatetime)) {
			return strTime(strDatetime);
		} else {
			return strDate(strDatetime);
		}
	}

	public static String strDate(String strDatetime, int type) {
		if (strDatetime == null || strDatetime.isEmpty())
			return "";

		Date date = getDatetime(strDatetime);
		if (date == null)
			return "";

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// A type of 0 formats the parsed instant as is; any other value applies the localDate
		// shift first.
		return fmt.format((type == 0) ? date : localDate(date));
	}

	public static String strDate(String strDatetime) {
		return strDate(strDatetime, 1);
	}

	public static String addDate(String strDate, int nMon, int nDay) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps its initial value, the current moment, so the
			// offsets are applied to today.
			cal.setTime(fmt.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Months are added before days, and Calendar clamps the day when the target month is
		// shorter, so adding one month to the 31st lands on the last day of the next month before
		// nDay is added.
		cal.add(Calendar.MONTH, nMon);
		cal.add(Calendar.DATE, nDay);

		return fmt.format(cal.getTime());
	}

	public static String formatTimespan(long nTimespan) {
		// Input is in milliseconds and is truncated to whole seconds. Minutes are not wrapped into
		// hours, so 125000 gives 02:05 and 3700000 gives 61:40.
		nTimespan /= 1000;
		long min = (nTimespan / 60);
		long sec = (nTimespan % 60);

		return String.format(Locale.US, "%02d:%02d", min, sec);
	}

	/**
	 * An empty or unparseable string counts as one day elapsed (86,400). The result is in seconds, not
	 * milliseconds.
	 */
	public static long elapsedTime(String strDatetime) {
		if (strDatetime.isEmpty())
			return 60 * 60 * 24;

		Date date = getDatetime(strDatetime);
		if (date == null)
			return 60 * 60 * 24;
		Date cdate = new Date(System.currentTimeMillis());
		// A time in the future gives a negative result, and the millisecond difference is
		// truncated toward zero when converted to seconds.
		long diff = cdate.getTime() - date.getTime();
		diff /= 1000;

		return diff;
	}
	
	public static String getChattingMesageTime() {
		// The pattern has 17 digits down to milliseconds, so these stamps sort as text in time
		// order; isAfterJoinMessage and getChattingMessageTime parse the same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		Date date = new Date();
		
		return sdf.format(date);
		
	}
	
	public static boolean isAfterJoinMessage(long nCreateTime, String messageTime) 
	{
		Date messageDate;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		try
		{
			messageDate = sdf.parse(messageTime);
		}
		catch (Exception ex)
		{
			// An unparseable stamp is treated as the current moment.
			messageDate = new Date();
		}
		
		Date date = new Date();
		date.setTime(nCreateTime);
		
		// The comparison is strict, so a message stamped at exactly nCreateTime counts as not
		// after.
		return messageDate.after(date);
	}
	
	public static String getSyncTime(long nCreateTime) {
		// Formats epoch milliseconds in the default zone to minute precision with a dotted date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		
		Date date = new Date();
		date.setTime(nCreateTime);
		
		return sdf.format(date);		
	}

	public static String getChattingMessageTime(String messageTime) {
		Date messageDate;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		try
		{
			messageDate = sdf.parse(messageTime);
		}
		catch (Exception ex)
		{
			messageDate = new Date();
		}
		
		Calendar messageCal = Calendar.getInstance();
		
		messageCal.setTime(messageDate);
		
		String messageSendTime = "";
		
		try {
			
			int nHourOfDay = messageCal.get(Calendar.HOUR_OF_DAY);
			int nMinute = messageCal.get(Calendar.MINUTE);
			
			String ampm = "";
			// Hours 13 to 23 become 1 to 11 with the second prefix, and hour 12 stays 12 with that
			// prefix. Hours 0 to 11 keep their value with the first prefix, so 00:07 is shown as
			// 00:07 rather than 12:07.
			if(nHourOfDay >= 12){
				if(nHourOfDay > 12){
					nHourOfDay = nHourOfDay - 12;
				}
				ampm = "\uc624\ud6c4";
			}else{
				ampm = "\uc624\uc804";
			}
			
			messageSendTime = String.format("%s %s:%s", ampm, String.format("%02d",nHourOfDay), String.format("%02d",nMinute));
			
		} catch (Exception e) {
		}
		
		return messageSendTime;
	}
	
	
	public static String getTimeStringValue(String messageTime,
			String oldDateFormatString) {
		Date messageDate;
		// The caller supplies the pattern that messageTime is in. An unparseable value falls back
		// to now and is therefore shown as the current time of day.
		SimpleDateFormat sdf = new SimpleDateFormat(oldDateFormatString);
		
		try
		{
			messageDate = sdf.parse(messageTime);
		}
		catch (Exception ex)
		{
			messageDate = new Date();
		}
		
		Calendar curCal = Calendar.getInstance();
		Calendar messageCal = Calendar.getInstance();
		
		messageCal.setTime(messageDate);
		
		// 년도			
		if (curCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR)) {
			// 월
			if (curCal.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH)) {
				
				// Year and month already match here, so only the day of month is compared. The
				// previous-day check below subtracts one within the same month, so a message from
				// the last day of the prior month falls through to the month-day format.
				if (curCal.get(Calendar.DAY_OF_MONTH) == messageCal.get(Calendar.DAY_OF_MONTH)) {
									
					// 하루
					int nHour = messageCal.get(Calendar.HOUR_OF_DAY);
					String ampm ="";
					
					String messageSendTime = "";
					
					if(nHour >= 12){
						if(nHour > 12){
							nHour = nHour - 12;
						}
						ampm = "\uc624\ud6c4";
					}else{
						ampm = "\uc624\uc804";
					}
					
					messageSendTime = String.format("%s %s:%s", ampm, String.format("%02d",nHour), String.format("%02d",messageCal.get(Calendar.MINUTE)));
					
					return messageSendTime;
										
				} else if (curCal.get(Calendar.DAY_OF_MONTH) - 1 == messageCal.get(Calendar.DAY_OF_MONTH)) {
					// 1일 차이
					return "\uc5b4\uc81c";
				} else {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM월 dd일");
					return simpleDateFormat.format(messageDate);
				}
				
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM월 dd일");
				return simpleDateFormat.format(messageDate);
			}
		} else {
			// A different year, earlier or later, shows the full dotted date.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
			return simpleDateFormat.format(messageDate);
		}
	}

	public static String formattedDate(String dateString, String inputPattern,
			String outputPattern) {

		Date date = null;

		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
		try {
			date = inputFormat.parse(dateString);
		} catch (Exception e) {
			// A parse failure formats the current time with the output pattern instead of
			// signalling the error.
			date = new Date();
		}
		
		return outputFormat.format(date);
	}
}
