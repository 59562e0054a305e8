/*
 * Holds one member's GUID, avatar, nickname, city and role as strings with plain accessors. The
 * role is stored as given, so checking for the captain value is left to the caller.
 */
package com.action.hzzq.model;

/**
 * 小组成员：GUID、头像、昵称、城市和身份（user_role 为 "1" 时是队长）
 */
public class TeamdetialMenberInfo {

	private String user_guid;
	private String user_logo;
	private String user_nickname;
	private String city_name;
	/**
	 * Raw role text; compare it as a string, for example "1".equals(role), since it is never
	 * parsed.
	 */
	private String user_role;

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getUser_role() {
		return user_role;
	}

	public void setUser_role(String user_role) {
		this.user_role = user_role;
	}

}
