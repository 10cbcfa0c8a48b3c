package com.pelletia.ucom.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 日历工具类
 * 
 */
public class CalendarUtil {

	/**
	 * 本类不能实例化
	 */
	protected CalendarUtil() {
		// Throws even from subclasses, since the class holds only static helpers.
		throw new UnsupportedOperationException();
	}

	/**
	 * 格式化日期数据．如format(new Date(),"yyyy-MM-dd HH:mm:ss")
	 * 
	 * @param date
	 *            日期数据
	 * @param format
	 *            格式化字符串
	 * @return 格式化字符串
	 */
	public static String format(Date date, String format) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(date);
	}

	/**
	 * 格式化日期数据
	 * 如format(new Date(),"yyyy-MM-dd HH:mm:ss","Asia/Shanghai")
	 * 
	 * @param date
	 *            日期数据
	 * @param format
	 *            格式化字符串
	 * @param timeZone
	 *            时区
	 * @return 格式化字符串
	 */
	public static String format(Date date, String format, String timeZone) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		// TimeZone.getTimeZone falls back to GMT for an unknown id.
		sf.setTimeZone(TimeZone.getTimeZone(timeZone));
		return sf.format(date);
	}

	/**
	 * 根据日期字符串和格式化指定，返回日期数据．
	 * 
	 * @param dateStr
	 *            日期字符串
	 * @param format
	 *            日期格式化指定
	 * @return 日期数据
	 */
	public static Date parseDate(String dateStr, String format)
			throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(dateStr);
	}

	/**
	 * 获取时间间隔
	 * 
	 * @param dateStr
	 *            时间字符串
	 * @param format
	 *            格式化字符串
	 * @return String 时间间隔
	 */
	public static String getHoursInterval(String dateStr, String format)
			throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		DecimalFormat decimal = new DecimalFormat("#.##");
		Date parsedDate = simpleDateFormat.parse(dateStr);
		Date now = new Date();
		long time = now.getTime() - parsedDate.getTime();
		// Converts milliseconds to hours, up to two decimals: 5,400,000 ms gives "1.5". A future
		// date gives a negative value.
		double temp = time / (60 * 60 * 1000.0);
		return decimal.format(temp);
	}

	/**
	 * 获取时间间隔,返回时间是现在时间,单位为小时
	 * 
	 * @param date
	 *            起始时间
	 * @return String 时间间隔
	 */
	public static String getHoursInterval(Date date) {
		DecimalFormat decimal = new DecimalFormat("#.##");
		Date now = new Date();
		// A date after now gives a negative result. 9,000,000 ms gives "2.5".
		long time = now.getTime() - date.getTime();
		double temp = time / (60 * 60 * 1000.0);
		return decimal.format(temp);
	}

	/**
	 * 得到指定年月的天数
	 * 
	 * @return int 天数
	 */
	public static int getDaysInMonth(int year, int month) {
		// The array is rebuilt on each call, so setting February to 29 never carries into later
		// calls.
		int[] daysInMonths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not.
		boolean isLeap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
		if (isLeap)
			daysInMonths[1] = 29;
		// month is 1-based (1 = January). Values outside 1..12 throw
		// ArrayIndexOutOfBoundsException.
		return daysInMonths[month - 1];
	}

	/**
	 * <p>
	 * longToCalendar
	 * </p>
	 * <p>
	 * 方法功能说明: long 时间 转发为日历类型
	 * </p>
	 * 
	 * 
	 * @param time
	 * 
	 * @return Calendar
	 */
	public static Calendar longToCalendar(long time) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(time);
		return cl;
	}

	/**
	 * <p>
	 * calendarToString
	 * </p>
	 * <p>
	 * 方法功能说明: 日历类型转换为字符串
	 * </p>
	 * 
	 * 
	 * @param c
	 * @param format
	 * 
	 * @return String
	 */
	public static String calendarToString(Calendar c, String format) {
		// The literal "long" returns epoch milliseconds instead of a formatted string.
		return format.equals("long") ? String.valueOf(c.getTime().getTime())
				: format(c.getTime(), format);
	}

	/**
	 * 功能描述：日期相加
	 * 
	 * 
	 * @param c
	 *            日期
	 * @param year
	 *            年 ,如果减则为负值 ：-n
	 * @param month
	 *            月 ,如果减则为负值：-n
	 * @param day
	 *            天数,如果减则为负值：-n
	 * @param hour
	 *            小时数,如果减则为负值：-n
	 * @param minute
	 *            分钟数,如果减则为负值：-n
	 * @param second
	 *            秒,如果减则为负值：-n
	 * @return Calendar 返回相加后的日期
	 */
	public static Calendar changeCalendar(Calendar c, int year, int month,
			int day, int hour, int minute, int second) {
		// Works on a clone, so the caller's Calendar is never changed.
		Calendar adjust = (Calendar) c.clone();
		// Fields are added largest first. In a non-leap year, Jan 31 plus one month gives Feb 28,
		// then plus one day gives Mar 1.
		adjust.add(Calendar.YEAR, year);
		adjust.add(Calendar.MONTH, month);
		adjust.add(Calendar.DAY_OF_MONTH, day);
		// HOUR is the 12-hour field, but add() still moves by whole hours.
		adjust.add(Calendar.HOUR, hour);
		adjust.add(Calendar.MINUTE, minute);
		adjust.add(Calendar.SECOND, second);
		return adjust;
	}

	/**
	 * <p>
	 * changeCalendar
	 * </p>
	 * <p>
	 * 功能描述：日期相加
	 * </p>
	 * 
	 * 
	 * @param c
	 * @param field
	 *            日历字段
	 * @param count
	 *            增加数量，负值表示减去n
	 * @return Calendar 不支持的字段返回null
	 */
	public static Calendar changeCalendar(Calendar c, int field, int count) {
		Calendar adjust = null;
		// Any field other than the six below leaves adjust null.
		switch (field) {
		case Calendar.DAY_OF_MONTH:
			adjust = changeCalendar(c, 0, 0, count, 0, 0, 0);
			break;
		case Calendar.HOUR:
			adjust = changeCalendar(c, 0, 0, 0, count, 0, 0);
			break;
		case Calendar.MINUTE:
			adjust = changeCalendar(c, 0, 0, 0, 0, count, 0);
			break;
		case Calendar.SECOND:
			adjust = changeCalendar(c, 0, 0, 0, 0, 0, count);
			break;
		case Calendar.YEAR:
			adjust = changeCalendar(c, count, 0, 0, 0, 0, 0);
			break;
		case Calendar.MONTH:
			adjust = changeCalendar(c, 0, count, 0, 0, 0, 0);
			break;
		}
		return adjust;
	}

	/**
	 * <p>
	 * strToCalendar
	 * </p>
	 * <p>
	 * 方法功能说明: 字符串转换为时间日历
	 * </p>
	 * 
	 * 
	 * @param dateStr
	 * @param format
	 * 
	 * @return Calendar
	 * @throws ParseException 
	 */
	public static Calendar strToCalendar(String dateStr, String format) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseDate(dateStr,format));
		return calendar;
	}

	/**
	 * <p>
	 * getCurrentDate
	 * </p>
	 * <p>
	 * 方法功能说明: 获取当前日期字符串，格式为：yyyy-MM-dd
	 * </p>
	 * 
	 * 
	 * @return String
	 */
	public static String getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		return format(calendar.getTime(), "yyyy-MM-dd");
	}

	/**
	 * <p>
	 * getCurrentTime
	 * </p>
	 * <p>
	 * 方法功能说明: 获取当前时间字符串，格式为：yyyy-MM-dd HH:mm:ss
	 * </p>
	 * 
	 * 
	 * @return String
	 */
	public static String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		return format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * <p>
	 * getDayOfWeek
	 * </p>
	 * <p>
	 * 方法功能说明: 获取当前日期是一周的第几天,星期一为第一天
	 * </p>
	 * 
	 * 
	 * @param date
	 *            当前日期
	 * @return int
	 */
	public static int getDayOfWeek(Date date) {
		int index = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			index = 1;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			index = 2;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			index = 3;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			index = 4;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			index = 5;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			index = 6;
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			index = 7;
		}
		return index;
	}

	/**
	 * <p>
	 * getMonthInterval
	 * </p>
	 * <p>
	 * 方法功能说明: 获取开始日期和结束日期之间的月份数
	 * </p>
	 * 
	 * 
	 * @param beginMonth
	 *            期间开始年月，格式为：yyyy-MM
	 * @param endMonth
	 *            期间结束年月，格式为：yyyy-MM
	 * 
	 * @return int 期间间隔月份数
	 */
	public static int getMonthInterval(String beginMonth, String endMonth) {
		// Checks the shape only: four digits, a dash, two digits.
		Pattern p = Pattern.compile("\\d{4}-\\d{2}");
		if (!p.matcher(beginMonth).matches()
				|| !p.matcher(endMonth).matches()) {
			throw new IllegalArgumentException("参数起始年月或终止年月格式不正确");
		}
		int intBeginYear = Integer.parseInt(beginMonth.substring(0, 4));
		int intBeginMonth = Integer.parseInt(beginMonth.substring(beginMonth
				.indexOf('-') + 1));
		int intEndYear = Integer.parseInt(endMonth.substring(0, 4));
		int intEndMonth = Integer.parseInt(endMonth.substring(endMonth
				.indexOf('-') + 1));
		// The count is inclusive. 2023-11 to 2024-02 gives 4, and the same month twice gives 1.
		return (intEndYear - intBeginYear) * 12 + (intEndMonth - intBeginMonth)
				+ 1;
	}

	/**
	 * <p>
	 * stringToDate
	 * </p>
	 * <p>
	 * 方法功能说明: 功能描述：String --> Date
	 * </p>
	 * 
	 * 
	 * @param dateStr
	 *            字符型日期：格式为 yyyy-mm-dd
	 * 
	 * @return Date 日期数据数据类型
	 */
	public static Date stringToDate(String dateStr) {
		// java.sql.Date.valueOf expects yyyy-[m]m-[d]d and throws IllegalArgumentException for
		// other text.
		Date date = java.sql.Date.valueOf(dateStr);
		return date;
	}

	/**
	 * <p>
	 * getDayInteval
	 * </p>
	 * <p>
	 * 方法功能说明: 获得两个日期之间的天数差，格式设置为：yyyy-MM-dd
	 * </p>
	 * 
	 * 
	 * @param startDateStr
	 *            开始日期
	 * @param endDateStr
	 *            结束日期
	 * @return int 天数差，开始日期和结束日期可以相同
	 */
	public static int getDayInteval(String startDateStr, String endDateStr){
		Date startDate=stringToDate(startDateStr);
		Date endDate=stringToDate(endDateStr);
		// The count is inclusive: the same date gives 1 and consecutive dates give 2.
		return (int)((endDate.getTime() - startDate.getTime()) / 86400000L + 1);
	}

	/**
	 * <p>
	 * getDayInteval
	 * </p>
	 * <p>
	 * 方法功能说明: 获得两个日期之间的天数差
	 * </p>
	 * 
	 * 
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return int 天数差，开始日期和结束日期可以相同
	 */
	public static int getDayInteval(Date startDate, Date endDate) {
		// The millisecond difference is divided by 86,400,000, with fractions truncated toward
		// zero, before the +1.
		return (int) ((endDate.getTime() - startDate.getTime()) / 86400000L + 1);
	}

	/**
	 * <p>
	 * getLastMonth
	 * </p>
	 * <p>
	 * 方法功能说明:获取上个月月份
	 * </p>
	 * 
	 * 
	 * @return int
	 */
	public static int getLastMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so this month's index equals last month's 1-based number.
		// January (0) gives 12.
		return calendar.get(Calendar.MONTH) != 0 ? calendar
				.get(Calendar.MONTH) : 12;
	}

	/**
	 * <p>
	 * getNextMonth
	 * </p>
	 * <p>
	 * 方法功能说明:获取下个月月份
	 * </p>
	 * 
	 * 
	 * @return int
	 */
	public static int getNextMonth() {
		Calendar calendar = Calendar.getInstance();
		// Adds 1 to make the month 1-based and 1 more for next month. December (11) wraps to 1.
		return calendar.get(Calendar.MONTH) != 11 ? (calendar.get(Calendar.MONTH) + 2)
				: 1;
	}

	/**
	 * <p>
	 * longToTime
	 * </p>
	 * <p>
	 * 方法功能说明: 把毫秒转换成：时:分:秒格式
	 * </p>
	 * 
	 * 
	 * @param time
	 *            毫秒数，不超过一天
	 * @return String 时:分:秒格式
	 */
	public static String longToTime(long time) {
		// One day is 86,400,000 ms. Exactly one day still passes and gives "24:0:0".
		long templong = 24 * 60 * 60 * 1000;
		String s = null;
		// Longer durations return a message string instead of a time.
		if (time > templong)
			s = "参数已大于能表示的最大时间范围";
		else {
			long second = 1000;
			long minute = second * 60;
			long hour = minute * 60;
			long newHour = time / hour;
			long tmp = time % hour;
			long newMinute = tmp / minute;
			tmp = tmp % minute;
			long newSecond = tmp / second;
			// Parts are not zero-padded and leftover milliseconds are dropped: 3,723,500 gives
			// "1:2:3".
			s = newHour + ":" + newMinute + ":" + newSecond;
		}
		return s;
	}
}
