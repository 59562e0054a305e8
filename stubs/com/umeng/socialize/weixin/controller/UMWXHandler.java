// Stand-in for the Umeng social SDK's UMWXHandler (com.umeng.socialize.weixin.controller), which no
// registry serves. There is no WeChat client here, so adding the handler enables nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}
}
