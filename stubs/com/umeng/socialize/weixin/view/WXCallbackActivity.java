// Stand-in for the Umeng social SDK's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
// registry serves. WeChat never calls back here, so the activity has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
