package com.action.hzzq.receiver;

import com.action.hzzq.model.MessageInfo;

/**
 * 消息列表中的一条消息（MessageInfo），另带发出申请的小组。message_code 首位：1 好友，2 小组，3 活动；message_status "2" 待审核，"1" 通过，"0" 拒绝；message_is_read "1" 已读
 */
public class ReceiverInfo extends MessageInfo {

	private String from_team_id;

	public String getFrom_team_id() {
		return from_team_id;
	}

	public void setFrom_team_id(String from_team_id) {
		this.from_team_id = from_team_id;
	}
}
