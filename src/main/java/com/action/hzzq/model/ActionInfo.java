/*
 * Holds one activity record as twelve string fields, each with a plain getter and setter that do
 * no checks or conversion. activity_time, activity_deadline, activity_dtime, activity_people and
 * activity_is_need2check are all kept as text. Any parsing into dates, numbers or flags is left to
 * the code that reads them, and each field reads as null until its setter is called.
 */
package com.action.hzzq.model;

public class ActionInfo {
	/**
	 * activity_time and activity_dtime are separate fields, and setting one leaves the other
	 * unchanged.
	 */
	private String activity_time;
	private String activity_address;
	private String activity_people;
	/**
	 * Stored exactly as given; nothing here reads or checks its value.
	 */
	private String activity_is_need2check;
	private String activity_content;
	private String activity_deadline;
	private String activity_id;
	private String activity_name;
	private String sport_name;
	private String activity_logo;
	private String activity_user_guid;
	private String activity_dtime;

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getActivity_address() {
		return activity_address;
	}

	public void setActivity_address(String activity_address) {
		this.activity_address = activity_address;
	}

	public String getActivity_people() {
		return activity_people;
	}

	public void setActivity_people(String activity_people) {
		this.activity_people = activity_people;
	}

	public String getActivity_is_need2check() {
		return activity_is_need2check;
	}

	public void setActivity_is_need2check(String activity_is_need2check) {
		this.activity_is_need2check = activity_is_need2check;
	}

	public String getActivity_content() {
		return activity_content;
	}

	public void setActivity_content(String activity_content) {
		this.activity_content = activity_content;
	}

	public String getActivity_deadline() {
		return activity_deadline;
	}

	public void setActivity_deadline(String activity_deadline) {
		this.activity_deadline = activity_deadline;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getSport_name() {
		return sport_name;
	}

	public void setSport_name(String sport_name) {
		this.sport_name = sport_name;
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

	public String getActivity_dtime() {
		return activity_dtime;
	}

	public void setActivity_dtime(String activity_dtime) {
		this.activity_dtime = activity_dtime;
	}
}
