package com.action.hzzq.model;

/**
 * Holds one friend entry for an invite list: two separate ids, logo, nickname, location and cheak,
 * all strings with plain accessors. friends_user_guid and friends_id are set independently, so
 * setting one does not fill in the other.
 */
public class InviteFriendsInfo {

	private String friends_user_guid;
	private String logo;
	private String nickname;
	private String location;
	private String cheak;
	private String friends_id;
	
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getFriends_id() {
		return friends_id;
	}
	public void setFriends_id(String friends_id) {
		this.friends_id = friends_id;
	}
	public String getFriends_user_guid() {
		return friends_user_guid;
	}
	public void setFriends_user_guid(String friends_user_guid) {
		this.friends_user_guid = friends_user_guid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getCheak() {
		return cheak;
	}
	public void setCheak(String cheak) {
		this.cheak = cheak;
	}
	
}
