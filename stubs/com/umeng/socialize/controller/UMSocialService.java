// Stand-in for the Umeng social SDK's UMSocialService (com.umeng.socialize.controller), which no
// registry serves. No QQ, WeChat or Weibo client can be reached here: the third-party account is the
// one the settings (system properties) sporter.sns.uid and sporter.sns.name name. With a uid set,
// authorization completes with that uid in the bundle, a user-info request answers 200 with that
// screen_name, and a share answers 200. Without one, authorization always ends in onError, a
// user-info request ends with a non-200 status and no info, and a share with a non-200 code. The
// share content and media given are kept as given. Callbacks are posted to the main thread, as the
// SDK does.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** 未授权（与 SDK 的 StatusCode.ST_CODE_SDK_NO_OAUTH 相同） */
	private static final int ST_CODE_SDK_NO_OAUTH = -101;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String uid = System.getProperty("sporter.sns.uid");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (uid == null) {
					listener.onError(new SocializeException(platform + " authorization is not available"), platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", uid);
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		final boolean named = System.getProperty("sporter.sns.uid") != null;
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", System.getProperty("sporter.sns.name", ""));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (named) {
					listener.onComplete(200, info);
				} else {
					listener.onComplete(ST_CODE_SDK_NO_OAUTH, null);
				}
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/** What setShareContent was last given (the stand-in's own, for tests). */
	public String getShareContent() {
		return shareContent;
	}

	/** Answers 200 when an account is named, else a non-200 code, as the SDK reports a failed share. */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		final int eCode = System.getProperty("sporter.sns.uid") != null ? 200 : ST_CODE_SDK_NO_OAUTH;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, eCode, new SocializeEntity());
			}
		});
	}
}
