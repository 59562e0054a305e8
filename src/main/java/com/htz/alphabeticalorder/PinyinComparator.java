/*
 * Orders SortModel rows by the integer rank of their sort letters; PinyinComparatorTeam reuses
 * rank so that both lists group the same way.
 */
package com.htz.alphabeticalorder;

import java.util.Comparator;

/**
 * 按分组字母排序：“#”组（GPS 行及首字不是字母的名字）在最前，其次“@”，然后 A-Z。
 * 同一组内保持原来的顺序（Collections.sort 是稳定排序）。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Ranks lie between 0 and 27, so the difference cannot overflow and its sign gives the
		// order.
		return rank(o1.getSortLetters()) - rank(o2.getSortLetters());
	}

	/** # 为 0，@ 为 1，A-Z 为 2-27 */
	static int rank(String letters) {
		if (letters == null || letters.length() == 0 || letters.equals("#")) {
			return 0;
		}
		if (letters.equals("@")) {
			return 1;
		}
		char c = Character.toUpperCase(letters.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return 2 + (c - 'A');
		}
		// Any other first character, such as '1' in "1abc", lands in the # group. A lowercase "b"
		// ranks 3, the same as "B".
		return 0;
	}
}
