/*
 * Turns a Gregorian date into a lunar day or month name. getLunarDate lets ICU's ChineseCalendar
 * find the lunar month, leap flag and day, then passes them to getChinaMonthString on the first
 * day of a month when isday is false, and to getChinaDayString otherwise.
 */
package com.action.hzzq.clander;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * 公历日期转农历日名（初一、十五、廿三……），由 ICU 的农历（ChineseCalendar）算出。
 */
public class LunarCalendar {

	private static final String[] CHINESE_NUMBER = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
			"十一", "十二" };
	private static final String[] DAY_PREFIX = { "初", "十", "廿", "三" };

	/**
	 * 某个公历日期的农历
	 * 
	 * @param year
	 *            公历年
	 * @param month
	 *            公历月（从 1 开始；0、13 等越界的月份顺延到相邻年份）
	 * @param day
	 *            公历日
	 * @param isday
	 *            false 时农历初一返回月名（如“正月”“闰四月”）；true 时总是返回日名
	 * @return 农历日名，或初一时的月名
	 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		// 中午 12 点，避免时区使日期前后错位
		GregorianCalendar solar = new GregorianCalendar(year, month - 1, day, 12, 0, 0);
		ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
		// ICU counts months from 0 here, so +1 gives the numbering the name helpers expect; a leap
		// month is told apart only by IS_LEAP_MONTH.
		int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		if (!isday && lunarDay == 1) {
			return getChinaMonthString(lunarMonth, leap);
		}
		return getChinaDayString(lunarDay);
	}

	/** 农历月名：正月、二月……冬月、腊月，闰月前加“闰” */
	private String getChinaMonthString(int month, boolean leap) {
		String name;
		if (month == 1) {
			name = "正月";
		} else if (month == 11) {
			name = "冬月";
		} else if (month == 12) {
			name = "腊月";
		} else {
			// Months two to ten come from the number table; for example, month 4 picks
			// CHINESE_NUMBER[3].
			name = CHINESE_NUMBER[month - 1] + "月";
		}
		return leap ? "闰" + name : name;
	}

	/** 农历日名：初一……初十、十一……二十、廿一……廿九、三十 */
	private String getChinaDayString(int day) {
		// Whole tens are handled first because day % 10 would be 0, and the lookup below needs a
		// units digit from 1 to 9.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// The tens digit picks the prefix and the units digit picks the number: day 23 gives
		// DAY_PREFIX[2] followed by CHINESE_NUMBER[2].
		return DAY_PREFIX[day / 10] + CHINESE_NUMBER[(day % 10) - 1];
	}
}
