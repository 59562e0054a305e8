// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves. Push is
// not rebuilt: the client never registers with a push service, so it has no client id and
// getClientid gives an empty string (not null, so it can be posted as a form field).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public String getClientid(Context context) {
		return "";
	}
}
