/*
 * Pins down CalendarUtil's behaviour: month lengths, month and day counts that include both ends,
 * calendar shifts done on a copy, weekdays that start on Monday, formatting by time zone and text
 * built from milliseconds.
 */
package com.pelletia.ucom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CalendarUtilTest {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	@Test
	public void daysInMonthFollowTheLeapRule() {
		// 2000 is divisible by 400 and so is a leap year; 1900 is divisible by 100 but not by 400,
		// so it is not.
		assertEquals(29, CalendarUtil.getDaysInMonth(2000, 2));
		assertEquals(28, CalendarUtil.getDaysInMonth(1900, 2));
		assertEquals(29, CalendarUtil.getDaysInMonth(2024, 2));
		assertEquals(31, CalendarUtil.getDaysInMonth(2023, 12));
	}

	@Test
	public void intervalsCountBothEnds() {
		// Both ends count: November, December, January and February make 4, and Feb 28, Feb 29 and
		// Mar 1 of 2024 make 3.
		assertEquals(4, CalendarUtil.getMonthInterval("2023-11", "2024-02"));
		assertEquals(1, CalendarUtil.getDayInteval("2024-02-28", "2024-02-28"));
		assertEquals(3, CalendarUtil.getDayInteval("2024-02-28", "2024-03-01"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void monthIntervalRefusesAnotherShape() {
		CalendarUtil.getMonthInterval("2024-2", "2024-03");
	}

	@Test
	public void changeWorksOnACopy() throws Exception {
		Calendar c = CalendarUtil.strToCalendar("2023-01-31 10:00:00", TIME);
		// Adding a month to Jan 31 lands on Feb 28, the last day of that month.
		assertEquals("2023-02-28 10:00:00",
				CalendarUtil.calendarToString(CalendarUtil.changeCalendar(c, Calendar.MONTH, 1), TIME));
		// The expected value reads the six amounts as year, month, day, hour, minute and second:
		// Feb 28, then Mar 1, then one second back.
		assertEquals("2023-03-01 09:59:59",
				CalendarUtil.calendarToString(CalendarUtil.changeCalendar(c, 0, 1, 1, 0, 0, -1), TIME));
		assertNull(CalendarUtil.changeCalendar(c, Calendar.WEEK_OF_YEAR, 1));
		assertEquals("2023-01-31 10:00:00", CalendarUtil.calendarToString(c, TIME));
		assertEquals(String.valueOf(c.getTimeInMillis()), CalendarUtil.calendarToString(c, "long"));
	}

	@Test
	public void weekStartsOnMondayAndZonesFormat() throws Exception {
		assertEquals(7, CalendarUtil.getDayOfWeek(CalendarUtil.parseDate("2024-03-03", "yyyy-MM-dd")));
		assertEquals(1, CalendarUtil.getDayOfWeek(CalendarUtil.parseDate("2024-03-04", "yyyy-MM-dd")));
		// Epoch 0 is midnight UTC, which is 08:00 at UTC+8.
		assertEquals("1970-01-01 08", CalendarUtil.format(new Date(0), "yyyy-MM-dd HH", "Asia/Shanghai"));
	}

	@Test
	public void longToTimeUpToOneDay() {
		// 3723500 ms is 1 h 2 min 3.5 s; the half second is dropped and the fields are not
		// zero-padded.
		assertEquals("1:2:3", CalendarUtil.longToTime(3723500));
		assertEquals("24:0:0", CalendarUtil.longToTime(86400000));
		assertEquals("参数已大于能表示的最大时间范围", CalendarUtil.longToTime(86400001));
	}
}
