/*
 * Plain holder of one user's profile fields as public strings.
 */
package com.action.hzzq.model;

/**
 * 用户资料
 */
public class UserInfoModel {
	public String mUserGuid;
	public String mName;
	public String mGender;
	public String mLocation;
	public String mLogoURL;
}
