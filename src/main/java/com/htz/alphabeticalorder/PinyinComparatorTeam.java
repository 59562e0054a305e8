/*
 * Orders TeamListInfo items by PinyinComparator.rank of their sort letters, so team lists group
 * exactly as friend lists do.
 */
package com.htz.alphabeticalorder;

import com.action.hzzq.model.TeamListInfo;

import java.util.Comparator;

/**
 * 球队列表按分组字母排序，顺序与 PinyinComparator 相同：“#”在最前，其次“@”，然后 A-Z；
 * 同一组内保持原来的顺序。
 */
public class PinyinComparatorTeam implements Comparator<TeamListInfo> {

	@Override
	public int compare(TeamListInfo o1, TeamListInfo o2) {
		return PinyinComparator.rank(o1.getSortLetters()) - PinyinComparator.rank(o2.getSortLetters());
	}
}
