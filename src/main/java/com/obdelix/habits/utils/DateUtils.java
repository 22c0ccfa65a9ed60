/*
 * Formats and parses dates for display and works out the next reminder time. Most formatters build
 * a new SimpleDateFormat on each call and use Chinese month, day and weekday words, and the
 * parsers return null when the text does not match the pattern. getTimestampString runs the day
 * checks in order (today, yesterday, this week, older) on two Calendar objects and reuses
 * dateToString for the clock part.
 */
package com.obdelix.habits.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String getWeek() {
		String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		int weekOfTheDay = getWeekNum();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the array
		// index: Wednesday is 4, which picks weeks[3], 星期三.
		return weeks[weekOfTheDay - 1];
	}

	public static int getWeekNum() {
		Calendar c = Calendar.getInstance();
		int weekOfTheDay = c.get(Calendar.DAY_OF_WEEK);

		return weekOfTheDay;
	}

	public static String getTime(String formatType) {
		Date mDate = new Date();
		SimpleDateFormat sf = new SimpleDateFormat(formatType, Locale.getDefault());
		return sf.format(mDate);
	}


	/**
	 * Expects text in yyyy/MM/dd HH:mm form; on a parse error it prints the stack trace and
	 * returns null.
	 */
	public static Date StringToDate(String string) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
		Date date = null;
		try {
			date = format.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String dateToStringIncludeYear(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		return format.format(date);
	}

	public static String dateToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
		return format.format(date);
	}

	/**
	 * This one uses the device's default locale, unlike the formatters above, which fix the
	 * locale.
	 */
	public static String dateToString(long date, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(new Date(date));
	}

	public static Date parseDate(String dateString, String formatString) {
		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat(formatString);
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * The input must be in StringToDate's yyyy/MM/dd HH:mm form, because the parsed Date goes
	 * straight into format.
	 */
	public static String stringToString(String time) {
		Date date = StringToDate(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		return format.format(date);
	}

	public static String stringToStringMMdd(String time) {
		Date date = StringToDate(time);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		return format.format(date);
	}

	/**
	 *
	 * @param remindTime 22:22
	 * @param remindDay 1,2,3
	 */
	public static Calendar nextAlarmDate(String remindTime, String remindDay) {
		// remindDay holds comma-separated server day numbers from 0 to 6, and remindTime holds
		// HH:mm.
		String[] s = remindDay.split(",");
		Integer[] array = new Integer[s.length];

		for (int i = 0; i < s.length; i++) {
			// 服务器星期天为6，android 系统星期天为1
			array[i] = Integer.valueOf(s[i]) + 1;
			// After the shift, server days 0 to 5 become 1 to 6 and server day 6 wraps to 0, which
			// matches DAY_OF_WEEK minus one (Sunday 0, Monday 1).
			if (array[i] == 7) {
				array[i] = 0;
			}
		}

		Arrays.sort(array);

		Calendar calendar = Calendar.getInstance();
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.set(Calendar.SECOND, 0);
		calendarTime.set(Calendar.MILLISECOND, 0);
		String[] hourMinute = remindTime.split(":");
		calendarTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourMinute[0]));
		calendarTime.set(Calendar.MINUTE, Integer.valueOf(hourMinute[1]));

		//是否小于当前日期，小于明天起算
		if (calendarTime.before(calendar)) {
			// If today's reminder time has already passed, the search starts from tomorrow; if it
			// is still ahead, today stays a candidate.
			calendar.add(Calendar.DATE, 1);
		}

		// Steps forward one day at a time until the weekday is in the set. Example: remindDay
		// 1,2,3 gives {2,3,4}, which is Tuesday to Thursday. On a Tuesday at 23:00 with remindTime
		// 22:22, the search starts on Wednesday, whose value 3 is in the set, so the result is
		// Wednesday 22:22.
		while (!Arrays.asList(array).contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
			calendar.add(Calendar.DATE, 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourMinute[0]));
		calendar.set(Calendar.MINUTE, Integer.valueOf(hourMinute[1]));
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * 今天显示时间，昨天显示“昨天 时间”，本周显示周几和时间，本周之前显示xx月xx日 时间
	 *
	 * @param timestamp
	 * @return
	 */
	public static String getTimestampString(long timestamp) {
		String timestampString = null;
		Calendar calendar = Calendar.getInstance();
		Calendar calendarNow = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendarNow.setTime(new Date());

		//calendarNow.get(Calendar.DAY_OF_WEEK) 从周日开始为第一天
		if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarNow.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			//今天
			timestampString = dateToString(calendar.getTime()).substring(7);
		} else {
			// Moves the current-time calendar back one day to test for yesterday; checking the
			// year as well keeps the test right across New Year.
			calendarNow.add(Calendar.DAY_OF_YEAR, -1);
			if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarNow.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
				//昨天
				timestampString = "昨天 " + dateToString(calendar.getTime()).substring(7);
			} else {
				//本周
				calendarNow.add(Calendar.DAY_OF_YEAR, 1);
				// Goes back to today, then jumps to the Monday of the current week; which week
				// that is follows the calendar's first day of week, which comes from the default
				// locale.
				calendarNow.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				if (calendarNow.get(Calendar.YEAR) < calendar.get(Calendar.YEAR) || (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarNow.get(Calendar.DAY_OF_YEAR) <= calendar.get(Calendar.DAY_OF_YEAR))) {
					// dateToString gives MM月dd日 HH:mm, whose first seven characters are the date
					// plus a space, so substring(7) leaves only HH:mm, such as 14:30.
					switch (calendar.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:
							timestampString = "周日 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.MONDAY:
							timestampString = "周一 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.TUESDAY:
							timestampString = "周二 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.WEDNESDAY:
							timestampString = "周三 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.THURSDAY:
							timestampString = "周四 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.FRIDAY:
							timestampString = "周五 " + dateToString(calendar.getTime()).substring(7);
							break;
						case Calendar.SATURDAY:
							timestampString = "周六 " + dateToString(calendar.getTime()).substring(7);
							break;
						default:
							timestampString = "本周" + calendar.get(Calendar.DAY_OF_WEEK) + dateToString(calendar.getTime()).substring(7);
							break;
					}
				} else {
					//本周之前
					timestampString = dateToString(new Date(timestamp));
				}
			}
		}
		return timestampString;
	}

	public static boolean sameDay(Long timestamp) {
		boolean bl;
		// A null, zero or negative timestamp counts as not today.
		if (timestamp == null || timestamp <= 0) {
			bl = false;
		} else {
			Calendar calendar = Calendar.getInstance();
			Calendar calendarNow = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);

			bl = calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarNow.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
		}

		return bl;
	}
}
