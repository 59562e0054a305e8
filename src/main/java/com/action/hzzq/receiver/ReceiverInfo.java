package com.action.hzzq.receiver;

/**
 * 消息列表中的一条消息。message_code 首位：1 好友，2 小组，3 活动；message_status "2" 待审核，"1" 通过，"0" 拒绝；message_is_read "1" 已读
 */
public class ReceiverInfo {

	private String message_id;
	private String message_code;
	private String message_status;
	private String message_is_read;
	private String message_title;
	private String message_content;
	private String message_time;
	private String message_target_id;
	private String from_user_guid;
	private String from_user_nickname;
	private String from_user_logo;
	private String to_user_guid;
	private String to_user_nickname;
	private String to_user_logo;
	private String from_team_id;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_code() {
		return message_code;
	}

	public void setMessage_code(String message_code) {
		this.message_code = message_code;
	}

	public String getMessage_status() {
		return message_status;
	}

	public void setMessage_status(String message_status) {
		this.message_status = message_status;
	}

	public String getMessage_is_read() {
		return message_is_read;
	}

	public void setMessage_is_read(String message_is_read) {
		this.message_is_read = message_is_read;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_time() {
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public String getMessage_target_id() {
		return message_target_id;
	}

	public void setMessage_target_id(String message_target_id) {
		this.message_target_id = message_target_id;
	}

	public String getFrom_user_guid() {
		return from_user_guid;
	}

	public void setFrom_user_guid(String from_user_guid) {
		this.from_user_guid = from_user_guid;
	}

	public String getFrom_user_nickname() {
		return from_user_nickname;
	}

	public void setFrom_user_nickname(String from_user_nickname) {
		this.from_user_nickname = from_user_nickname;
	}

	public String getFrom_user_logo() {
		return from_user_logo;
	}

	public void setFrom_user_logo(String from_user_logo) {
		this.from_user_logo = from_user_logo;
	}

	public String getTo_user_guid() {
		return to_user_guid;
	}

	public void setTo_user_guid(String to_user_guid) {
		this.to_user_guid = to_user_guid;
	}

	public String getTo_user_nickname() {
		return to_user_nickname;
	}

	public void setTo_user_nickname(String to_user_nickname) {
		this.to_user_nickname = to_user_nickname;
	}

	public String getTo_user_logo() {
		return to_user_logo;
	}

	public void setTo_user_logo(String to_user_logo) {
		this.to_user_logo = to_user_logo;
	}

	public String getFrom_team_id() {
		return from_team_id;
	}

	public void setFrom_team_id(String from_team_id) {
		this.from_team_id = from_team_id;
	}

}
