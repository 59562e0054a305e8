package com.action.hzzq.model;

/**
 * Holds one advertisement as five strings: image, link, title, and the jump value with its id.
 * Each has a plain setter and getter that store and return the value unchanged.
 */
public class AdvertisementInfo {

	private String img;
	private String ad_link;
	private String title;
	private String ad_jump;
	private String ad_jump_id;


	public String getAd_jump_id() {
		return ad_jump_id;
	}

	public void setAd_jump_id(String ad_jump_id) {
		this.ad_jump_id = ad_jump_id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return this.img;
	}

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}

	public String getAd_link() {
		return ad_link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAd_jump(String ad_jump) {
		this.ad_jump = ad_jump;
	}

	public String getAd_jump() {
		return ad_jump;
	}
}
