/*
 * Plain holder for one round: an id, a title and a list of match entries, each set and read
 * through paired accessors.
 */
package com.action.hzzq.model;

import java.util.ArrayList;

public class MatchRoundInfo {

	/**
	 * Starts as an empty list, so getMatch_info returns a list, not null, until a setter replaces
	 * it.
	 */
	private ArrayList<MatchListInfo> match_infos = new ArrayList<MatchListInfo>();
	private String round_id;
	private String round_title;
	
	public void setRound_id(String round_id) {
		this.round_id = round_id;
	}
	public String getRound_id() {
		return round_id;
	}
	public void setRound_title(String round_title) {
		this.round_title = round_title;
	}
	public String getRound_title() {
		return round_title;
	}
	/**
	 * Stores the given list itself, so later changes by the caller show here; null is accepted as
	 * is.
	 */
	public void setMatch_info(ArrayList<MatchListInfo> match_info) {
		this.match_infos = match_info;
	}
	public ArrayList<MatchListInfo> getMatch_info() {
		return match_infos;
	}
	
}
