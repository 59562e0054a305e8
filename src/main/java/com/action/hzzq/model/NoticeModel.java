/*
 * Notice record with public fields read and written directly; id and type start at 0, and isRead
 * starts as null, not false.
 */
package com.action.hzzq.model;

public class NoticeModel {

	public int id;
	
	public String targetactionid;
	
	public String targetname;
	
	public String targetteamid;
	
	public String targetguid;
	
	public String title;
	
	public String message;
	
	public String time;
	
	public int type;
	
	public Boolean isRead;
	
	public String messageId;
	
	public String imgUrl;
}
