package com.action.hzzq;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Shared by the tests: the in-process backend replacement, waiting for answers, a logged-in user. */
public class TestSupport {

	public static BackendServer server() throws Exception {
		return BackendServer.start();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads), for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** Puts a user in the replacement's store and marks the app logged in as that user. */
	public static JSONObject loggedIn(Context context, String phone, String nickname) throws Exception {
		JSONObject user = new JSONObject().put("user_guid", "guid-" + phone).put("phonenumber", phone)
				.put("password", "").put("nickname", nickname).put("sex", "1").put("city", "杭州").put("logo", "");
		synchronized (server().store) {
			server().store.insert("users", user);
		}
		context.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_firstsetup", "alreadySetUp1")
				.putBoolean("sp_islogin", true).putString("sp_LOGINGUID", user.getString("user_guid"))
				.putString("sp_username", nickname).commit();
		return user;
	}

	/** The text of the latest tip toast (error or success), else of the latest toast. */
	public static String toastText() {
		List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toasts.size() - 1; i >= 0; i--) {
			View view = toasts.get(i).getView();
			TextView text = view == null ? null : (TextView) view.findViewById(R.id.textview_error_tip_msg);
			if (text == null && view != null) {
				text = (TextView) view.findViewById(R.id.textview_success_tip_msg);
			}
			if (text != null) {
				return text.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
