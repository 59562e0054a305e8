/*
 * Drives the activity details screen and the screens it starts under Robolectric, against a
 * backend whose store the tests fill directly and later inspect. Each test seeds its own
 * organiser, activity and related rows, keyed by phone numbers of its own. It then opens the
 * details screen, switches pager pages by clicking their tabs, and clicks through to the started
 * screens. Results are checked in the rendered views, in the URLs a WebView loaded, in toasts, or
 * in the store. Sharing reads a system property that one test sets and tearDown clears after every
 * test.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.ActionDetailsPagerAdapter;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.InviteActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.MatchDetailsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectTeamJoinActionActivity;
import com.action.hzzq.sporter.view.NoScrollViewPager;
import com.action.hzzq.util.ErrorTipToast;
import com.umeng.socialize.controller.UMServiceFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import server.BackendServer;

/** Activity details, joining with a team, inviting friends, sharing, a match's page. Sharing for a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

	/**
	 * Application context used to build intents and passed to TestSupport.loggedIn.
	 */
	private Application app;
	/**
	 * Every read or write of server.store below is wrapped in synchronized on the store.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		// shareActivityName sets this property to name a share account, and share relies on its
		// absence. Clearing it after every test keeps the two independent of run order.
		System.clearProperty("sporter.sns.uid");
	}

	/** A football activity as the publish area stores it, organised by a user of its own; returns its id. */
	private String activity(String organiserPhone) throws Exception {
		// Holding the store's monitor makes the user insert and the activity insert one step for
		// any other code that synchronizes on the same store.
		synchronized (server.store) {
			// The organiser's guid is built from the phone, so 13600000102 gives guid-13600000102.
			// Tests pass that string on as a captain or member guid without reading it back.
			JSONObject organiser = server.store.insert("users", new JSONObject().put("user_guid", "guid-" + organiserPhone)
					.put("phonenumber", organiserPhone).put("nickname", "组织者").put("city", "杭州").put("logo", ""));
			// The activity name carries the phone, so detailsAndPages expects 周末足球赛13600000102 in
			// the header. need_idcard 1 and need_studentid 0 are the values the info screen check
			// depends on.
			JSONObject row = new JSONObject().put("user_guid", organiser.getString("user_guid"))
					.put("creator_guid", organiser.getString("user_guid")).put("creator_nick_name", "组织者").put("creator_logo", "")
					.put("activity_name", "周末足球赛" + organiserPhone).put("sport_name", "足球").put("match_type", "1")
					.put("activity_type", "2").put("activity_logo", "").put("activity_content", "友谊赛")
					.put("activity_start_time", "2025-05-01 09:00").put("activity_end_time", "2025-05-01 18:00")
					.put("activity_deadline", "2025-04-28").put("activity_city", "杭州").put("activity_address", "西湖体育场")
					.put("activity_max_num", "8").put("min_age", "18").put("max_age", "40").put("activity_is_need2check", "1")
					.put("activity_need_proof", "0").put("need_idcard", "1").put("need_insurance", "0").put("need_studentid", "0")
					.put("need_other", "0").put("activity_status", "1").put("fav_num", "0").put("is_offical", "0")
					.put("statistics_url", "");
			server.store.insert("activities", row);
			// activity_id joins the store-assigned id and the phone: id 7 with 13600000202 gives
			// 7-13600000202. It is put on the returned row after the insert, and it is what the
			// details screen receives.
			row.put("activity_id", row.getString("id") + "-" + organiserPhone);
			return row.getString("activity_id");
		}
	}

	/**
	 * Inserts a team owned and created by the captain and returns the team row. It also records
	 * the captain in team_members with user_role 1.
	 */
	private JSONObject team(String name, String captainGuid) throws Exception {
		synchronized (server.store) {
			JSONObject team = server.store.insert("teams", new JSONObject().put("team_name", name).put("team_logo", "")
					.put("team_sport_name", "足球").put("team_city", "杭州").put("user_guid", captainGuid).put("creator_guid", captainGuid));
			// team_id copies the store id so that activity_members rows can refer to the team by
			// team_id.
			team.put("team_id", team.getString("id"));
			server.store.insert("team_members", new JSONObject().put("team_id", team.getString("team_id"))
					.put("user_guid", captainGuid).put("user_role", "1"));
			return team;
		}
	}

	/** The details screen as the lists start it, once its answer has arrived. */
	private ActionDetailsActivity open(String activityId) throws Exception {
		Intent intent = new Intent(app, ActionDetailsActivity.class).putExtra("activity_id", activityId);
		// setup() runs the lifecycle up to a visible, resumed activity; the window focus change is
		// delivered after that.
		final ActionDetailsActivity screen = Robolectric.buildActivity(ActionDetailsActivity.class, intent).setup()
				.windowFocusChanged(true).get();
		// waitFor polls until the condition holds. Waiting for this layout to be visible means
		// callers can read the header fields as soon as open returns.
		TestSupport.waitFor(() -> screen.findViewById(R.id.linearLayout_actdet_layout).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The view of a pager page after its tab was chosen. */
	private View page(ActionDetailsActivity screen, int tabId, int index) throws Exception {
		// index is the adapter position of the page, not the tab order. As used here: member 0,
		// agenda 1, add 2, data 3, hot 4.
		screen.findViewById(tabId).performClick();
		NoScrollViewPager pager = (NoScrollViewPager) screen.findViewById(R.id.viewPager_actdet_pager);
		// A reload replaces the pages, so the page is looked up again until its view is there.
		final View[] view = new View[1];
		// The adapter and the fragment are both fetched inside the condition, so a pager reloaded
		// between polls is read afresh. The one-element array carries the found view out of the
		// lambda.
		TestSupport.waitFor(() -> (view[0] = ((ActionDetailsPagerAdapter) pager.getAdapter()).getItem(index).getView()) != null);
		return view[0];
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter, so the ListView's header and footer rows are left out.
		// For example, one header plus one member row gives 1.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The header shows the activity's fields, the info screen its rules, and each page its part. */
	@Test
	public void detailsAndPages() throws Exception {
		// The viewer is a different user from the organiser 13600000102, and the add page's label
		// is expected to read 参加活动.
		TestSupport.loggedIn(app, "13600000101", "看客");
		String id = activity("13600000102");
		JSONObject team = team("西湖联队", "guid-13600000102");
		synchronized (server.store) {
			// The organiser's team is the one entrant. The member page waits for one row, and the
			// data page's statistics text must contain 参赛：1.
			server.store.insert("activity_members", new JSONObject().put("activity_id", id).put("user_guid", "guid-13600000102")
					.put("team_id", team.getString("team_id")).put("member_id", team.getString("team_id")));
			JSONObject group = server.store.insert("match_groups", new JSONObject().put("activity_id", id).put("group_name", "A组"));
			// The agenda header is expected to combine group_name A组 and round 1 as "A组 第1轮".
			server.store.insert("matches", new JSONObject().put("group_id", group.getString("id")).put("activity_id", id)
					.put("round", "1").put("match_home_guid", "t1").put("match_home_name", "西湖联队").put("match_away_guid", "t2")
					.put("match_away_name", "钱塘队").put("match_time", "2025-05-01 09:00").put("match_address", "一号场"));
			// forum_id is put on the row returned by insert after the insert has been made.
			server.store.insert("posts", new JSONObject().put("user_guid", "guid-13600000102").put("forum_type", "activity")
					.put("activity_id", id).put("target_id", id).put("forum_content", "欢迎报名").put("forum_dtime", "2025-04-20")
					.put("forum_imgs", new JSONArray())).put("forum_id", "p-" + id);
		}
		ActionDetailsActivity screen = open(id);
		assertEquals("周末足球赛13600000102", text(screen.getWindow().getDecorView(), R.id.textView_actdet_tite));
		assertEquals("西湖体育场", text(screen.getWindow().getDecorView(), R.id.textView_actdet_location));

		final View member = page(screen, R.id.button_actdet_page_member, 0);
		TestSupport.waitFor(() -> rows((ListView) member.findViewById(R.id.listview_actionpager_member_fragment_listmember)) == 1);
		final View agenda = page(screen, R.id.button_actdet_page_agenda, 1);
		TestSupport.waitFor(() -> text(agenda, R.id.textView_actionpager_agenda_center).equals("A组 第1轮"));
		View data = page(screen, R.id.button_actdet_page_data, 3);
		// The data page is a WebView. The URL it last loaded is percent-decoded as UTF-8 so that
		// the Chinese text can be searched.
		String statistics = URLDecoder.decode(shadowOf((WebView) data.findViewById(R.id.webview_actionpager_data_fragment)).getLastLoadedUrl(), "UTF-8");
		assertTrue(statistics, statistics.contains("参赛：1"));
		final View hot = page(screen, R.id.button_actdet_page_hot, 4);
		TestSupport.waitFor(() -> rows((ListView) hot.findViewById(R.id.listview_all_post_list)) == 1);
		View add = page(screen, R.id.button_actdet_page_add, 2);
		assertEquals("参加活动", text(add, R.id.textView_action_pageradd_operation));

		// 活动信息：报名要求中只显示需要的
		shadowOf(screen).clickMenuItem(R.id.action_myhomepage_setting);
		// The settings menu item starts the info screen. Robolectric only records that intent, so
		// the screen is built from it by hand.
		Intent info = shadowOf(screen).getNextStartedActivity();
		View message = Robolectric.buildActivity(com.action.hzzq.sporter.ActionDetialMessageActivity.class, info).setup().get()
				.getWindow().getDecorView();
		assertEquals("友谊赛", text(message, R.id.textView_actiondetialmessage_int));
		// need_idcard was stored as 1 and need_studentid as 0, so only the ID-card row is shown.
		assertEquals(View.VISIBLE, message.findViewById(R.id.relativeLayout_actiondetialmessage_need_idcard).getVisibility());
		assertEquals(View.GONE, message.findViewById(R.id.relativeLayout_actiondetialmessage_need_studentid).getVisibility());
	}

	/** Logged out, joining leads to login; logged in, the user picks a team and the member page lists it. */
	@Test
	public void joinWithTeam() throws Exception {
		String id = activity("13600000202");
		// No loggedIn call comes before this open in this test. The join tap then shows a dialog
		// whose positive button starts LoginActivity.
		ActionDetailsActivity guest = open(id);
		page(guest, R.id.button_actdet_page_add, 2).findViewById(R.id.linearLayout_action_pageradd_operation).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// loggedIn returns the user row; its user_guid makes this user the captain of the team
		// inserted next.
		JSONObject me = TestSupport.loggedIn(app, "13600000201", "队长");
		team("拱墅队", me.getString("user_guid"));
		// A new details screen is opened after login so that it loads with the logged-in user.
		final ActionDetailsActivity screen = open(id);
		page(screen, R.id.button_actdet_page_add, 2).findViewById(R.id.linearLayout_action_pageradd_operation).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The picker's intent carries the activity's sport, 足球.
		assertEquals("足球", pick.getStringExtra("sport_name"));
		final SelectTeamJoinActionActivity teams = Robolectric.buildActivity(SelectTeamJoinActionActivity.class, pick).setup().get();
		final ListView list = (ListView) teams.findViewById(R.id.listview_select_team_list);
		TestSupport.waitFor(() -> rows(list) == 1);
		// performItemClick counts header rows, so position 1 is the only team, just past the
		// header.
		list.performItemClick(null, 1, 0);
		// 加入后详情重新获取，成员页列出该队
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.find("activity_members", "activity_id", id).size() == 1;
			}
		});
		// Checking for 5 pages as well keeps the wait from ending on the pager state from before
		// the join.
		TestSupport.waitFor(() -> screen.findViewById(R.id.linearLayout_actdet_layout).getVisibility() == View.VISIBLE
				&& ((NoScrollViewPager) screen.findViewById(R.id.viewPager_actdet_pager)).getAdapter().getCount() == 5);
		final View member = page(screen, R.id.button_actdet_page_member, 0);
		final ListView members = (ListView) member.findViewById(R.id.listview_actionpager_member_fragment_listmember);
		TestSupport.waitFor(() -> rows(members) == 1);
		// getView on the header-wrapping adapter counts the header too, so position 1 is the first
		// team row.
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("拱墅队", text(row, R.id.textView_fragment_actionpage_member_name_item));
	}

	/** A member invites a friend; the invitation reaches the friend's messages and opens the activity. */
	@Test
	public void inviteFriends() throws Exception {
		String id = activity("13600000302");
		JSONObject me = TestSupport.loggedIn(app, "13600000301", "成员");
		synchronized (server.store) {
			// The friend link is stored in both directions, one row for each user's side.
			server.store.insert("users", new JSONObject().put("user_guid", "guid-13600000303").put("phonenumber", "13600000303")
					.put("nickname", "好友").put("city", "杭州").put("logo", ""));
			server.store.insert("friends", new JSONObject().put("user_guid", me.getString("user_guid")).put("friend_guid", "guid-13600000303"));
			server.store.insert("friends", new JSONObject().put("user_guid", "guid-13600000303").put("friend_guid", me.getString("user_guid")));
			// The logged-in user is a member of the activity; here the add page's action starts
			// InviteActivity.
			server.store.insert("activity_members", new JSONObject().put("activity_id", id).put("user_guid", me.getString("user_guid"))
					.put("member_id", me.getString("user_guid")));
		}
		ActionDetailsActivity screen = open(id);
		page(screen, R.id.button_actdet_page_add, 2).findViewById(R.id.linearLayout_action_pageradd_operation).performClick();
		final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().windowFocusChanged(true).get();
		final ListView list = (ListView) invite.findViewById(R.id.listview_invite_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// populateItems lays out the rows, so getChildAt(0) returns a real row view to pass to the
		// click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		invite.findViewById(R.id.button_invite_list_ok).performClick();
		// The invite screen finishing marks the send as done before the store is checked.
		TestSupport.waitFor(invite::isFinishing);
		synchronized (server.store) {
			JSONObject message = server.store.first("messages", "to_user_guid", "guid-13600000303");
			assertEquals("302", message.getString("message_code"));
			assertEquals(id, message.getString("message_target_id"));
		}
	}

	/** Sharing runs through the share stand-in, which without the sign-in settings reports the share as failed. */
	@Test
	public void share() throws Exception {
		TestSupport.loggedIn(app, "13600000401", "看客");
		ActionDetailsActivity screen = open(activity("13600000402"));
		// No share property is set in this test, so the WeChat share ends in an ErrorTipToast.
		page(screen, R.id.button_actdet_page_add, 2).findViewById(R.id.imageButton_action_pageradd_wechat_share).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() instanceof ErrorTipToast);
	}

	/** With an account named, sharing succeeds and shares the activity's name. */
	@Test
	public void shareActivityName() throws Exception {
		// Names the share account for this test only; tearDown clears it.
		System.setProperty("sporter.sns.uid", "uid-17-3");
		TestSupport.loggedIn(app, "13600001701", "看客");
		ActionDetailsActivity screen = open(activity("13600001702"));
		page(screen, R.id.button_actdet_page_add, 2).findViewById(R.id.imageButton_action_pageradd_qq_share).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(TestSupport.toastText()));
		// The share service keyed "com.umeng.share" holds the activity's name as its content.
		assertEquals("周末足球赛13600001702", UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent());
	}

	/** A scored match in the agenda opens its page with the score. */
	@Test
	public void matchDetails() throws Exception {
		TestSupport.loggedIn(app, "13600000501", "看客");
		String id = activity("13600000502");
		synchronized (server.store) {
			JSONObject group = server.store.insert("match_groups", new JSONObject().put("activity_id", id).put("group_name", "决赛"));
			// The winner is t2 (钱塘队, away) with 3 and the loser t1 (西湖联队, home) with 1. The page
			// is expected to put the home team first, giving "西湖联队 1 : 3 钱塘队".
			server.store.insert("matches", new JSONObject().put("group_id", group.getString("id")).put("activity_id", id)
					.put("round", "1").put("match_home_guid", "t1").put("match_home_name", "西湖联队").put("match_away_guid", "t2")
					.put("match_away_name", "钱塘队").put("match_time", "2025-05-01 09:00").put("match_address", "一号场")
					.put("winner_guid", "t2").put("loser_guid", "t1").put("winner_score", "3").put("loser_score", "1").put("is_tie", "0"));
		}
		ActionDetailsActivity screen = open(id);
		View agenda = page(screen, R.id.button_actdet_page_agenda, 1);
		final ListView list = (ListView) agenda.findViewById(R.id.listview_actionpager_agenda_fragment_list);
		TestSupport.waitFor(() -> rows(list) == 1);
		// Position 1 is the single match, just past the agenda list's header row.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		MatchDetailsActivity match = Robolectric.buildActivity(MatchDetailsActivity.class, intent).setup().get();
		String url = shadowOf((WebView) match.findViewById(R.id.webview_activity_information_layout)).getLastLoadedUrl();
		assertTrue(URLDecoder.decode(url, "UTF-8").contains("西湖联队 1 : 3 钱塘队"));
	}
}
