/*
 * Serializable holder for one forum post: poster id and logo, post id, content, time, like and
 * follow counts, a liked flag and a list of image strings.
 */
package com.action.hzzq.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostInfo implements Serializable {
	
	/**
	 * A fixed version id keeps serialized copies readable after compatible changes; changing it
	 * makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = -8825731459947298874L;
	
	private String user_guid;
	
	private String forum_id;
	
	/**
	 * Counts are held as text, so any arithmetic needs parsing first.
	 */
	private String likes_num;
	
	private String forum_dtime;
	
	private String user_logo;
	
	private String forum_follows_num;
	
	private String forum_content;
	
	/**
	 * Liked state is text, not a boolean, so callers compare strings.
	 */
	private String is_liked;
	
	/**
	 * Null until set; the setter stores the caller's list itself, so later changes to it show
	 * here.
	 */
	private ArrayList<String> forum_imgs;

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

	public String getForum_content() {
		return forum_content;
	}

	public void setForum_content(String forum_content) {
		this.forum_content = forum_content;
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

	public ArrayList<String> getForum_imgs() {
		return forum_imgs;
	}

	public void setForum_imgs(ArrayList<String> forum_imgs) {
		this.forum_imgs = forum_imgs;
	}
}
