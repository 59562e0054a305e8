/*
 * Plain holder for one activity entry: its id, title, logo, owning user id, result and time, each
 * a String set and read through paired accessors with no checks.
 */
package com.action.hzzq.model;

public class MyProcessActionInfo {
	
	private String activity_id;
	
	private String activity_title;
	
	private String activity_logo;
	
	private String activity_user_guid;
	
	/**
	 * Result is kept as raw text; its possible values are not checked here.
	 */
	private String activity_result;
	
	/**
	 * Time is stored as text with no format enforced, so parsing is left to callers.
	 */
	private String activity_dtime;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_logo() {
		return activity_logo;
	}

	public void setActivity_logo(String activity_logo) {
		this.activity_logo = activity_logo;
	}

	public String getActivity_user_guid() {
		return activity_user_guid;
	}

	public void setActivity_user_guid(String activity_user_guid) {
		this.activity_user_guid = activity_user_guid;
	}

	public String getActivity_result() {
		return activity_result;
	}

	public void setActivity_result(String activity_result) {
		this.activity_result = activity_result;
	}

	public String getActivity_dtime() {
		return activity_dtime;
	}

	public void setActivity_dtime(String activity_dtime) {
		this.activity_dtime = activity_dtime;
	}

}
