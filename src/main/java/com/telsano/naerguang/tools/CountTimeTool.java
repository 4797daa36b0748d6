/*
 * Formats a creation time as a short relative label for display. getDynamicTimeFromNow takes
 * seconds and mixes relative and calendar-based labels. The other two methods take milliseconds
 * and give a single whole-number count in one unit, differing only in the unit text.
 */
package com.telsano.naerguang.tools;

import java.util.Calendar;
import java.util.Date;

public class CountTimeTool {
	public static String getDynamicTimeFromNow(long createTime) {
		// The argument is in seconds, so it is scaled to milliseconds here.
		Date date = new Date(1000 * createTime);
		Calendar createCalendar = Calendar.getInstance();
		createCalendar.setTime(date);
		Date now = new Date();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(now);
		int year = createCalendar.get(Calendar.YEAR);
		int month = createCalendar.get(Calendar.MONTH) + 1;
		int day = createCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = createCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = createCalendar.get(Calendar.MINUTE);
		String min;
		// Pads the minute to two digits, so 9:05 is shown instead of 9:5.
		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = minute + "";
		}

		// 相差的毫秒数
		long offset = now.getTime() - date.getTime();
		if (offset < 60 * 1000) {
			return "刚刚";
		} else if (offset < 60 * 60 * 1000) {
			return offset / (60 * 1000) + "分钟前";
		} else if (offset < 24 * 60 * 60 * 1000 && createCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
			return "今天" + hour + ":" + min;
		} else if (offset < 2 * 24 * 60 * 60 * 1000 && createCalendar.get(Calendar.DAY_OF_YEAR) == (nowCalendar.get(Calendar.DAY_OF_YEAR) - 1)) {
			return "昨天" + hour + ":" + min;
		} else if (offset < 3 * 24 * 60 * 60 * 1000 && createCalendar.get(Calendar.DAY_OF_YEAR) == (nowCalendar.get(Calendar.DAY_OF_YEAR) - 2)) {
			return "前天" + hour + ":" + min;
		} else if (createCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
			return month + "-" + day + " " + hour + ":" + min;
		} else {
			return year + "-" + month + "-" + day;
		}
	}

	public static String getTimeFromNowWithEnglishUnit(long createTime) {
		// 毫秒化秒
		long now = System.currentTimeMillis() / 1000;
		createTime = createTime / 1000;
		// The absolute value makes times in the future count the same as times in the past.
		int time = (int) Math.abs(now - createTime);
		if (time < 3600) {
			// Each unit is truncated: 59 s gives "0min" and 5400 s gives "1hou". A month is taken
			// as 30 days and a year as 360.
			return time / 60 + "min";
		} else if (time < 86400) {
			return (time / 60) / 60 + "hou";
		} else if (time < 86400 * 30) {
			return ((time / 60) / 60) / 24 + "day";
		} else if (time < 86400 * 30 * 12) {
			return (((time / 60) / 60) / 24) / 30 + "mon";
		} else {
			return ((((time / 60) / 60) / 24) / 30) / 12 + "yea";
		}
	}

	/**
	 * Same thresholds and truncation as the English variant.
	 */
	public static String getTimeFromNowWithChineseUnit(long createTime) {
		// 毫秒化秒
		long now = System.currentTimeMillis() / 1000;
		createTime = createTime / 1000;
		int time = (int) Math.abs(now - createTime);
		if (time < 3600) {
			return time / 60 + "分钟";
		} else if (time < 86400) {
			return (time / 60) / 60 + "小时";
		} else if (time < 86400 * 30) {
			return ((time / 60) / 60) / 24 + "天";
		} else if (time < 86400 * 30 * 12) {
			return (((time / 60) / 60) / 24) / 30 + "月";
		} else {
			return ((((time / 60) / 60) / 24) / 30) / 12 + "年";
		}
	}
}
