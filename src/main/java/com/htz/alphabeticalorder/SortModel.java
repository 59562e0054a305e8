/*
 * Plain holder for the strings of one list row, set by callers and read by FriendListAdapter and
 * the comparators. No field is checked or given a default, so any field may be null.
 */
package com.htz.alphabeticalorder;

/**
 * 按字母排序的列表项：显示名称及其分组字母（A-Z 或 #），好友列表还带头像、GUID、ID、城市和性别。
 */
public class SortModel {

	private String name; // 显示的数据
	/**
	 * Read by PinyinComparator.rank and by the section methods of FriendListAdapter. Only its
	 * first character counts, and null or empty values fall into the # group.
	 */
	private String sortLetters; // 显示数据拼音的首字母
	private String logoURL;
	private String userGuid;
	private String userId;
	private String friends_city;
	/**
	 * FriendListAdapter treats exactly "1" as male and any other value, null included, as female.
	 */
	private String friends_gender;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriends_city() {
		return friends_city;
	}

	public void setFriends_city(String friends_city) {
		this.friends_city = friends_city;
	}

	public String getFriends_gender() {
		return friends_gender;
	}

	public void setFriends_gender(String friends_gender) {
		this.friends_gender = friends_gender;
	}
}
