/*
 * Drives the team screens end to end under Robolectric against the BackendServer from TestSupport,
 * whose store the tests seed and inspect directly. Each test builds the activities itself and
 * passes on the intents that the previous screen started. It uses shadowOf to read those started
 * intents and to feed back picker or editor results, so no real navigation runs. Switching users
 * only rewrites the login entries in the sp_file preferences, which is why logIn comes before each
 * screen that a different user should see. TestSupport.waitFor pumps the main looper until a
 * condition on views or the store holds. The last test checks SpecialCalendar's date arithmetic on
 * its own.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.clander.SpecialCalendar;
import com.action.hzzq.receiver.ReceiverInfo;
import com.action.hzzq.sporter.ContactsActivity;
import com.action.hzzq.sporter.CreateTeamLogoActivity;
import com.action.hzzq.sporter.InviteActivity;
import com.action.hzzq.sporter.ListNewsActivity;
import com.action.hzzq.sporter.PublishTeamActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SearchTeamActivity;
import com.action.hzzq.sporter.TeamDetailActivity;
import com.action.hzzq.sporter.TeamDetialMemberActivity;
import com.action.hzzq.sporter.TeamDetialMessageActivity;
import com.action.hzzq.sporter.TeamScheduleActivity;
import com.action.hzzq.sporter.UpdateTeamDetailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import server.BackendServer;

/** Teams with logo, details, join, leave, members, invite, edit, delete, search, calendar. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

	private Application app;
	/**
	 * Its store is read and written straight from the tests, always inside
	 * synchronized(server.store), because the app's requests are answered on other threads while
	 * the test thread polls.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// TestSupport.loggedIn inserts users through its own server() call, while the assertions
		// here read this server.store, so both must reach the same store.
		server = TestSupport.server();
	}

	/**
	 * Switches the app's current user without touching the backend. It rewrites only the login
	 * flag, guid and name in sp_file, unlike TestSupport.loggedIn, which also inserts the user.
	 * The user must already be in the store. commit() writes synchronously, so the next screen
	 * built sees the new user.
	 */
	private void logIn(JSONObject user) throws Exception {
		app.getSharedPreferences("sp_file", 0).edit().putBoolean("sp_islogin", true)
				.putString("sp_LOGINGUID", user.getString("user_guid")).putString("sp_username", user.getString("nickname")).commit();
	}

	/** The picker's answer: one real image file on the phone. */
	private Intent picked(String name) throws Exception {
		// Writes a real 40x40 PNG on the emulated external storage and returns a result intent
		// whose "files" extra is a one-element list holding its absolute path.
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Creates the Camera folder if it is absent; on later calls mkdirs simply returns false.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff22aa44);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Closed before returning, so the whole image is on disk by the time the app reads the
		// path.
		out.close();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", new ArrayList<String>(Arrays.asList(file.getAbsolutePath())));
		return new Intent().putExtras(bundle);
	}

	private static void click(Activity activity, int id) {
		// Each click is followed by idling the main looper, so the work that the click posted
		// (dialogs, started activities, handler messages) has run before the test looks.
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void confirmDialog() {
		// Presses the positive button of the most recently shown AlertDialog; if the preceding
		// click showed no dialog, getLatestAlertDialog gives null and this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The team form as CreateTeamLogoActivity opens it, filled and sent; gives the team detail intent. */
	private Intent publish(Intent form, int sportRow) throws Exception {
		// The form intent is used as given, so the caller decides the team name and the logo path.
		PublishTeamActivity screen = Robolectric.buildActivity(PublishTeamActivity.class, form).setup().get();
		// The sport is chosen by handing onClick a new View that carries only the row's id, rather
		// than clicking the layout, so the test relies on onClick dispatching on getId() alone.
		View sport = new View(screen);
		sport.setId(sportRow);
		screen.onClick(sport);
		click(screen, R.id.relativeLayout_pub_team_item02);
		// The location picker never runs. Its started intent is answered with RESULT_OK and
		// Location 杭州, which is the city the detail page shows later.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Location", "杭州"));
		((EditText) screen.findViewById(R.id.editText_pub_team_item04)).setText("周末一起运动");
		// Sending goes through the backend asynchronously. Waiting for isFinishing covers the
		// round trip. Because the picker's intent was already taken at receiveResult, the next
		// started intent is the team detail intent carrying team_id.
		click(screen, R.id.button_team_send);
		TestSupport.waitFor(screen::isFinishing);
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Shortcut past ContactsActivity and CreateTeamLogoActivity. It logs the captain in, builds
	 * the form intent those screens would send, with teamLogo set to the path of a freshly written
	 * image, and always picks football.
	 */
	private String createTeam(JSONObject captain, String name) throws Exception {
		logIn(captain);
		Intent form = new Intent(app, PublishTeamActivity.class).putExtra("teamName", name)
				.putExtra("teamLogo", picked(name + ".png").getStringArrayListExtra("files").get(0));
		return publish(form, R.id.relativeLayout_selectsport_football).getStringExtra("team_id");
	}

	private TeamDetailActivity detail(String teamId) throws Exception {
		// Opens a team's detail page. The member count ending with 人 (for example "1人" for a new
		// team) is taken as the sign that the team's data has arrived.
		TeamDetailActivity screen = Robolectric.buildActivity(TeamDetailActivity.class,
				new Intent(app, TeamDetailActivity.class).putExtra("team_id", teamId)).setup().get();
		TestSupport.waitFor(() -> text(screen, R.id.textview_teamdetial_new_member_number).endsWith("人"));
		return screen;
	}

	private ListView teamList(ContactsActivity contacts) {
		return (ListView) contacts.findViewById(R.id.listview_teamfragment_new_teamlist);
	}

	@Test
	public void createTeamWithLogoShowsInMyListAndDetails() throws Exception {
		// Uses loggedIn rather than logIn because the captain must also be inserted into the
		// store.
		TestSupport.loggedIn(app, "13822220001", "队长甲");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// The team tab is selected first; the add menu item then opens CreateTeamLogoActivity, as
		// asserted below.
		click(contacts, R.id.linearLayout_contactsactivity_team);
		shadowOf(contacts).clickMenuItem(R.id.action_contacts_add);
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(CreateTeamLogoActivity.class.getName(), next.getComponent().getClassName());
		CreateTeamLogoActivity logo = Robolectric.buildActivity(CreateTeamLogoActivity.class, next).setup().get();
		click(logo, R.id.linearLayout_create_teeam_new_head);
		// The head tap starts an image picker, whose result is faked with picked; the name typed
		// next travels on to the form as teamName.
		shadowOf(logo).receiveResult(shadowOf(logo).getNextStartedActivity(), Activity.RESULT_OK, picked("eagle.png"));
		((EditText) logo.findViewById(R.id.editText_create_teeam_new_teamname)).setText("飞鹰队");
		shadowOf(logo).clickMenuItem(R.id.action_createteamlogo_next);
		Intent form = shadowOf(logo).getNextStartedActivity();
		assertEquals("飞鹰队", form.getStringExtra("teamName"));

		// The form comes from the logo screen itself, not from createTeam, so this also checks the
		// intent that the logo screen builds.
		Intent opened = publish(form, R.id.relativeLayout_selectsport_football);
		String teamId = opened.getStringExtra("team_id");
		TeamDetailActivity screen = detail(teamId);
		assertEquals("飞鹰队", text(screen, R.id.textview_teamdetial_new_teamname));
		assertEquals("足球", text(screen, R.id.textView_teamdetial_new_type_name));
		assertEquals("杭州", text(screen, R.id.textView_teamdetial_new_location));
		assertEquals("1人", text(screen, R.id.textview_teamdetial_new_member_number));
		// The logo was uploaded: team_logo holds an upload key starting with "team/", and that key
		// has a row in the uploads table.
		synchronized (server.store) {
			String key = server.store.first("teams", "team_id", teamId).getString("team_logo");
			assertTrue(key, key.startsWith("team/"));
			assertNotNull(server.store.first("uploads", "key", key));
		}
		// The list got the refresh broadcast.
		ListView list = teamList(contacts);
		// ContactsActivity was built before the team existed, so the count can only reach 1 if the
		// list reloads after creation without being rebuilt.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("飞鹰队", ((TextView) row.findViewById(R.id.textView_myTeamList_list_title)).getText().toString());
		assertEquals("F", ((TextView) row.findViewById(R.id.textView_myTeamList_list_catalog)).getText().toString());
	}

	@Test
	public void searchApplyJoinLeaveAndInvite() throws Exception {
		// Three users are inserted up front. The last call leaves the friend logged in, which is
		// why each later section calls logIn first.
		JSONObject captain = TestSupport.loggedIn(app, "13822220011", "队长乙");
		JSONObject player = TestSupport.loggedIn(app, "13822220012", "球员丙");
		JSONObject friend = TestSupport.loggedIn(app, "13822220013", "好友丁");
		String teamId = createTeam(captain, "蓝鲸队");

		// The player finds it and applies; joining needs the captain's check.
		logIn(player);
		SearchTeamActivity search = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.editText_friendslistfragment_search);
		keyword.setText("蓝鲸");
		click(search, R.id.button_friendslistfragment_search);
		ListView found = (ListView) search.findViewById(R.id.listview_searchteamactivity_teamList);
		// The search result list is expected to reach three entries, with this team at position 1,
		// as the team_id of the started intent confirms.
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 3);
		// A null view is passed, so the test relies on the item click handler using only the
		// position.
		found.performItemClick(null, 1, 0);
		assertEquals(teamId, shadowOf(search).getNextStartedActivity().getStringExtra("team_id"));
		TeamDetailActivity joining = detail(teamId);
		// The application is observed only as a message row with code 201 in the store, polled
		// under the store lock.
		click(joining, R.id.linearLayout_teamdetial_join_team);
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.first("messages", "message_code", "201") != null;
			}
		});

		// The captain passes the application in the message list.
		logIn(captain);
		ListNewsActivity news = Robolectric.buildActivity(ListNewsActivity.class).setup().get();
		// The screen is given window focus by hand; the test relies on this to start the message
		// load.
		news.onWindowFocusChanged(true);
		ListView messages = (ListView) news.findViewById(R.id.listview_newslistactivity_list_message);
		TestSupport.waitFor(() -> messages.getAdapter().getCount() == 3);
		// The pass button is pressed on a freshly inflated row for position 1. Acceptance is read
		// back as message_status "1" on the adapter's ReceiverInfo item.
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.relativeLayout_newslist_item_pass_button).performClick();
		TestSupport.waitFor(() -> "1".equals(((ReceiverInfo) messages.getAdapter().getItem(1)).getMessage_status()));

		TeamDetailActivity captainsView = detail(teamId);
		// A new detail page built for the captain counts two members: the captain and the accepted
		// player.
		assertEquals("2人", text(captainsView, R.id.textview_teamdetial_new_member_number));
		click(captainsView, R.id.linearLayout_teamdetial_new_teamember_background);
		Intent membersIntent = shadowOf(captainsView).getNextStartedActivity();
		// This member screen is kept and reused later for the invite, after the player has left.
		TeamDetialMemberActivity members = Robolectric.buildActivity(TeamDetialMemberActivity.class, membersIntent).setup().get();
		ListView memberList = (ListView) members.findViewById(R.id.listview_teammember_new_listmember);
		TestSupport.waitFor(() -> memberList.getAdapter().getCount() == 2);
		View second = memberList.getAdapter().getView(1, null, memberList);
		assertEquals("球员丙", ((TextView) second.findViewById(R.id.textView_teamdetial_new_list_name_item)).getText().toString());
		assertEquals("本小组共有2名成员", text(members, R.id.textView_newteammember_new_statement));

		// The player leaves after the confirm dialog.
		logIn(player);
		TeamDetailActivity leaving = detail(teamId);
		// For a plain member the exit row is visible, and here it leaves the team rather than
		// deleting it.
		assertEquals(View.VISIBLE, leaving.findViewById(R.id.linearLayout_teamdetial_new_exitteam).getVisibility());
		click(leaving, R.id.linearLayout_teamdetial_new_exitteam);
		confirmDialog();
		TestSupport.waitFor(leaving::isFinishing);
		synchronized (server.store) {
			// Only the captain's membership row is left.
			assertEquals(1, server.store.find("team_members", "team_id", teamId).size());
			// The captain and the friend are friends (the friends table).
			server.store.insert("friends", new JSONObject().put("user_guid", captain.getString("user_guid"))
					.put("friend_guid", friend.getString("user_guid")));
		}

		// The captain invites the friend from the member list.
		logIn(captain);
		// The login was switched back just before, so the invite screen started from the earlier
		// member screen acts as the captain.
		shadowOf(members).clickMenuItem(R.id.action_team_member_add);
		Intent inviteIntent = shadowOf(members).getNextStartedActivity();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, inviteIntent).setup().get();
		invite.onWindowFocusChanged(true);
		ListView candidates = (ListView) invite.findViewById(R.id.listview_invite_list);
		// Exactly one candidate is expected: the friend, the only row in friends for the captain,
		// since the player has left.
		TestSupport.waitFor(() -> candidates.getAdapter().getCount() == 1);
		// Clicking the row at position 0 selects the friend; the OK button then sends the
		// invitation.
		candidates.performItemClick(candidates.getAdapter().getView(0, null, candidates), 0, 0);
		click(invite, R.id.button_invite_list_ok);
		TestSupport.waitFor(invite::isFinishing);
		synchronized (server.store) {
			// The friend's message must carry code 202 and point at this team through
			// message_target_id.
			JSONObject message = server.store.first("messages", "to_user_guid", friend.getString("user_guid"));
			assertEquals("202", message.getString("message_code"));
			assertEquals(teamId, message.getString("message_target_id"));
		}
	}

	/** A team open to all: the page shows (its answer may come before the window has focus), a tap joins, and the member list opens for a member. */
	@Test
	public void directJoinOpensMembersAsAMember() throws Exception {
		JSONObject captain = TestSupport.loggedIn(app, "13822220051", "队长辛");
		JSONObject player = TestSupport.loggedIn(app, "13822220052", "球员壬");
		String teamId = createTeam(captain, "海燕队");
		synchronized (server.store) {
			// Clearing the check flag in the store after creation makes the tap below join at
			// once, with no application message.
			server.store.first("teams", "team_id", teamId).put("team_is_need2check", "0");
		}
		logIn(player);
		TeamDetailActivity screen = detail(teamId);
		// The main view must be visible straight after detail() returns, even though the answer
		// may arrive before focus.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_teamdetial_new_mainView).getVisibility());
		click(screen, R.id.linearLayout_teamdetial_join_team);
		// Joining is observed as the join row being hidden.
		TestSupport.waitFor(() -> screen.findViewById(R.id.linearLayout_teamdetial_join_team).getVisibility() == View.GONE);
		click(screen, R.id.linearLayout_teamdetial_new_teamember_background);
		// Once the player is a member, the member list intent carries is_member true.
		assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("is_member", false));
	}

	@Test
	public void editTeamNameIntroAndLogo() throws Exception {
		JSONObject captain = TestSupport.loggedIn(app, "13822220021", "队长戊");
		String teamId = createTeam(captain, "红星队");
		synchronized (server.store) {
			// Blanks the intro in the store so that the first save below meets an empty
			// introduction.
			server.store.first("teams", "team_id", teamId).put("team_intro", "");
		}
		TeamDetailActivity screen = detail(teamId);
		click(screen, R.id.linearLayout_teamdetial_new_teamdetial);
		Intent messageIntent = shadowOf(screen).getNextStartedActivity();
		TeamDetialMessageActivity message = Robolectric.buildActivity(TeamDetialMessageActivity.class, messageIntent).setup().get();
		assertEquals("红星队", text(message, R.id.textView_teamdetialmessage_new_name));
		shadowOf(message).clickMenuItem(R.id.actionbar_menu_modify);
		Intent modifyIntent = shadowOf(message).getNextStartedActivity();
		UpdateTeamDetailsActivity update = Robolectric.buildActivity(UpdateTeamDetailsActivity.class, modifyIntent).setup().get();

		click(update, R.id.linearLayout_update_teamdata_take);
		// The second argument of receiveResult is the result code. Robolectric supplies the
		// request code from the matching startActivityForResult call, so 109 here, and 5000 and 5
		// below, are result codes that the activity must accept.
		shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), 109, picked("star.png"));
		// The team was made without an introduction: the tap is refused before anything is sent,
		// and no loading overlay stays.
		click(update, R.id.linearLayout_update_teamdata_modify);
		// The overlay is a private field read by reflection, so renaming it breaks the test. It
		// must not be showing after the refused save.
		Field loading = UpdateTeamDetailsActivity.class.getDeclaredField("loadingGifDialog");
		loading.setAccessible(true);
		assertFalse(((PopupWindow) loading.get(update)).isShowing());

		click(update, R.id.linearLayout_update_teamdata_teamname_background);
		shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), 5000, new Intent().putExtra("name", "金星队"));
		click(update, R.id.relativeLayout_update_teamdata_introduction);
		shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), 5, new Intent().putExtra("intro", "每周三训练"));
		// The second save has a name, an intro and the logo picked earlier, and the screen
		// finishes once the backend answers.
		click(update, R.id.linearLayout_update_teamdata_modify);
		TestSupport.waitFor(update::isFinishing);

		// The details page got the broadcast and shows the new name; the message page the result.
		TestSupport.waitFor(() -> text(screen, R.id.textview_teamdetial_new_teamname).equals("金星队"));
		// The message screen has no real result chain here. The update screen's recorded result
		// code and intent are delivered to it by hand against modifyIntent.
		shadowOf(message).receiveResult(modifyIntent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertEquals("金星队", text(message, R.id.textView_teamdetialmessage_new_name));
		assertEquals("每周三训练", text(message, R.id.textView_teamdetialmessage_new_introduction));
		// The logo upload is polled separately: a row in uploads with this team as target_id and
		// target "team" must appear, possibly after the screen has finished.
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				for (JSONObject row : server.store.find("uploads", "target_id", teamId)) {
					if ("team".equals(row.optString("target"))) {
						return true;
					}
				}
				return false;
			}
		});
		synchronized (server.store) {
			JSONObject team = server.store.first("teams", "team_id", teamId);
			assertEquals("金星队", team.getString("team_name"));
			assertEquals("每周三训练", team.getString("team_intro"));
		}
	}

	@Test
	public void deleteTeamAfterConfirmLeavesTheList() throws Exception {
		JSONObject captain = TestSupport.loggedIn(app, "13822220031", "队长己");
		String teamId = createTeam(captain, "白鸽队");
		// Built after the team exists, so the first load already holds the one team.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		click(contacts, R.id.linearLayout_contactsactivity_team);
		ListView list = teamList(contacts);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking row 0 must start the detail screen for this team; that intent is then used to
		// build the screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(contacts).getNextStartedActivity();
		assertEquals(teamId, open.getStringExtra("team_id"));
		TeamDetailActivity screen = Robolectric.buildActivity(TeamDetailActivity.class, open).setup().get();
		// For the captain the exit row reads 解散小组 (dissolve group) instead of leave. Because
		// detail() is not used here, this wait also shows that the data has arrived.
		TestSupport.waitFor(() -> text(screen, R.id.textView_teamdetial_new_exitteam).equals("解散小组"));
		click(screen, R.id.linearLayout_teamdetial_new_exitteam);
		confirmDialog();
		TestSupport.waitFor(screen::isFinishing);
		// The contacts list empties after deletion without being rebuilt.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		synchronized (server.store) {
			// Both the team row and every membership row of the team are gone.
			assertNull(server.store.first("teams", "team_id", teamId));
			assertTrue(server.store.find("team_members", "team_id", teamId).isEmpty());
		}
	}

	@Test
	public void teamCalendarMarksDaysAndMovesMonths() throws Exception {
		JSONObject captain = TestSupport.loggedIn(app, "13822220041", "队长庚");
		String teamId = createTeam(captain, "猎豹队");
		Calendar today = Calendar.getInstance();
		Calendar nextMonth = Calendar.getInstance();
		// Moves to day 1, then one month ahead, then to the 3rd; for example, from 31 January this
		// gives 3 February.
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.add(Calendar.MONTH, 1);
		nextMonth.set(Calendar.DAY_OF_MONTH, 3);
		// Same pattern as the stored activity_start_time values, so the schedule can parse them.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		synchronized (server.store) {
			// Activities of the team, as the activity areas store them.
			server.store.insert("activities", new JSONObject().put("activity_id", "cal-1").put("activity_name", "友谊赛")
					.put("activity_start_time", format.format(today.getTime())).put("team_id", teamId));
			server.store.insert("activities", new JSONObject().put("activity_id", "cal-2").put("activity_name", "联赛")
					.put("activity_start_time", format.format(nextMonth.getTime())).put("pk_target_team_id", teamId));
		}
		TeamScheduleActivity screen = Robolectric.buildActivity(TeamScheduleActivity.class,
				new Intent(app, TeamScheduleActivity.class).putExtra("team_id", teamId).putExtra("is_member", true)
						.putExtra("is_leader", true)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_team_chedule_datalist);
		// The grid is looked up inside the list, because the month header with its arrows, title
		// and day grid sits in the list's header views.
		GridView grid = (GridView) list.findViewById(R.id.gridView_team_chedule_datelist);
		int day = today.get(Calendar.DAY_OF_MONTH);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3); // two headers and today's activity
		// The cell index is day minus one, because the grid holds one cell per day with no weekday
		// padding, as the count check below shows; the 15th is at index 14.
		TestSupport.waitFor(() -> grid.getAdapter().getView(day - 1, null, grid)
				.findViewById(R.id.imageView_clander_item_schedulelabel02).getVisibility() == View.VISIBLE);
		assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());

		list.findViewById(R.id.imageView_team_chedule_next).performClick();
		// The title is the two-digit month, two spaces, then the year; month 3 gives "03" followed
		// by two spaces and the year.
		String title = String.format("%02d  %d", nextMonth.get(Calendar.MONTH) + 1, nextMonth.get(Calendar.YEAR));
		assertEquals(title, ((TextView) list.findViewById(R.id.textView_team_chedule_date)).getText().toString());
		assertEquals(nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		Calendar first = (Calendar) nextMonth.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		View firstCell = grid.getAdapter().getView(0, null, grid);
		// Calendar numbers Sunday as 1, so subtracting 1 indexes weeks from Sunday. The first cell
		// shows the weekday of the 1st.
		assertEquals(weeks[first.get(Calendar.DAY_OF_WEEK) - 1],
				((TextView) firstCell.findViewById(R.id.textView_clander_item_week)).getText().toString());
		TestSupport.waitFor(() -> grid.getAdapter().getView(2, null, grid)
				.findViewById(R.id.imageView_clander_item_schedulelabel02).getVisibility() == View.VISIBLE);
		// Day 3 is index 2. Clicking it filters the list to that day, leaving two headers plus
		// cal-2 at position 2.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("cal-2", ((com.action.hzzq.model.MineActivityInfo) list.getAdapter().getItem(2)).getActivity_id());

		// Two taps back go from next month to last month; previous is computed the same way, going
		// to day 1 before stepping a month back.
		list.findViewById(R.id.imageView_team_chedule_last).performClick();
		list.findViewById(R.id.imageView_team_chedule_last).performClick();
		Calendar previous = Calendar.getInstance();
		previous.set(Calendar.DAY_OF_MONTH, 1);
		previous.add(Calendar.MONTH, -1);
		assertEquals(String.format("%02d  %d", previous.get(Calendar.MONTH) + 1, previous.get(Calendar.YEAR)),
				((TextView) list.findViewById(R.id.textView_team_chedule_date)).getText().toString());
		assertEquals(previous.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());

		// this month of last year lists nothing of this year's
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Eleven more taps from last month reach this month one year ago: -1 - 11 = -12.
		for (int i = 0; i < 11; i++) {
			list.findViewById(R.id.imageView_team_chedule_last).performClick();
		}
		assertEquals(String.format("%02d  %d", today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR) - 1),
				((TextView) list.findViewById(R.id.textView_team_chedule_date)).getText().toString());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// After the load settles, only the two header rows remain and no activity rows.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void calendarRulesLeapYearsAndMonthLayout() {
		SpecialCalendar calendar = new SpecialCalendar();
		// Gregorian rules: 2000, divisible by 400, is a leap year, while 1900, divisible by 100
		// but not by 400, is not.
		assertTrue(calendar.isLeapYear(2000));
		assertTrue(calendar.isLeapYear(2024));
		assertFalse(calendar.isLeapYear(1900));
		assertFalse(calendar.isLeapYear(2023));
		// Months are 1-based here (2 is February, 11 is November with 30 days), and 0 is treated
		// as the December before January, giving 31.
		assertEquals(29, calendar.getDaysOfMonth(true, 2));
		assertEquals(28, calendar.getDaysOfMonth(false, 2));
		assertEquals(30, calendar.getDaysOfMonth(false, 11));
		assertEquals(31, calendar.getDaysOfMonth(false, 0)); // December before January
		// getWeekdayOfMonth numbers weekdays from 0 for Sunday, so a Wednesday gives 3.
		assertEquals(0, calendar.getWeekdayOfMonth(2024, 9)); // 2024-09-01 was a Sunday
		assertEquals(3, calendar.getWeekdayOfMonth(2025, 1)); // 2025-01-01 was a Wednesday
	}
}
