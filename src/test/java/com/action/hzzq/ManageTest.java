/*
 * Tests the organiser's management of a published activity: reaching the manage screen, its
 * entries, entrants, dissolving, notices and editing. myActivity logs in an organiser and inserts
 * an activity owned by that user. It returns a Bundle of the extras the details screen passes on,
 * which some tests hand straight to the notice and edit screens. The static details and manage
 * helpers open the details screen, wait for it to load, and follow the add page to the manage
 * screen. Checks read rendered lists, the finishing state of screens, or server.store under its
 * monitor.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.ActionDetailsPagerAdapter;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.ActionManagementActivity;
import com.action.hzzq.sporter.ActionNoticeActivity;
import com.action.hzzq.sporter.EditActionActivity;
import com.action.hzzq.sporter.EntrantActivity;
import com.action.hzzq.sporter.HotEventsActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.ReleaseNoticeActivity;
import com.action.hzzq.sporter.SelectScheduleGroupActivity;
import com.action.hzzq.sporter.SelectScheduleGroupEditScoreActivity;
import com.action.hzzq.sporter.view.NoScrollViewPager;
import com.widget.listview.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.BackendServer;

/** Managing a published activity. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** An activity organised by a logged-in user; returns the extras the details screen passes to the manage screen. */
	private Bundle myActivity(String phone) throws Exception {
		// The nickname takes the phone from index 9, so 13800000703 gives 组织者03.
		JSONObject user = TestSupport.loggedIn(app, phone, "组织者" + phone.substring(9));
		Bundle data = new Bundle();
		synchronized (server.store) {
			JSONObject activity = server.store.insert("activities", new JSONObject().put("user_guid", user.getString("user_guid"))
					.put("activity_name", "足球赛" + phone).put("activity_content", "周末友谊赛").put("activity_address", "西湖体育场")
					.put("activity_max_num", "8").put("min_age", "18").put("max_age", "40").put("match_type", "2").put("activity_type", "2")
					.put("activity_city", "管理城" + phone).put("activity_start_time", "2030-05-01 09:00").put("sport_name", "足球"));
			// activity_id is "m" plus the store id plus the phone: id 4 with 13800000703 gives
			// m4-13800000703. It is put on the returned row after the insert.
			activity.put("activity_id", "m" + activity.getString("id") + "-" + phone);
			data.putString("activity_id", activity.getString("activity_id"));
		}
		// Each text field is read back through activity(), a lookup by activity_id, and copied
		// into the Bundle as a string.
		for (String key : new String[] { "activity_name", "activity_content", "activity_address", "activity_max_num", "min_age", "max_age" }) {
			data.putString(key, activity(data.getString("activity_id")).getString(key));
		}
		// Fixed extras complete the Bundle: empty logos, match type 2, is_member "1" and is_leader
		// true.
		data.putString("activity_logo", "");
		data.putString("creator_logo", "");
		data.putString("match_type", "2");
		data.putString("is_member", "1");
		data.putBoolean("is_leader", true);
		return data;
	}

	/**
	 * deleteActivityAfterConfirm expects this to give null once the activity is dissolved.
	 */
	private JSONObject activity(String id) {
		synchronized (server.store) {
			return server.store.first("activities", "activity_id", id);
		}
	}

	/** The details screen as a list opens it, once its answer has arrived. */
	static ActionDetailsActivity details(Intent intent) throws Exception {
		final ActionDetailsActivity details = Robolectric.buildActivity(ActionDetailsActivity.class, intent).setup()
				.windowFocusChanged(true).get();
		TestSupport.waitFor(() -> details.findViewById(R.id.linearLayout_actdet_layout).getVisibility() == View.VISIBLE);
		return details;
	}

	/** The organiser's way in: the details screen's "+" page offers "管理活动", which opens the manage screen. */
	static ActionManagementActivity manage(ActionDetailsActivity details) throws Exception {
		// Index 2 of the pager is the add page.
		details.findViewById(R.id.button_actdet_page_add).performClick();
		final NoScrollViewPager pager = (NoScrollViewPager) details.findViewById(R.id.viewPager_actdet_pager);
		final View[] add = new View[1];
		TestSupport.waitFor(() -> (add[0] = ((ActionDetailsPagerAdapter) pager.getAdapter()).getItem(2).getView()) != null);
		// The label 管理活动 shows the logged-in user is seen as the organiser before the click.
		assertEquals("管理活动", ((TextView) add[0].findViewById(R.id.textView_action_pageradd_operation)).getText().toString());
		add[0].findViewById(R.id.linearLayout_action_pageradd_operation).performClick();
		// Robolectric only records the started intent; the manage screen is built from it.
		Intent intent = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(ActionManagementActivity.class, intent).setup().get();
	}

	static ActionManagementActivity manage(Application app, String activityId) throws Exception {
		return manage(details(new Intent(app, ActionDetailsActivity.class).putExtra("activity_id", activityId)));
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** From the details, the manage screen shows the activity, and each entry opens its screen for this activity. */
	@Test
	public void manageScreenShowsActivityAndEntries() throws Exception {
		Bundle data = myActivity("13800000703");
		ActionManagementActivity manage = manage(app, data.getString("activity_id"));
		assertEquals("足球赛13800000703", ((TextView) manage.findViewById(R.id.textView_managment_action_tite)).getText().toString());
		// entries and screens are parallel arrays. The loop expects entry i to start screens[i],
		// so they must be reordered together.
		int[] entries = { R.id.linearlayout_managment_action_member_managment, R.id.linearlayout_managment_action_message,
				R.id.linearlayout_managment_action_schedule, R.id.linearlayout_managment_action_score,
				R.id.linearlayout_managment_action_modifydetail };
		Class<?>[] screens = { EntrantActivity.class, ActionNoticeActivity.class, SelectScheduleGroupActivity.class,
				SelectScheduleGroupEditScoreActivity.class, EditActionActivity.class };
		for (int i = 0; i < entries.length; i++) {
			manage.findViewById(entries[i]).performClick();
			Intent next = shadowOf(manage).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Every entry must pass the same activity_id on to its screen.
			assertEquals(data.getString("activity_id"), next.getStringExtra("activity_id"));
			@SuppressWarnings("unchecked")
			android.app.Activity screen = Robolectric.buildActivity((Class<android.app.Activity>) screens[i], next).setup().get();
			// Each target screen is built from its intent and must not finish on start, which
			// shows the passed extras are enough to open it.
			assertFalse(screen.isFinishing());
		}
	}

	/** The entrants list shows the joined teams; adding one of my teams and removing an entrant change it. */
	@Test
	public void entrantsAddMyTeamAndRemove() throws Exception {
		Bundle data = myActivity("13800000704");
		String id = data.getString("activity_id");
		synchronized (server.store) {
			// t704a belongs to another user and is already an entrant. t704b is the organiser's
			// football team and t704c its basketball team, so the chooser is expected to list only
			// t704b.
			server.store.insert("teams", new JSONObject().put("team_id", "t704a").put("team_name", "西湖队").put("team_logo", "")
					.put("team_city", "杭州").put("user_guid", "guid-other"));
			server.store.insert("teams", new JSONObject().put("team_id", "t704b").put("team_name", "拱墅队").put("team_logo", "")
					.put("team_city", "杭州").put("team_sport_name", "足球").put("user_guid", "guid-13800000704"));
			server.store.insert("teams", new JSONObject().put("team_id", "t704c").put("team_name", "篮球队").put("team_logo", "")
					.put("team_city", "杭州").put("team_sport_name", "篮球").put("user_guid", "guid-13800000704"));
			server.store.insert("activity_members", new JSONObject().put("activity_id", id).put("user_guid", "guid-other")
					.put("team_id", "t704a").put("member_id", "t704a"));
		}
		ActionManagementActivity manage = manage(app, id);
		manage.findViewById(R.id.linearlayout_managment_action_member_managment).performClick();
		EntrantActivity entrants = Robolectric.buildActivity(EntrantActivity.class, shadowOf(manage).getNextStartedActivity())
				.setup().windowFocusChanged(true).get();
		final ListView list = (ListView) entrants.findViewById(R.id.listview_entrantactivity_list_entrant_listmember);
		TestSupport.waitFor(() -> rows(list) == 1);
		// Positions count this list's two header rows, so the first entrant is at 2 and the second
		// at 3.
		assertEquals("西湖队", name(list, 2));

		// 第二个表头：选择我的球队参加（只列出足球队）
		list.performItemClick(null, 1, 1);
		// The chooser's ListView is read from the private field by reflection.
		final ListView myTeams = ReflectionHelpers.getField(entrants, "listView_select_my_team_listview");
		TestSupport.waitFor(() -> myTeams.getAdapter().getCount() == 1);
		myTeams.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> rows(list) == 2);
		assertEquals("拱墅队", name(list, 3));

		// 长按移除参赛者
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals("拱墅队", name(list, 2));
		synchronized (server.store) {
			List<JSONObject> members = server.store.find("activity_members", "activity_id", id);
			assertEquals(1, members.size());
			assertEquals("t704b", members.get(0).getString("team_id"));
		}
	}

	private static String name(ListView list, int position) {
		// getView on the list's adapter counts header rows, so position is a full list position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textView_fragment_actionpage_member_name_item)).getText().toString();
	}

	/** From the hot list, the organiser dissolves the activity; it leaves the lists, the home list too. */
	@Test
	public void deleteActivityAfterConfirm() throws Exception {
		synchronized (server.store) {
			// A second activity by another user in the same city. It must survive the dissolve and
			// be the one row left in each list.
			server.store.insert("activities", new JSONObject().put("user_guid", "guid-other").put("activity_name", "留下的比赛")
					.put("activity_city", "管理城13800000705").put("activity_start_time", "2030-05-01 09:00").put("sport_name", "足球"))
					.put("activity_id", "kept-705");
		}
		Bundle data = myActivity("13800000705");
		// The home list reads this location preference, set to the city both activities share, so
		// the home list is expected to show two rows.
		app.getSharedPreferences("sp_file", android.content.Context.MODE_PRIVATE).edit()
				.putString("sp_user_actionlocation", "管理城13800000705").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout_fgt_mian_hotpage).performClick();
		Intent hotIntent = shadowOf(main).getNextStartedActivity();
		HotEventsActivity hot = Robolectric.buildActivity(HotEventsActivity.class, hotIntent).setup().windowFocusChanged(true).get();
		final XListView list = (XListView) hot.findViewById(R.id.xlistview_hotenents_activitylist);
		TestSupport.waitFor(() -> BrowseTest.rows(list) == 2);
		// Row 0 is the organiser's activity. The click uses position 1 because the XListView
		// counts one row ahead of it.
		assertEquals("足球赛13800000705", BrowseTest.rowName(list, 0));
		list.performItemClick(null, 1, 1);
		ActionDetailsActivity details = details(shadowOf(hot).getNextStartedActivity());
		final ActionManagementActivity manage = manage(details);

		final XListView home = (XListView) main.findViewById(R.id.qweqweqweqwe);
		// Waiting for both home rows first means the later drop to one row comes from the
		// dissolve.
		TestSupport.waitFor(() -> BrowseTest.rows(home) == 2);
		manage.findViewById(R.id.linearlayout_managment_action_dissolution).performClick();
		// Dissolving is checked in every place: the manage and details screens finish, the home
		// and hot lists drop to the kept activity, and the store no longer has the row.
		TestSupport.waitFor(() -> manage.isFinishing() && BrowseTest.rows(home) == 1);
		assertEquals("留下的比赛", BrowseTest.rowName(home, 0));
		assertTrue(details.isFinishing());
		assertEquals(1, BrowseTest.rows(list));
		assertEquals("留下的比赛", BrowseTest.rowName(list, 0));
		assertEquals(null, activity(data.getString("activity_id")));

		// A new hot screen built from the same intent checks what a fresh load returns, beyond the
		// existing list's own update.
		HotEventsActivity again = Robolectric.buildActivity(HotEventsActivity.class, hotIntent).setup().windowFocusChanged(true).get();
		final XListView listAgain = (XListView) again.findViewById(R.id.xlistview_hotenents_activitylist);
		TestSupport.waitFor(() -> BrowseTest.rows(listAgain) == 1);
		assertEquals("留下的比赛", BrowseTest.rowName(listAgain, 0));
	}

	/** Release a notice (an empty one is refused by the server), it is listed, then deleted after the confirm dialog. */
	@Test
	public void noticeReleaseListDelete() throws Exception {
		Bundle data = myActivity("13800000701");
		// The notice screen gets the myActivity Bundle directly as its extras.
		ActionNoticeActivity notices = Robolectric.buildActivity(ActionNoticeActivity.class,
				new Intent(app, ActionNoticeActivity.class).putExtras(data)).setup().get();
		notices.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_activity_actionnotice_add));
		Intent next = shadowOf(notices).getNextStartedActivity();
		ReleaseNoticeActivity release = Robolectric.buildActivity(ReleaseNoticeActivity.class, next).setup().get();

		release.findViewById(R.id.button_actionnoticeactivity_send).performClick();
		// An empty notice is refused with this toast, and the release screen stays open.
		TestSupport.waitFor(() -> "通知内容不能为空".equals(TestSupport.toastText()));
		assertFalse(release.isFinishing());

		((EditText) release.findViewById(R.id.editText_actionnoticeactivity_noticecontent)).setText("周六下午两点集合");
		release.findViewById(R.id.button_actionnoticeactivity_send).performClick();
		// The release screen finishing is the signal to read the notice list, which must then show
		// the new notice.
		TestSupport.waitFor(() -> release.isFinishing());
		final ListView list = (ListView) notices.findViewById(R.id.listView_actionNoticeActivity_noticelist);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("周六下午两点集合", ((TextView) row.findViewById(R.id.textView_action_message_notification_notice)).getText().toString());

		row.findViewById(R.id.imageView_action_message_notification_delete).performClick();
		// The delete icon opens a confirm dialog; the delete only happens on its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		synchronized (server.store) {
			// The store must hold no notices for this activity afterwards.
			assertTrue(server.store.find("activity_notices", "activity_id", data.getString("activity_id")).isEmpty());
		}
	}

	/** Two notices deleted one after the other, the second confirmed before the first answer: both go. */
	@Test
	public void twoNoticesDeletedQuickly() throws Exception {
		Bundle data = myActivity("13800000706");
		synchronized (server.store) {
			for (String text : new String[] { "八点集合", "记得带水" }) {
				// Both notices belong to this activity, so the screen is expected to list 2.
				server.store.insert("activity_notices", new JSONObject().put("activity_id", data.getString("activity_id"))
						.put("notice_content", text).put("notice_time", "2030-04-30 10:00"));
			}
		}
		ActionNoticeActivity notices = Robolectric.buildActivity(ActionNoticeActivity.class,
				new Intent(app, ActionNoticeActivity.class).putExtras(data)).setup().get();
		final ListView list = (ListView) notices.findViewById(R.id.listView_actionNoticeActivity_noticelist);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// Each pass takes a fresh row view, index 0 then index 1, and confirms at once without
		// waiting. This sends the second delete before the first answer comes back.
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.imageView_action_message_notification_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Both notices must be gone from the list and from the store.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		synchronized (server.store) {
			assertTrue(server.store.find("activity_notices", "activity_id", data.getString("activity_id")).isEmpty());
		}
	}

	/** Edit the activity; the stored activity (read by the details) has the new values. */
	@Test
	public void editActivity() throws Exception {
		Bundle data = myActivity("13800000702");
		EditActionActivity edit = Robolectric.buildActivity(EditActionActivity.class,
				new Intent(app, EditActionActivity.class).putExtras(data)).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.editText_publishaction_name);
		// The name field is filled in from the Bundle's activity_name.
		assertEquals("足球赛13800000702", name.getText().toString());

		// With an empty name, the complete action leaves the screen open.
		name.setText("");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.modifyMyActionactivity_menu_completeModify));
		assertFalse(edit.isFinishing());

		name.setText("篮球赛");
		((EditText) edit.findViewById(R.id.editText_publishaction_address)).setText("黄龙体育中心");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.modifyMyActionactivity_menu_completeModify));
		TestSupport.waitFor(() -> edit.isFinishing());
		JSONObject stored = activity(data.getString("activity_id"));
		assertEquals("篮球赛", stored.getString("activity_name"));
		assertEquals("黄龙体育中心", stored.getString("activity_address"));
		// activity_content was not edited and must keep its stored value.
		assertEquals("周末友谊赛", stored.getString("activity_content"));
	}
}
