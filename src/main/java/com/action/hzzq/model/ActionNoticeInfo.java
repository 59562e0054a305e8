/*
 * Holds one activity notice as four strings, its id, text, time and is_member value, behind plain
 * getters and setters with no checks or conversion; every field stays null until its setter is
 * called, so callers must not assume any of them is present.
 */
package com.action.hzzq.model;

/**
 * 活动通知
 */
public class ActionNoticeInfo {

	private String notice_id;
	private String notice_content;
	private String notice_time;
	private String is_member;

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public String getNotice_time() {
		return notice_time;
	}

	public void setNotice_time(String notice_time) {
		this.notice_time = notice_time;
	}

	public String getIs_member() {
		return is_member;
	}

	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}
}
