package com.action.hzzq.model;

/**
 * 参加比赛的成员（MatchListInfo 的成员列表元素）
 */
public class JoinActionMemberInfo {
}
