/*
 * Checks a list of teams and pairs them for a first knockout round. setTeamList, called from the
 * constructor, rejects null, empty, odd-sized lists and lists of fewer than four, so later methods
 * work on an even count of at least four. getSingleKnockoutMatch pairs neighbouring teams, and the
 * count methods derive totals from the list size.
 */
package com.action.hzzq.teamgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleKnockoutMatch {
	
	private List<Object> teamList;
	
	public SingleKnockoutMatch(List<Object> teamList)
			throws Exception {
		setTeamList(teamList);
	}

	public List<Object> getTeamList() {
		return teamList;
	}

	public void setTeamList(List<Object> teamList) throws Exception {
		if(teamList == null){
			throw new NullPointerException("TeamList can not be null.");
		}
		if(teamList.isEmpty()){
			throw new Exception("TeamList can not be empty.");
		}
		if(teamList.size() == 1){
			throw new Exception("TeamList's size can not be 1 object less.");
		}
		if(teamList.size() < 4){
			throw new Exception("TeamList's size can not be " + teamList.size() + " objects less.");
		}
		if(teamList.size() % 2 == 1){
			throw new Exception("TeamList's size can not be odd number.");
		}
		
		this.teamList = teamList;
	}
	
	public List<Map<String, Object>> getSingleKnockoutMatch(){
		List<Map<String, Object>> match = new ArrayList<Map<String, Object>>();
		// Pairs index 0 with 1, 2 with 3 and so on; six teams give three maps keyed "teamone" and
		// "teamtwo".
		for(int i = 0; i < teamList.size() / 2; i++){
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("teamone", teamList.get(i * 2));
			m.put("teamtwo", teamList.get(i * 2 + 1));
			match.add(m);
		}
		return match;
	}
	
	/**
	 * 获取淘汰赛比赛总场数
	 * @return 比赛场数
	 */
	public int getMatchCount(){
		double t = teamList.size();
		double temp = (Math.log(t) / Math.log(2)) + 1;
		// 2^(log2(t)+1) equals 2t, so the result is t-1: eight teams give 16-1-8 = 7; rounding
		// absorbs floating-point error, as with six teams, where the power is only about 12.
		return (int) Math.round(Math.pow(2, temp) - 1 - t);
	}
	
	/**
	 * 获取淘汰赛(含季军赛)比赛总场数
	 * @return 比赛场数
	 */
	public int getMatchCountWithThird(){
		// Adds one match for third place: eight teams give 8.
		return getMatchCount() + 1;
	}
}
