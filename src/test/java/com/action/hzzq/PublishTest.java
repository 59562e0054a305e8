/*
 * Robolectric tests of publishing an activity: the sport choice screen opens the publish form, and
 * each sub-form (intro, address, date) runs as its own activity from the intent the form started,
 * with its result handed back by hand. After sending, tests read the stored activities from the
 * backend store and check the fields sent, the screen opened next and the home list. Location is
 * faked through LocationClient.setGivenLocation, which tearDown resets to null so one test's fix
 * does not reach the next.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.PublishActionActivity;
import com.action.hzzq.sporter.PublishActionIntroActivity;
import com.action.hzzq.sporter.PublishActionSelectAddressActivity;
import com.action.hzzq.sporter.PublishActionSelectDateActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectActionSporterActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.widget.listview.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** Publish an activity (sport, intro, dates, address, switches, poster) and the screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private Application app;
	/**
	 * Its store is read only inside synchronized (server.store).
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		LocationClient.setGivenLocation(null);
	}

	/** Runs a child screen from the intent the publish screen started and hands its result back. */
	private <T extends Activity> T child(Activity parent, Class<T> type, Intent started) {
		// Fails at once if the form started a different screen; setup() then runs the child
		// through create, start and resume.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private void back(Activity parent, Intent started, Activity child) {
		// Delivers the child's result to the parent as onActivityResult for the original intent; a
		// child that never called setResult passes RESULT_CANCELED and a null intent.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The publish screen as the sport choice opens it. */
	private PublishActionActivity openPublish() {
		SelectActionSporterActivity sports = Robolectric.buildActivity(SelectActionSporterActivity.class).setup().get();
		// The basketball tile finishes the sport screen and starts the form with sportName 篮球.
		sports.findViewById(R.id.relativeLayout_selectsport_basketball).performClick();
		assertTrue(sports.isFinishing());
		Intent open = shadowOf(sports).getNextStartedActivity();
		assertEquals("篮球", open.getStringExtra("sportName"));
		return child(sports, PublishActionActivity.class, open);
	}

	/** Fills name, intro (none when null), address and dates through the child screens. */
	private void fill(PublishActionActivity publish, String name, String intro, String address, boolean withEnd) {
		((EditText) publish.findViewById(R.id.editText_publishaction_name)).setText(name);

		Intent started;
		// A null intro skips the intro screen, so the stored activity_content stays empty.
		if (intro != null) {
			publish.findViewById(R.id.editText_publishaction_introduce).performClick();
			started = shadowOf(publish).getNextStartedActivity();
			PublishActionIntroActivity introScreen = child(publish, PublishActionIntroActivity.class, started);
			((EditText) introScreen.findViewById(R.id.editText_publishintro_intro)).setText(intro);
			shadowOf(introScreen).clickMenuItem(R.id.action_invite_ok);
			back(publish, started, introScreen);
		}

		publish.findViewById(R.id.editText_publishaction_address).performClick();
		started = shadowOf(publish).getNextStartedActivity();
		PublishActionSelectAddressActivity addressScreen = child(publish, PublishActionSelectAddressActivity.class, started);
		// Runs work the address screen posted on start, such as the location answer, before the
		// address is typed.
		ShadowLooper.idleMainLooper();
		((EditText) addressScreen.findViewById(R.id.editText_publishselectaddress_address)).setText(address);
		shadowOf(addressScreen).clickMenuItem(R.id.action_invite_ok);
		back(publish, started, addressScreen);

		publish.findViewById(R.id.editText_publishaction_time).performClick();
		started = shadowOf(publish).getNextStartedActivity();
		PublishActionSelectDateActivity dateScreen = child(publish, PublishActionSelectDateActivity.class, started);
		// withEnd taps the end-time row so an end time is chosen; without it the stored end time
		// is empty.
		if (withEnd) {
			dateScreen.findViewById(R.id.relativeLayout_selecttime_endtime).performClick();
		}
		// The date screen is confirmed with its default start time.
		shadowOf(dateScreen).clickMenuItem(R.id.action_invite_ok);
		back(publish, started, dateScreen);
	}

	private List<JSONObject> activitiesNamed(String name) {
		synchronized (server.store) {
			return server.store.find("activities", "activity_name", name);
		}
	}

	@Test
	public void publishTwoActivitiesInARow() throws Exception {
		JSONObject user = TestSupport.loggedIn(app, "13900000501", "发起人");
		BDLocation here = new BDLocation();
		here.setCity("杭州");
		LocationClient.setGivenLocation(here);
		// The home list's city preference is set to the same city as the fix and the address, so
		// the list built next covers the city these activities are published in.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_user_actionlocation", "杭州").commit();
		// The home list is taken before publishing; the last assert waits for it to refresh.
		XListView home = (XListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.qweqweqweqwe);

		PublishActionActivity publish = openPublish();
		fill(publish, "周末篮球赛", "三人制，欢迎报名", "体育馆一号场", true);
		// Poster picked from the phone.
		publish.findViewById(R.id.imageView_publishaction_selectimage).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), pick.getComponent().getClassName());
		Bundle files = new Bundle();
		// ImagesTest.image writes a one-colour PNG under DCIM/Camera; its absolute path is handed
		// back as the picker would, under files with result code 109.
		File poster = ImagesTest.image("DCIM/Camera", "poster.png", 0xffcc3300);
		files.putStringArrayList("files", new ArrayList<String>(Arrays.asList(poster.getAbsolutePath())));
		shadowOf(publish).receiveResult(pick, 109, new Intent().putExtras(files));
		// Switches: the team switch flipped (match_type 1, a single match as EntrantActivity reads it), no check of sign-ups.
		publish.findViewById(R.id.checkSwitchButton_publishaction_team).performClick();
		publish.findViewById(R.id.checkSwitchButton_publishaction_agree).performClick();
		((EditText) publish.findViewById(R.id.editText_publishaction_teammunber_max)).setText("16");

		publish.findViewById(R.id.button_launchactivity_send).performClick();
		// Sending is asynchronous; the form finishes only after the server answers, then starts
		// the detail screen.
		TestSupport.waitFor(() -> publish.isFinishing());
		Intent details = shadowOf(publish).getNextStartedActivity();
		assertEquals(ActionDetailsActivity.class.getName(), details.getComponent().getClassName());

		List<JSONObject> rows = activitiesNamed("周末篮球赛");
		assertEquals(1, rows.size());
		JSONObject row = rows.get(0);
		// The id passed to the detail screen is the one the backend assigned to the stored row.
		assertEquals(row.getString("activity_id"), details.getStringExtra("activity_id"));
		assertEquals("篮球", row.getString("sport_name"));
		assertEquals("三人制，欢迎报名", row.getString("activity_content"));
		assertEquals("杭州", row.getString("activity_city"));
		assertEquals("体育馆一号场", row.getString("activity_address"));
		// Start times are stored to the minute; comparing end and start as strings works because
		// the format is fixed-width.
		assertTrue(row.getString("activity_start_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(row.getString("activity_end_time").compareTo(row.getString("activity_start_time")) >= 0);
		// No deadline is chosen, so it is stored empty.
		assertEquals("", row.getString("activity_deadline"));
		assertEquals("1", row.getString("match_type"));
		assertEquals("1", row.getString("activity_type"));
		assertEquals("1", row.getString("need_to_verify"));
		assertEquals("0", row.getString("need_idcard"));
		assertEquals("16", row.getString("activity_max_num"));
		assertEquals(user.getString("user_guid"), row.getString("creator_guid"));
		// The poster is uploaded under an activity/ key; the logo URL ends with the upload path
		// and that key, and one upload record has the same key.
		assertTrue(row.getString("activity_img_url").startsWith("activity/"));
		assertTrue(row.getString("activity_logo").endsWith("/qiniu/" + row.getString("activity_img_url")));
		synchronized (server.store) {
			assertEquals(1, server.store.find("uploads", "key", row.getString("activity_img_url")).size());
		}

		// The detail screen then shows it.
		Activity shown = Robolectric.buildActivity(ActionDetailsActivity.class, details).setup().windowFocusChanged(true).get();
		TestSupport.waitFor(() -> "周末篮球赛".equals(((TextView) shown.findViewById(R.id.textView_actdet_tite)).getText().toString()));

		// A second one right after, without poster or intro: both are stored, and the home list shows it.
		PublishActionActivity again = openPublish();
		fill(again, "夜跑篮球友谊赛", null, "滨江球场", false);
		again.findViewById(R.id.button_launchactivity_send).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		assertEquals(1, activitiesNamed("夜跑篮球友谊赛").size());
		assertEquals(1, activitiesNamed("周末篮球赛").size());
		// Without the team switch match_type is 2, against 1 for the first activity.
		assertEquals("2", activitiesNamed("夜跑篮球友谊赛").get(0).getString("match_type"));
		assertEquals("", activitiesNamed("夜跑篮球友谊赛").get(0).getString("activity_end_time"));
		assertEquals("", activitiesNamed("夜跑篮球友谊赛").get(0).getString("activity_content"));
		// Row 0 holds the newest activity, so this passes only after the home list refreshes.
		TestSupport.waitFor(() -> "夜跑篮球友谊赛".equals(BrowseTest.rowName(home, 0)));
	}

	/** A city typed before the location fix arrives is the one sent back to the form. */
	@Test
	public void typedCityOutlivesALateLocationFix() throws Exception {
		TestSupport.loggedIn(app, "13900000503", "手填城市");
		PublishActionActivity publish = openPublish();
		publish.findViewById(R.id.editText_publishaction_address).performClick();
		PublishActionSelectAddressActivity addressScreen = child(publish, PublishActionSelectAddressActivity.class,
				shadowOf(publish).getNextStartedActivity());
		((EditText) addressScreen.findViewById(R.id.editText_publishselectaddress_city)).setText("宁波");
		BDLocation here = new BDLocation();
		here.setCity("杭州");
		LocationClient.setGivenLocation(here);
		((LocationClient) ReflectionHelpers.getField(addressScreen, "mLocationClient")).requestLocation();
		ShadowLooper.idleMainLooper();
		shadowOf(addressScreen).clickMenuItem(R.id.action_invite_ok);
		// The typed city, not the later fix, is returned in the city extra.
		assertEquals("宁波", shadowOf(addressScreen).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void missingTitleOrDateIsCaughtAndNothingSent() throws Exception {
		TestSupport.loggedIn(app, "13900000502", "粗心");
		PublishActionActivity publish = openPublish();
		// With no name, sending shows a toast and starts no screen.
		publish.findViewById(R.id.button_launchactivity_send).performClick();
		assertEquals("请填写活动名称", TestSupport.toastText());
		assertNull(shadowOf(publish).getNextStartedActivity());

		// Name, intro and address but no date: the screen's own check stops it.
		publish = openPublish();
		((EditText) publish.findViewById(R.id.editText_publishaction_name)).setText("没有时间的活动");
		publish.findViewById(R.id.editText_publishaction_address).performClick();
		Intent started = shadowOf(publish).getNextStartedActivity();
		PublishActionSelectAddressActivity addressScreen = child(publish, PublishActionSelectAddressActivity.class, started);
		((EditText) addressScreen.findViewById(R.id.editText_publishselectaddress_city)).setText("宁波");
		((EditText) addressScreen.findViewById(R.id.editText_publishselectaddress_address)).setText("广场");
		shadowOf(addressScreen).clickMenuItem(R.id.action_invite_ok);
		back(publish, started, addressScreen);
		publish.findViewById(R.id.button_launchactivity_send).performClick();
		// Name and address pass, but the missing start time is caught before any request.
		assertEquals("请选择活动开始时间", TestSupport.toastText());
		// The sleep and idle give a request the send might have made time to reach the store
		// before checking none did.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, activitiesNamed("没有时间的活动").size());
		assertTrue(!publish.isFinishing());
	}

}
