/*
 * Holds one round label and its match list. The list starts empty and has no setter, so getList
 * hands out the live field for callers to fill.
 */
package com.action.hzzq.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一轮比赛：轮次及该轮的比赛列表（Gson 以字段名 round、list 提交）
 */
public class RoundInfo implements Serializable {

	private String round;
	private ArrayList<RoundDataInfo> list = new ArrayList<RoundDataInfo>();

	public String getRound() {
		return round;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public ArrayList<RoundDataInfo> getList() {
		return list;
	}
}
