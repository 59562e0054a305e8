/*
 * Holds one calendar day as its caller fills it in: year, month, day, lunar name and weekday are
 * all kept as strings, and toDayFlag is the only non-string field.
 */
package com.action.hzzq.clander;

/**
 * 日历中的一天：公历年、月、日，农历日名，星期，以及是否为当前选中（今天）的标记。
 */
public class ClandarInfo {

	private String year;
	private String month;
	private String date;
	private String lunar;
	private String week;
	/**
	 * Stays false unless setToDayFlag(true) is called.
	 */
	private boolean toDayFlag;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public boolean isToDayFlag() {
		return toDayFlag;
	}

	public void setToDayFlag(boolean toDayFlag) {
		this.toDayFlag = toDayFlag;
	}
}
