/*
 * Holds one team's fields as strings behind plain getters and setters; nothing here parses the
 * member count or the flag values. It implements Serializable and every field is a String, so no
 * custom serialization code is needed.
 */
package com.action.hzzq.model;

import java.io.Serializable;

/**
 * 球队信息（列表项、球队详情）；可序列化，以便放进 Intent 传给球队详情。
 * sortLetters 为球队名拼音首字母，用于按字母排序的球队列表。
 */
public class TeamListInfo implements Serializable {

	/**
	 * Fixed rather than computed, so serialized objects stay readable after compatible changes to
	 * the fields, which would otherwise alter a computed UID.
	 */
	private static final long serialVersionUID = 1L;

	private String team_id;
	private String team_name;
	private String team_city;
	private String team_logo;
	private String team_sport_name;
	private String team_creator_guid;
	private String team_intro;
	/**
	 * Kept as text; a caller needing the number must parse it.
	 */
	private String team_members_count;
	/**
	 * Raw flag string, stored as given and never interpreted here.
	 */
	private String team_is_need2check;
	/**
	 * is_creator and is_members are flag strings, separate from team_creator_guid, and are not
	 * derived from it.
	 */
	private String is_creator;
	private String is_members;
	private String sortLetters;

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getTeam_city() {
		return team_city;
	}

	public void setTeam_city(String team_city) {
		this.team_city = team_city;
	}

	public String getTeam_logo() {
		return team_logo;
	}

	public void setTeam_logo(String team_logo) {
		this.team_logo = team_logo;
	}

	public String getTeam_sport_name() {
		return team_sport_name;
	}

	public void setTeam_sport_name(String team_sport_name) {
		this.team_sport_name = team_sport_name;
	}

	public String getTeam_creator_guid() {
		return team_creator_guid;
	}

	public void setTeam_creator_guid(String team_creator_guid) {
		this.team_creator_guid = team_creator_guid;
	}

	public String getTeam_intro() {
		return team_intro;
	}

	public void setTeam_intro(String team_intro) {
		this.team_intro = team_intro;
	}

	public String getTeam_members_count() {
		return team_members_count;
	}

	public void setTeam_members_count(String team_members_count) {
		this.team_members_count = team_members_count;
	}

	public String getTeam_is_need2check() {
		return team_is_need2check;
	}

	public void setTeam_is_need2check(String team_is_need2check) {
		this.team_is_need2check = team_is_need2check;
	}

	public String getIs_creator() {
		return is_creator;
	}

	public void setIs_creator(String is_creator) {
		this.is_creator = is_creator;
	}

	public String getIs_members() {
		return is_members;
	}

	public void setIs_members(String is_members) {
		this.is_members = is_members;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
