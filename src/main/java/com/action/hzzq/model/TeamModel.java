package com.action.hzzq.model;

/**
 * 对阵中的一支队伍（MatchModel 的对阵表以它为值）
 */
public class TeamModel {
}
