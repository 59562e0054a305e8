/*
 * Plain holder for one participant of an activity: id, logo, nickname, role, location and activity
 * type, all kept as Strings exactly as set.
 */
package com.action.hzzq.model;

public class ParticipantsInfo {
	
	private String participants_guid;
	
	private String participants_logo;
	
	private String participants_nickname;
	
	/**
	 * Role is held as text; no set of allowed values is enforced here.
	 */
	private String participants_role;
	
	private String activity_type;
	
	/**
	 * Location text; its getter and setter are named after this field, so renaming one means
	 * renaming all three.
	 */
	private String participants_loaction;

	public String getParticipants_loaction() {
		return participants_loaction;
	}

	public void setParticipants_loaction(String participants_loaction) {
		this.participants_loaction = participants_loaction;
	}

	public String getParticipants_guid() {
		return participants_guid;
	}

	public void setParticipants_guid(String participants_guid) {
		this.participants_guid = participants_guid;
	}

	public String getParticipants_logo() {
		return participants_logo;
	}

	public void setParticipants_logo(String participants_logo) {
		this.participants_logo = participants_logo;
	}

	public String getParticipants_nickname() {
		return participants_nickname;
	}

	public void setParticipants_nickname(String participants_nickname) {
		this.participants_nickname = participants_nickname;
	}

	public String getParticipants_role() {
		return participants_role;
	}

	public void setParticipants_role(String participants_role) {
		this.participants_role = participants_role;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

}
