/*
 * Current Unix time in whole seconds, as decimal text.
 */
package com.action.hzzq.util;

public class TimeInfo {

	/**
	 * 当前时间戳（秒）
	 */
	public static String getTimeString() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
