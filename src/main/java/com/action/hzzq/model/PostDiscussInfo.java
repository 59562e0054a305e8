/*
 * Serializable holder for one follow-up entry in a forum thread: the user's id, nickname and logo
 * plus the entry's id, content and time, all Strings.
 */
package com.action.hzzq.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing fields stops older serialized copies from loading.
 */
public class PostDiscussInfo implements Serializable {
	
	private String user_guid;
	
	private String nick_name;

	private String user_logo;
	
	private String forum_follow_id;
	
	private String forum_follow_content;
	
	/**
	 * Time is kept as text with no format enforced.
	 */
	private String forum_follow_dtime;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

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

	public String getForum_follow_id() {
		return forum_follow_id;
	}

	public void setForum_follow_id(String forum_follow_id) {
		this.forum_follow_id = forum_follow_id;
	}

	public String getForum_follow_content() {
		return forum_follow_content;
	}

	public void setForum_follow_content(String forum_follow_content) {
		this.forum_follow_content = forum_follow_content;
	}

	public String getForum_follow_dtime() {
		return forum_follow_dtime;
	}

	public void setForum_follow_dtime(String forum_follow_dtime) {
		this.forum_follow_dtime = forum_follow_dtime;
	}
}
