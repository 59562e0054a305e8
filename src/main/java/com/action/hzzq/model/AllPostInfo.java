/*
 * Holds one forum post with its author, counts, image list and follow-up replies. It implements
 * Serializable, so it can be written whole into a stream such as an Intent extra. That works only
 * if every PostDiscussInfo in follow_array is serializable too. Counts and flags such as likes_num
 * and is_liked are strings, and both lists are stored and returned by reference, not copied.
 */
package com.action.hzzq.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AllPostInfo implements Serializable {
	private String forum_dtime;
	/**
	 * forum_follows_num is text set on its own; nothing here keeps it equal to follow_array's
	 * size.
	 */
	private String forum_follows_num;
	private String likes_num;
	/**
	 * is_liked is a string, so compare it as text rather than as a boolean.
	 */
	private String is_liked;
	/**
	 * The getter returns this same list, so adding to or clearing the returned list changes the
	 * post.
	 */
	private ArrayList<String> forum_imgs;
	private String forum_content;
	private ArrayList<PostDiscussInfo> follow_array;
	private String user_guid;
	private String user_logo;
	private String forum_id;
	private String nick_name;//活动赛事名称
	private String target_id;
	private String target_from;//0：赛事; 1：活动
	private String forum_type;//帖子种类，0：帖子；1：转发帖子；

	public String getTarget_from() {
		return target_from;
	}

	public void setTarget_from(String target_from) {
		this.target_from = target_from;
	}

	public String getForum_type() {
		return forum_type;
	}

	public void setForum_type(String forum_type) {
		this.forum_type = forum_type;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public ArrayList<PostDiscussInfo> getFollow_array() {
		return follow_array;
	}

	public void setFollow_array(
			ArrayList<PostDiscussInfo> follow_array) {
		this.follow_array = follow_array;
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

	public String getForum_id() {
		return forum_id;
	}

	public void setForum_id(String forum_id) {
		this.forum_id = forum_id;
	}

	public String getForum_dtime() {
		return forum_dtime;
	}

	public void setForum_dtime(String forum_dtime) {
		this.forum_dtime = forum_dtime;
	}

	public String getForum_follows_num() {
		return forum_follows_num;
	}

	public void setForum_follows_num(String forum_follows_num) {
		this.forum_follows_num = forum_follows_num;
	}

	public String getLikes_num() {
		return likes_num;
	}

	public void setLikes_num(String likes_num) {
		this.likes_num = likes_num;
	}

	public String getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(String is_liked) {
		this.is_liked = is_liked;
	}

	public ArrayList<String> getForum_imgs() {
		return forum_imgs;
	}

	public void setForum_imgs(ArrayList<String> forum_imgs) {
		this.forum_imgs = forum_imgs;
	}

	public String getForum_content() {
		return forum_content;
	}

	public void setForum_content(String forum_content) {
		this.forum_content = forum_content;
	}
}
