package com.action.hzzq.model;

/**
 * Holds one liking user's GUID and logo as strings, with plain getters and setters.
 */
public class LikeInfo {
	private String user_guid;
	private String user_logo;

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

}
