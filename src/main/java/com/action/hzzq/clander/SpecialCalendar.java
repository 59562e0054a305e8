package com.action.hzzq.clander;

import java.util.Calendar;

/**
 * 公历计算：闰年、某月天数、某月第一天是星期几。
 * 月份从 1 开始；0 表示上一年的 12 月，13 表示下一年的 1 月（月历前后补位时会用到）。
 */
public class SpecialCalendar {

	/** 是否为闰年 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** 某月的总天数；isLeapyear 为该月所在年份是否闰年 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 0: // 上一年的 12 月
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
		case 13: // 下一年的 1 月
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			return isLeapyear ? 29 : 28;
		default:
			return 0;
		}
	}

	/** 某月第一天是星期几：0 为星期日，6 为星期六 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
