/*
 * Holds a schedule group's id and name plus its rounds. The round list starts empty and has no
 * setter, so callers add rounds to the list returned by getRound_data, which is the live field
 * itself.
 */
package com.action.hzzq.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 赛程分组：分组id、名称及其各轮比赛
 */
public class MatchGroupInfo implements Serializable {

	private String group_id;
	private String group_name;
	private ArrayList<RoundInfo> round_data = new ArrayList<RoundInfo>();

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public ArrayList<RoundInfo> getRound_data() {
		return round_data;
	}
}
