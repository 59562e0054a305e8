// Stand-in for the Umeng social SDK's UMSocialService (com.umeng.socialize.controller), which no
// registry serves. No QQ, WeChat or Weibo client or account can be reached here, so authorization
// always ends in onError and a user-info request ends with a non-200 status and no info. Nothing
// reports a success it did not get. Callbacks are posted to the main thread, as the SDK does.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	/** 未授权（与 SDK 的 StatusCode.ST_CODE_SDK_NO_OAUTH 相同） */
	private static final int ST_CODE_SDK_NO_OAUTH = -101;

	private final Handler handler = new Handler(Looper.getMainLooper());

	UMSocialService() {
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onError(new SocializeException(platform + " authorization is not available"), platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(ST_CODE_SDK_NO_OAUTH, null);
			}
		});
	}

	/** No share client or account can be reached here: the post ends with a non-200 code, as the SDK reports a failed share. */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, ST_CODE_SDK_NO_OAUTH, new SocializeEntity());
			}
		});
	}
}
