/*
 * Plain holder pairing a group index and a round index with a display title; both ints stay zero
 * until set.
 */
package com.action.hzzq.model;

public class MatchTitleInfo {

	private int group_index;
	private int round_index;
    /**
     * Null until setMatch_title is called.
     */
    private String match_title;
    
	public int getGroup_index() {
		return group_index;
	}
	public void setGroup_index(int group_index) {
		this.group_index = group_index;
	}
	public int getRound_index() {
		return round_index;
	}
	public void setRound_index(int round_index) {
		this.round_index = round_index;
	}
	public String getMatch_title() {
		return match_title;
	}
	public void setMatch_title(String match_title) {
		this.match_title = match_title;
	}
    
}
