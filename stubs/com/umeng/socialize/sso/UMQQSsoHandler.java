// Stand-in for the Umeng social SDK's UMQQSsoHandler (com.umeng.socialize.sso), which no registry
// serves. There is no QQ client here, so adding the handler enables nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
