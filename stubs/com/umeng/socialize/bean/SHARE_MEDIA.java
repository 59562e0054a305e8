// Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), which no registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, SINA, QQ,
	/** 微信朋友圈（分享） */
	WEIXIN_CIRCLE
}
