/*
 * Carries one like-state change as three strings with plain accessors; position, like flag and
 * count are not parsed or checked here, so a caller needing a number must convert it itself.
 */
package com.action.hzzq.model;

/**
 * 帖子详情里点赞状态的变化：列表中的位置（字符串）、是否已赞（"1" 已赞）和新的点赞数。
 */
public class PostLikeInfo {
	private String position;
	private String is_liked;
	private String likes_num;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(String is_liked) {
		this.is_liked = is_liked;
	}

	public String getLikes_num() {
		return likes_num;
	}

	public void setLikes_num(String likes_num) {
		this.likes_num = likes_num;
	}
}
