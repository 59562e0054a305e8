/*
 * Request tokens built by chaining MD5: the timestamp token hashes the timestamp followed by KEY,
 * and each of the other two methods hashes that token followed by a user GUID or phone number.
 */
package com.action.hzzq.util;

/**
 * 请求令牌：时间戳令牌再与用户GUID或手机号合成。
 */
public class MessageTokenEncode {

	private static final String KEY = "sporter";

	public static String getTimeStampToken(String timeStamp) {
		return Md5Util.getMD5(timeStamp + KEY);
	}

	public static String getUserGuidToken(String timeStampToken, String userGuid) {
		return Md5Util.getMD5(timeStampToken + userGuid);
	}

	public static String getToken(String timeStampToken, String phoneNumber) {
		return Md5Util.getMD5(timeStampToken + phoneNumber);
	}
}
