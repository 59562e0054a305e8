/*
 * Carries one certificate image entry as two strings, an id and an image address, through plain
 * getters and setters.
 */
package com.action.hzzq.model;

/**
 * 个人证件夹中的一张证件图片：图片id（删除时用）和图片地址
 */
public class CertificateInfo {

	private String id;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
