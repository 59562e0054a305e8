/*
 * Holds one user's profile as eight strings with plain accessors. Numeric-looking values such as
 * age, height, weight and level, and the sex flag, are stored as text and never parsed, so display
 * code gets them exactly as set.
 */
package com.action.hzzq.model;

/**
 * 用户资料（好友信息页显示）：城市、昵称、性别（"1" 为男）、头像、年龄、身高、体重、等级
 */
public class UserInfo {

	private String city;
	private String nickname;
	private String sex;
	private String logo;
	private String age;
	private String user_height;
	/**
	 * The capital W in this field name carries into getUser_Weight and setUser_Weight.
	 */
	private String user_Weight;
	private String user_level;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUser_height() {
		return user_height;
	}

	public void setUser_height(String user_height) {
		this.user_height = user_height;
	}

	public String getUser_Weight() {
		return user_Weight;
	}

	public void setUser_Weight(String user_Weight) {
		this.user_Weight = user_Weight;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

}
