/*
 * Turns ISO-8601 UTC timestamp strings into relative labels, local display formats, comparisons
 * and epoch seconds. parseUtc accepts only the exact millisecond pattern with a trailing Z and
 * returns null when the text does not match. The Joda-based methods use DateTime.parse, which
 * throws on text it cannot parse, so their callers must pass parseable text. Labels are computed
 * in the device's default time zone, and the two now methods produce UTC strings.
 */
package com.PrilaTro.BattleApp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtils {

	/**
	 * Builds a new formatter on each call because SimpleDateFormat holds mutable state. The zone
	 * is set to UTC because the trailing Z is only a literal in the pattern.
	 */
	public static Date parseUtc(String utcTime) {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat iso8601TimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso8601TimeFormat.setTimeZone(timeZone);

		//parse the UTC string
		Date date = null;
		try {
			date = iso8601TimeFormat.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Returns the largest nonzero whole unit, checked from years down. For example, a time 10 days
	 * ago gives 0 years and 0 months, then "1w". A future time makes every count negative, so it
	 * gives "0s".
	 */
	public static String getTimeSince(String utcTime) {
		String timezoneId = Calendar.getInstance().getTimeZone().getID();
		DateTime since = DateTime.parse(utcTime).withZone(DateTimeZone.forID(timezoneId));
		DateTime now = DateTime.now(DateTimeZone.forID(timezoneId));


		if (since == null) {
			return "";
		}

		int years = Years.yearsBetween(since, now).getYears();

		if ( years > 0) {
			return years + "yr";
		}

		int months = Months.monthsBetween(since, now).getMonths();

		if (months > 0) {
			return months + "mo";
		}

		int weeks  = Weeks.weeksBetween(since, now).getWeeks();

		if (weeks > 0) {
			return weeks + "w";
		}

		int days = Days.daysBetween(since, now).getDays();

		if (days > 0) {
			return days + "d";
		}

		int hours = Hours.hoursBetween(since, now).getHours();

		if (hours > 0) {
			return hours + "h";
		}

		int minutes = Minutes.minutesBetween(since, now).getMinutes();

		if (minutes > 0) {
			return minutes + "m";
		}

		int seconds = Seconds.secondsBetween(since, now).getSeconds();

		if (seconds > 0) {
			return seconds + "s";
		}

		return "0s";
	}

	/**
	 * Empty or unparseable text gives "", and a future or non-positive time gives null.
	 */
	public static String getTimeAgoText(String utcTime) {
		if (TextUtils.isEmpty(utcTime)) {
			return "";
		}

		Date ts = parseUtc(utcTime);

		if (ts == null) {
			return "";
		}

		long time = ts.getTime();

		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = System.currentTimeMillis();
		if (time > now || time <= 0) {
			return null;
		}

		// Counts are floored, so 130 minutes gives 2 HOURS AGO. Anything from 50 to 89 minutes
		// reads as 1 HOUR AGO, and 24 to 47 hours reads as 1 DAY AGO.
		final long diff = now - time;
		if (diff < 60 * 1000) {
			return "0 S AGO";
		} else if (diff < 2 * 60 * 1000) {
			return "1 MINUTE AGO";
		} else if (diff < 50 * 60 * 1000) {
			return diff / (60 * 1000) + " MINUTES AGO";
		} else if (diff < 90 * 60 * 1000) {
			return "1 HOUR AGO";
		} else if (diff < 24 * 60 * 60 * 1000) {
			return diff / (60 * 60 * 1000) + " HOURS AGO";
		} else if (diff < 48 * 60 * 60 * 1000) {
			return "1 DAY AGO";
		} else {
			return diff / (24 * 60 * 60 * 1000) + " DAYS AGO";
		}
	}

	/**
	 * Compare two UTC time string representations
	 * @param startTimeUTCStr start time as UTC string
     * @param endTimeUTCStr end time as UTC string
     * @return true if start time is before end time, or if either parsed time is null
     */
	public static boolean isBefore(String startTimeUTCStr, String endTimeUTCStr) {
		DateTime start = DateTime.parse(startTimeUTCStr);
		DateTime end =  DateTime.parse(endTimeUTCStr);

		if (start == null || end == null) {
			return true;
		}

		return start.isBefore(end);
	}

	/**
	 * Missing, unparseable, future or non-positive times count as not old. The limit is strictly
	 * more than 259,200,000 ms, which is three days and fits in int arithmetic.
	 */
	public static boolean isOlderThanThreeDays(String utcTime) {
		if (utcTime == null) {
			return false;
		}

		Date ts = parseUtc(utcTime);

		if (ts == null) {
			return false;
		}

		long time = ts.getTime();

		long now = System.currentTimeMillis();
		if (time > now || time <= 0) {
			return false;
		}

		final long diff = now - time;

		if (diff > 3 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static String getNowIsoUtc() {
		return  DateTime.now(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime());
	}

	/**
	 * Counts whole days from the time to the next local midnight. Today gives 0 and shows only the
	 * time, a count up to 7 adds the weekday, and anything older shows the date, with the year
	 * only when it differs from this year. For example, yesterday at 23:00 is 25 hours before that
	 * midnight, so days is 1.
	 */
	public static String formatTimestamp(String utcTime) {
		String timezoneId = Calendar.getInstance().getTimeZone().getID();
		DateTime dt = DateTime.parse(utcTime).withZone(DateTimeZone.forID(timezoneId));

		DateTime now = DateTime.now(DateTimeZone.forID(timezoneId));
		DateTime nextDay = new DateTime().withZone(DateTimeZone.forID(timezoneId)).withMillisOfDay(0).plusDays(1);

		if (dt == null) {
			return "";
		}

		int days  = Days.daysBetween(dt, nextDay).getDays();
		int yearW = dt.getYear();
		int yearT = now.getYear();

		if (days == 0) {
			return dt.toString("HH:mm");
		} else if (days <= 7) {
			return dt.toString("E HH:mm");
		} else {
			if ( yearW ==  yearT) {
				return dt.toString("MM/dd HH:mm");
			} else {
				return dt.toString("yyyy/MM/dd HH:mm");
			}
		}
	}

	/**
	 * Uses the same day bucketing as formatTimestamp, but only entries from today keep a clock
	 * time.
	 */
	public static String formatShortDate(String utcTime) {
		String timezoneId = Calendar.getInstance().getTimeZone().getID();
		DateTime dt = DateTime.parse(utcTime).withZone(DateTimeZone.forID(timezoneId));

		DateTime now = DateTime.now(DateTimeZone.forID(timezoneId));
		DateTime nextDay = new DateTime().withZone(DateTimeZone.forID(timezoneId)).withMillisOfDay(0).plusDays(1);

		if (dt == null) {
			return "";
		}

		int days  = Days.daysBetween(dt, nextDay).getDays();
		int yearW = dt.getYear();
		int yearT = now.getYear();

		if (days == 0) {
			return  dt.toString("HH:mm");
		} else if (days <= 7) {
			return  dt.toString("E");
		} else {
			if ( yearW ==  yearT) {
				return  dt.toString("MM/dd");
			} else {
				return  dt.toString("yyyy/MM/dd");
			}
		}
	}

	/**
	 * Dividing by 1000.0 keeps the fraction, so 1500 ms gives 1.5.
	 */
	public static Double toEpochSeconds(String utcTime) {
		DateTime dateTime = DateTime.parse(utcTime);

		if (dateTime == null) {
			return null;
		} else {
			return dateTime.getMillis() / 1000.0;
		}
	}

	/**
	 * An empty next gives true before current is checked, so two empty strings give true.
	 * Otherwise the comparison is strict, so equal instants give false.
	 */
	public static boolean isAfter(String currentUtc, String nextUtc) {
		if (TextUtils.isEmpty(nextUtc)) {
			return true;
		} else if (TextUtils.isEmpty(currentUtc)) {
			return false;
		}

		DateTime currentDateTime = DateTime.parse(currentUtc);
		DateTime nextDateTime = DateTime.parse(nextUtc);

		if (currentDateTime == null || nextDateTime == null) {
			return false;
		}

		return currentDateTime.getMillis() > nextDateTime.getMillis();
	}

	public static String getNowUtc() {
		return new DateTime(DateTimeZone.UTC).toString();
	}


}
