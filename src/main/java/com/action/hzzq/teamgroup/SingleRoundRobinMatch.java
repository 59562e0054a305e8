package com.action.hzzq.teamgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleRoundRobinMatch {

	private List<Object> teamList;
	
	/**
	 * Use to instantiate this object.
	 * @param teamList Team List
	 * @category Constructor
	 */
	public SingleRoundRobinMatch(List<Object> teamList) throws Exception, NullPointerException {
		setTeamList(teamList);
	}
	
	/**
	 * Team List.
	 * @return Team List
	 * @category Getter 
	 */
	public List<Object> getTeamList() {
		return teamList;
	}

	/**
	 * Set Team List.
	 * @category Setter
	 */
	public void setTeamList(List<Object> teamList) throws Exception {
		if(teamList == null){
			throw new NullPointerException("TeamMap can not be null.");
		}
		if(teamList.isEmpty()){
			throw new Exception("TeamMap can not be empty.");
		}
		if(teamList.size() == 1){
			throw new Exception("TeamMap's size can not be 1 object.");
		}

		this.teamList = teamList;
	}
	
	/**
	 * Loop match count that will occur.
	 * @category Getter
	 * @return Loop match count
	 */
	public int getRoundRobinLoopCount(){
		// An even n plays n-1 rounds. An odd n plays n rounds because of the added bye slot.
		return getTeamList().size() % 2 == 0 ? /* 2n-1个循环赛组 */ (getTeamList().size() - 1) : /* 2n循环赛组 */ getTeamList().size();
	}
	
	/**
	 * Match count in each loop.
	 * @category Getter
	 */
	public int getRoundRobinLoopMatchCount(){
		/* (2n)/2 */
		return getTeamList().size() % 2 == 0 ? /* 2n */ getTeamList().size() / 2 : /* 2n+1 */(getTeamList().size() + 1) / 2;
	}
	
	/**
	 * Match count that will occur.
	 * @category Getter
	 * @return Match count
	 */
	public int getRoundRobinMatchCount(){
		// Each pair meets once: n(n-1)/2, so 6 teams give 15 matches.
		return getTeamList().size() * (getTeamList().size() - 1) / 2;
	}
	
	/**
	 * Get Round robin match data.
	 * @category Getter
	 * @return Match associated with Round robin group.
	 */
	public List<List<Map<String,Object>>> getRoundRobinLoopMatch(){

		int lastTeam = -1, tempLastTeam = 0;
		boolean home = true;

		// 比赛组
		List<List<Map<String,Object>>> group = new ArrayList<List<Map<String,Object>>>();
		// 比赛队伍几何
		List<Integer> matchList = this.getMatchTeamList();
		// 每个比赛组
		List<Map<String, Object>> matchGroup = new ArrayList<Map<String,Object>>();
		// 单次比赛
		Map<String, Object> oneMatch;

		/* 首先生成第一次循环 */
		for(int i = 0; i < getRoundRobinLoopMatchCount(); i++){
			oneMatch = new HashMap<String, Object>();
			oneMatch.put("home", getTeam(matchList.get(i)));
			oneMatch.put("away", getTeam(matchList.get(matchList.size() - 1 - i)));
			
			matchGroup.add(oneMatch);

			// Ends as the index paired opposite slot 0 in the first round, which feeds the
			// rotation.
			lastTeam = matchList.size() - 1 - i;
		}
		group.add(matchGroup);

		for(int i = 0; i < getRoundRobinLoopCount() - 1; i++){
			matchGroup = new ArrayList<Map<String,Object>>();

			if(home){
				oneMatch = new HashMap<String, Object>();
				oneMatch.put("home", getTeam(matchList.get(matchList.size() - 1)));
				oneMatch.put("away", getTeam(matchList.get(lastTeam)));
				matchGroup.add(oneMatch);
			}else{
				oneMatch = new HashMap<String, Object>();
				oneMatch.put("home", getTeam(matchList.get(lastTeam)));
				oneMatch.put("away", getTeam(matchList.get(matchList.size() - 1)));
				matchGroup.add(oneMatch);
			}

			for(int j=1;j<=getRoundRobinLoopMatchCount()-1;j++){
				oneMatch = new HashMap<String, Object>();
				oneMatch.put("home", getTeam(matchList.get(getTeamIndex(lastTeam + j))));
				oneMatch.put("away", getTeam(matchList.get(getTeamIndex(lastTeam - j))));
				matchGroup.add(oneMatch);

				// The last value taken becomes the next round's pivot.
				tempLastTeam = getTeamIndex(lastTeam - j);
			}
			lastTeam = tempLastTeam;

			if(home){
				home = false;
			}else{
				home = true;
			}

			group.add(matchGroup);
		}
		return group;
	}
	
	/**
	 * 获取比赛队伍集合顺序
	 * @category Method-Private
	 */
	private List<Integer> getMatchTeamList(){
		// Team numbers 1..n, with 0 appended as the bye when n is odd, so the size is always even.
		List<Integer> matchTeamList = new ArrayList<Integer>();
		for(int i = 1; i <= getTeamList().size(); i++){
			matchTeamList.add(i);
		}
		if(getTeamList().size() % 2 == 1){
			matchTeamList.add(0);
		}
		return matchTeamList;
	}
	
	/**
	 * 获取对应队伍
	 * @category Method-Private
	 */
	private Object getTeam(int index){
		// 0 and out-of-range numbers map to null (the bye); otherwise the number is 1-based into
		// teamList.
		return index == 0 ? null : index > getTeamList().size() ? null : getTeamList().get(index - 1);
	}
	
	/**
	 * 获取队伍在集合中的索引
	 * @category Method-Private
	 */
	private int getTeamIndex(int index){
		// Wraps an index over the first size-1 slots only, leaving the last fixed slot out of the
		// rotation. With size 6, index 5 becomes 0 and index -1 becomes 4.
		if(index + 1 >= getMatchTeamList().size()){
			index = index + 1 - getMatchTeamList().size();
		}else if(index < 0){
			index = getMatchTeamList().size() + index - 1;
		}
		return index;
	}
}
