/*
 * Robolectric tests that drive the settings features end to end against the BackendServer obtained
 * from TestSupport. Each test starts the app, opens SettingsActivity from the main screen's
 * drawer, clicks a row, and follows every started screen through next(). Results are checked on
 * the UI (toasts, ViewFlipper child, finishing state, shared preferences) and in server.store.
 * Reads of server.store hold its lock because the app's requests may be handled off the test
 * thread. SettingActions.setVersion changes server state that later tests also see, so the update
 * test puts it back to "1" in a finally block.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.action.hzzq.sporter.CheckUpdateActivity;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.FeedBackActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.RegisterActivity;
import com.action.hzzq.sporter.WebActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.SettingActions;

/** Feedback, check for update, clear cache, privacy policy, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Application under test; its cache directory, shared preferences and connectivity service are
	 * used directly by the tests.
	 */
	private Application app;
	/**
	 * Backend whose store the tests query to confirm what the app actually sent.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Fetched again before each test so that every test works against the current application
		// instance.
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** Settings from the program's start, through the drawer's setting entry. */
	private SettingsActivity openSettings() throws Exception {
		// AccountTest.startApp returns the main screen after launch; the settings entry is reached
		// through that screen's drawer.
		MainActivity main = AccountTest.startApp(app);
		main.findViewById(R.id.linearLayout_navigationDrawerFragment_setting).performClick();
		return next(main, SettingsActivity.class);
	}

	/** Starts the screen that the given one asked for, with the intent it used. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be followed only once; null means the click started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the views exist before the test clicks them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Feedback is stored by the replacement; empty feedback is caught by the screen. */
	@Test
	public void feedbackIsStoredAndEmptyIsCaught() throws Exception {
		JSONObject user = TestSupport.loggedIn(app, "13700000101", "反馈者");
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.linearLayout_setting_feedback).performClick();
		final FeedBackActivity feedback = next(settings, FeedBackActivity.class);

		// Sending with an empty suggestion field must only show the toast and leave the screen
		// open.
		feedback.findViewById(R.id.button_feedback_send).performClick();
		assertEquals("内容不能为空！", TestSupport.toastText());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.editText_feedback_suggestion)).setText("希望增加羽毛球场地");
		feedback.findViewById(R.id.button_feedback_send).performClick();
		// The send is asynchronous, and a successful send finishes the screen, so the test polls
		// for that before looking at the store.
		TestSupport.waitFor(() -> feedback.isFinishing());
		synchronized (server.store) {
			List<JSONObject> rows = server.store.find("feedback", "user_guid", user.getString("user_guid"));
			// Exactly one row, so a double submission would also fail this check.
			assertEquals(1, rows.size());
			assertEquals("希望增加羽毛球场地", rows.get(0).getString("feedback_content"));
		}
	}

	/** Same version says it is current; a newer one is offered with its description and downloaded. */
	@Test
	public void checkUpdateSaysCurrentOrOffersNewerVersion() throws Exception {
		TestSupport.loggedIn(app, "13700000102", "升级者");
		SettingsActivity settings = openSettings();

		// With version "1" and no description, the check screen is expected to settle on flipper
		// child 3.
		SettingActions.setVersion("1", "");
		settings.findViewById(R.id.linearLayout_setting_version).performClick();
		final ViewFlipper same = (ViewFlipper) next(settings, CheckUpdateActivity.class).findViewById(R.id.viewFlipper_checkupdate_checkFlipper);
		TestSupport.waitFor(() -> same.getDisplayedChild() == 3);

		SettingActions.setVersion("2", "新增赛程提醒");
		// The version is static server state, so the finally block restores "1" even if an
		// assertion fails.
		try {
			settings.findViewById(R.id.linearLayout_setting_version).performClick();
			CheckUpdateActivity check = next(settings, CheckUpdateActivity.class);
			final ViewFlipper newer = (ViewFlipper) check.findViewById(R.id.viewFlipper_checkupdate_checkFlipper);
			TestSupport.waitFor(() -> newer.getDisplayedChild() == 1);
			assertEquals("新增赛程提醒", ((TextView) check.findViewById(R.id.textview_checkupdate_server_information)).getText().toString());

			// accepting downloads the package the replacement serves and opens it for install
			check.findViewById(R.id.button_checkupdate_update).performClick();
			// Runs the main-looper messages posted in the next 10 ms so that the download can
			// start before polling.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			// peek does not consume the intent, so getNextStartedActivity on the next line still
			// returns it.
			TestSupport.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
			Intent install = shadowOf(check).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The intent's data path points at the downloaded file, and its first line must match
			// what the server sent.
			assertEquals("sporter update package (stand-in)", new Scanner(new File(install.getData().getPath()), "UTF-8").nextLine());
		} finally {
			SettingActions.setVersion("1", "");
		}
	}

	/** Clearing the cache removes the cached files and says so. */
	@Test
	public void clearCacheRemovesCachedFiles() throws Exception {
		// The file sits in a subdirectory, so clearing must also remove nested cache content and
		// not only top-level files.
		File cached = new File(app.getCacheDir(), "images/head.png");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.linearLayout_setting_clear).performClick();

		// Checked without waiting, because the file must already be gone when the click returns.
		assertFalse(cached.exists());
		assertEquals(app.getString(R.string.setting_delete_success), TestSupport.toastText());
	}

	/** The privacy policy (register screen's statement link) opens the page the replacement serves. */
	@Test
	public void privacyPolicyPageOpens() throws Exception {
		MainActivity main = AccountTest.startApp(app);
		// Moves the main screen to section 2, where the register button is located.
		AccountTest.section(main, 2);
		main.findViewById(R.id.button_loginORregister_register).performClick();
		RegisterActivity register = next(main, RegisterActivity.class);
		register.findViewById(R.id.textView_register_new_officialstatement).performClick();

		// Connectivity is set to connected Wi-Fi before next() builds WebActivity, so the network
		// state is in place when that screen is created.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WebActivity web = next(register, WebActivity.class);
		assertEquals(app.getString(R.string.intent_title_yinsishengming), web.getTitle().toString());
		// Under Robolectric a WebView fetches nothing, so the shadow only reports the URL it was
		// given; the page itself is fetched below.
		String url = shadowOf((WebView) web.findViewById(R.id.webView_privacypolicy_statement)).getLastLoadedUrl();
		assertEquals(URLString.URL_YINSISHENGMING, url);

		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(page.getContentType().startsWith("text/html"));
		// The delimiter "\\A" makes the scanner return the whole response as one token.
		String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("<h1>隐私声明</h1>"));
	}

	/** Log out from settings; the app is logged out. */
	@Test
	public void logoutFromSettings() throws Exception {
		JSONObject user = TestSupport.loggedIn(app, "13700000105", "退出者");
		final SettingsActivity settings = openSettings();
		assertNotNull(shadowOf(settings).getOptionsMenu().findItem(R.id.mysettingactivity_menu_logout));

		// The menu handler is called directly with a fake item, which avoids opening the menu.
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.mysettingactivity_menu_logout));
		AccountTest.confirm();
		TestSupport.waitFor(() -> settings.isFinishing());

		SharedPreferences sp = app.getSharedPreferences("sp_file", Context.MODE_PRIVATE);
		// The default true makes a missing key fail the check instead of passing it.
		assertFalse(sp.getBoolean("sp_islogin", true));
		// The default null makes a missing GUID fail; logout must store an empty string.
		assertEquals("", sp.getString("sp_LOGINGUID", null));
		assertEquals(app.getString(R.string.tip_logout_success), TestSupport.toastText());
		synchronized (server.store) {
			// The server must also have marked the user offline, so a logout that only clears
			// local state would fail here.
			assertEquals("0", server.store.first("users", "user_guid", user.getString("user_guid")).getString("online"));
		}
	}
}
