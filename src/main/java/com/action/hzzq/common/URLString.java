/*
 * Builds each server endpoint by appending a path to one base read from system properties when the
 * class loads, so later property changes have no effect.
 */
package com.action.hzzq.common;

/**
 * 服务器接口地址。基础地址取系统属性 sporter.server，默认本机的 sporter.port 端口（8765）。
 */
public class URLString {

	/**
	 * sporter.server replaces the whole base and must end with a slash, because every endpoint
	 * below is appended to it directly; sporter.port affects only the default.
	 */
	public static final String URL_BASE = System.getProperty("sporter.server",
			"http://127.0.0.1:" + System.getProperty("sporter.port", "8765") + "/");

	public static final String URL_USER = URL_BASE + "user";
	public static final String URL_SETTING = URL_BASE + "setting";
	public static final String URL_ACTIVITY = URL_BASE + "activity";
	public static final String URL_FORUM = URL_BASE + "forum";
	public static final String URL_CIRCLE = URL_BASE + "circle";
	public static final String URL_TEAM = URL_BASE + "team";
	public static final String URL_MESSAGE = URL_BASE + "message";
	public static final String URL_MINEINFORMATION = URL_BASE + "mineinformation";
	public static final String URL_HOMEPAGEAD = URL_BASE + "homepagead";
	public static final String URL_UPLOAD = URL_BASE + "upload";
	public static final String URL_UPPHOTO = URL_BASE + "upphoto";
	public static final String URL_YINSISHENGMING = URL_BASE + "yinsishengming.html";
}
