/*
 * Robolectric tests of match schedules and scores for a team activity, plus direct checks of the
 * pairing helpers SingleRoundRobinMatch and SingleKnockoutMatch. activityWithTeams seeds an
 * organiser, a team activity and its entered teams in the backend store, and schedule seeds a
 * stored group of round 1 matches. The tests then drive the group list, schedule editor and score
 * screens, whose adapters, popups and lists sit in private fields reached through
 * ReflectionHelpers. Stored matches are read back from the matches table and compared with what
 * the group list, agenda and match pages show.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.ActionDetailsPagerAdapter;
import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.ActionManagementActivity;
import com.action.hzzq.sporter.EditScheduleDetailsActivity;
import com.action.hzzq.sporter.EditScoreScheduleDetailsActivity;
import com.action.hzzq.sporter.MatchDetailsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectScheduleGroupActivity;
import com.action.hzzq.sporter.SelectScheduleGroupEditScoreActivity;
import com.action.hzzq.sporter.SetupScheduleActivity;
import com.action.hzzq.sporter.SetupScheduleDetailsActivity;
import com.action.hzzq.teamgroup.SingleKnockoutMatch;
import com.action.hzzq.sporter.view.NoScrollViewPager;
import com.action.hzzq.teamgroup.SingleRoundRobinMatch;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer;

/** Schedules and scores. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private Application app;
	/**
	 * Its store is read or written only inside synchronized (server.store).
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** An organiser's team activity with the given number of entered teams; returns the extras the manage screen passes on. */
	private Bundle activityWithTeams(String phone, int teams) throws Exception {
		// substring(9) keeps the last two digits of an 11-digit phone for the nickname.
		JSONObject user = TestSupport.loggedIn(app, phone, "组织者" + phone.substring(9));
		String guid = user.getString("user_guid");
		Bundle data = new Bundle();
		synchronized (server.store) {
			JSONObject activity = server.store.insert("activities", new JSONObject().put("user_guid", guid)
					.put("activity_name", "篮球赛" + phone).put("match_type", "2").put("activity_type", "2").put("sport_name", "篮球"));
			// activity_id is the store's generated id, a dash and the phone, so it differs per
			// test; schedule() recovers the phone from the text after the first dash.
			activity.put("activity_id", activity.getString("id") + "-" + phone);
			for (int i = 1; i <= teams; i++) {
				// Team i gets id t<phone>-<i> and name 队i, so schedule() can rebuild the same ids
				// from 1-based numbers.
				String teamId = "t" + phone + "-" + i;
				server.store.insert("teams", new JSONObject().put("team_id", teamId).put("team_name", "队" + i)
						.put("team_logo", "").put("team_city", "杭州").put("user_guid", guid));
				// member_id equals the team id, so the team itself is the entrant.
				server.store.insert("activity_members", new JSONObject().put("activity_id", activity.getString("activity_id"))
						.put("user_guid", guid).put("team_id", teamId).put("member_id", teamId));
			}
			data.putString("activity_id", activity.getString("activity_id"));
		}
		data.putString("activity_name", "篮球赛" + phone);
		data.putString("activity_logo", "");
		data.putString("creator_logo", "");
		data.putString("match_type", "2");
		data.putBoolean("is_leader", true);
		return data;
	}

	private List<JSONObject> matches(String activityId) {
		synchronized (server.store) {
			return server.store.find("matches", "activity_id", activityId);
		}
	}

	/** Fills one row of the schedule editor through its popups: home/away (entrant indexes), time, address. */
	private void fillMatch(Activity activity, int row, int home, int away, String address) {
		// The editor's adapter sits in the activity's private adapter field; getView with a null
		// convertView builds a fresh row for that position whose clicks open popups the adapter
		// owns.
		Object adapter = ReflectionHelpers.getField(activity, "adapter");
		ListView list = (ListView) activity.findViewById(R.id.listview_schedule_agenda_list);
		View view = ((android.widget.BaseAdapter) adapter).getView(row, null, list);
		// One grid field serves both the home and away popups, so it takes both clicks; positions
		// are 0-based entrant indexes.
		GridView grid = ReflectionHelpers.getField(adapter, "gridView_selectteam_schedule_list");
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_home).performClick();
		grid.performItemClick(null, home, home);
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_away).performClick();
		grid.performItemClick(null, away, away);
		// The time popup is confirmed at its starting value, so the stored time is the picker's
		// default.
		view.findViewById(R.id.button_scheduleaddgroup_item_time).performClick();
		((Button) ReflectionHelpers.getField(adapter, "button_select_schedule_ok")).performClick();
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_address).performClick();
		((EditText) ReflectionHelpers.getField(adapter, "editText_selectaddress_schedule_content")).setText(address);
		((Button) ReflectionHelpers.getField(adapter, "button_selectaddress_schedule_ok")).performClick();
	}

	private SetupScheduleDetailsActivity newGroup(Bundle data, String name) throws Exception {
		// Runs group setup with the given name, waits for it to start the details editor, builds
		// that, and waits until its entrant list has loaded, since the team popups are empty
		// before.
		SetupScheduleActivity setup = Robolectric.buildActivity(SetupScheduleActivity.class,
				new Intent(app, SetupScheduleActivity.class).putExtras(data)).setup().get();
		((EditText) setup.findViewById(R.id.editText_setup_schedule_setup_name)).setText(name);
		setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		// peek leaves the intent queued so getNextStartedActivity can take it next.
		TestSupport.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertEquals(SetupScheduleDetailsActivity.class.getName(), next.getComponent().getClassName());
		final SetupScheduleDetailsActivity details = Robolectric.buildActivity(SetupScheduleDetailsActivity.class, next).setup().get();
		final List<ParticipantsInfo> members = ReflectionHelpers.getField(ReflectionHelpers.getField(details, "adapter"), "memberList");
		TestSupport.waitFor(() -> members.size() > 0);
		return details;
	}

	/** 4 teams round robin: the pairings SingleRoundRobinMatch computes are entered and stored, 6 matches in 3 rounds; the open group list shows them. */
	@Test
	public void roundRobinScheduleIsStoredAndListed() throws Exception {
		Bundle data = activityWithTeams("13800000801", 4);
		SelectScheduleGroupActivity groups = Robolectric.buildActivity(SelectScheduleGroupActivity.class,
				new Intent(app, SelectScheduleGroupActivity.class).putExtras(data)).setup().windowFocusChanged(true).get();
		final ArrayList<MatchGroupInfo> list = ReflectionHelpers.getField(groups, "list");
		// The layout turns visible when loading ends; the list starts empty.
		TestSupport.waitFor(() -> groups.findViewById(R.id.linearLayout_selectgrounpschedule_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, list.size());
		SetupScheduleDetailsActivity details = newGroup(data, "A组");
		// Teams are the indexes 0 to 3, so each pairing's home and away are entrant positions
		// fillMatch can click; 4 teams give 3 rounds of 2 matches.
		List<Object> teams = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			teams.add(i);
		}
		List<List<Map<String, Object>>> rounds = new SingleRoundRobinMatch(teams).getRoundRobinLoopMatch();
		for (int r = 0; r < rounds.size(); r++) {
			// The next control opens a new round before its matches are added; the first round is
			// already open.
			if (r > 0) {
				details.findViewById(R.id.linearLayout_schedule_agenda_next).performClick();
			}
			for (int m = 0; m < rounds.get(r).size(); m++) {
				// Each add creates an empty row at index m, filled next.
				details.findViewById(R.id.imageView_add_schedule_icon).performClick();
				fillMatch(details, m, (Integer) rounds.get(r).get(m).get("home"), (Integer) rounds.get(r).get(m).get("away"), "体育馆" + r);
			}
		}
		details.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		TestSupport.waitFor(() -> details.isFinishing());

		// 4 teams meet in 4*3/2 = 6 matches.
		List<JSONObject> stored = matches(data.getString("activity_id"));
		assertEquals(6, stored.size());
		Set<String> pairs = new HashSet<String>();
		Set<String> roundNumbers = new HashSet<String>();
		for (JSONObject match : stored) {
			String a = match.getString("match_home_name"), b = match.getString("match_away_name");
			// Names are joined in sorted order, so a home/away swap counts as the same pair; 6
			// distinct pairs means none repeats.
			pairs.add(a.compareTo(b) < 0 ? a + b : b + a);
			roundNumbers.add(match.getString("round"));
		}
		assertEquals(6, pairs.size());
		assertEquals(3, roundNumbers.size());

		// The group list screen is still alive and reloads once the editor finishes.
		TestSupport.waitFor(() -> list.size() == 1);
		assertEquals("A组", list.get(0).getGroup_name());
		assertEquals(3, list.get(0).getRound_data().size());
		// Index 2 is the third round, which holds 2 matches.
		assertEquals(2, list.get(0).getRound_data().get(2).getList().size());
	}

	/** A group of round 1 matches between the given entrant numbers (1-based), as a set-up schedule stores it; returns the group id. */
	private String schedule(Bundle data, int... pairs) throws Exception {
		String id = data.getString("activity_id");
		// Recovers the phone that activityWithTeams appended after the dash.
		String phone = id.substring(id.indexOf('-') + 1);
		synchronized (server.store) {
			JSONObject group = server.store.insert("match_groups", new JSONObject().put("activity_id", id).put("group_name", "A组"));
			// Numbers are read two at a time, so 1, 2, 3, 4 gives 队1 v 队2 and 队3 v 队4; the count
			// must be even.
			for (int i = 0; i < pairs.length; i += 2) {
				server.store.insert("matches", new JSONObject().put("group_id", group.getString("id")).put("activity_id", id)
						.put("round", "1").put("match_home_guid", "t" + phone + "-" + pairs[i]).put("match_home_name", "队" + pairs[i])
						.put("match_home_logo", "").put("match_away_guid", "t" + phone + "-" + pairs[i + 1])
						.put("match_away_name", "队" + pairs[i + 1]).put("match_away_logo", "")
						.put("match_time", "2030-05-01 09:00").put("match_address", "一号场"));
			}
			return group.getString("id");
		}
	}

	/** The group list the manage screen's schedule entry opens, once loaded. */
	private SelectScheduleGroupActivity groups(ActionManagementActivity manage, int count) throws Exception {
		// Opens the group list from the manage screen's schedule entry, then waits for the loaded
		// layout and for list to reach count, 0 when no group is stored.
		manage.findViewById(R.id.linearlayout_managment_action_schedule).performClick();
		final SelectScheduleGroupActivity groups = Robolectric.buildActivity(SelectScheduleGroupActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		final ArrayList<MatchGroupInfo> list = ReflectionHelpers.getField(groups, "list");
		TestSupport.waitFor(() -> groups.findViewById(R.id.linearLayout_selectgrounpschedule_layout).getVisibility() == View.VISIBLE
				&& list.size() == count);
		return groups;
	}

	/** From the manage screen, a match's time, place and away team are changed and another match deleted; the list shows it. */
	@Test
	public void editScheduleChangesAndDeletesMatches() throws Exception {
		Bundle data = activityWithTeams("13800000802", 4);
		String groupId = schedule(data, 1, 2, 3, 4);
		SelectScheduleGroupActivity groups = groups(ManageTest.manage(app, data.getString("activity_id")), 1);
		((ListView) groups.findViewById(R.id.listView_selectgrounpschedule_list)).performItemClick(null, 1, 1);
		final EditScheduleDetailsActivity edit = Robolectric.buildActivity(EditScheduleDetailsActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		final List<ParticipantsInfo> members = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "adapter"), "memberList");
		// The team popups need the 4 entrants loaded before fillMatch can pick them.
		TestSupport.waitFor(() -> members.size() == 4);
		// round_list holds the editor's rows, here the 2 stored matches.
		final List<?> shown = ReflectionHelpers.getField(edit, "round_list");
		assertEquals(2, shown.size());

		// 删除第二场（已保存的比赛经服务器删除）
		ListView list = (ListView) edit.findViewById(R.id.listview_schedule_agenda_list);
		((android.widget.BaseAdapter) ReflectionHelpers.getField(edit, "adapter")).getView(1, null, list)
				.findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete).performClick();
		// The positive button confirms the delete; the row goes once the server answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shown.size() == 1);
		// Row 0 gets home index 0 (队1), away index 2 (队3), a new time and the place 二号场.
		fillMatch(edit, 0, 0, 2, "二号场");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		TestSupport.waitFor(() -> edit.isFinishing());

		List<JSONObject> stored = matches(data.getString("activity_id"));
		assertEquals(1, stored.size());
		assertEquals("队3", stored.get(0).getString("match_away_name"));
		assertEquals("二号场", stored.get(0).getString("match_address"));
		// The time chosen in the popup differs from the one schedule() stored.
		assertFalse(stored.get(0).getString("match_time").equals("2030-05-01 09:00"));
		final ArrayList<MatchGroupInfo> listed = ReflectionHelpers.getField(groups, "list");
		// The group list reloads after the editor finishes; its first round then holds one match.
		TestSupport.waitFor(() -> listed.get(0).getRound_data().get(0).getList().size() == 1);
		assertEquals(groupId, listed.get(0).getGroup_id());
		assertEquals("二号场", listed.get(0).getRound_data().get(0).getList().get(0).getMatch_address());
		assertEquals("队3", listed.get(0).getRound_data().get(0).getList().get(0).getMatch_away_name());
	}

	/** Two stored matches deleted one after the other, the second confirmed before the first answer: both go. */
	@Test
	public void twoMatchesDeletedQuickly() throws Exception {
		Bundle data = activityWithTeams("13800000806", 4);
		schedule(data, 1, 2, 3, 4);
		SelectScheduleGroupActivity groups = groups(ManageTest.manage(app, data.getString("activity_id")), 1);
		((ListView) groups.findViewById(R.id.listView_selectgrounpschedule_list)).performItemClick(null, 1, 1);
		EditScheduleDetailsActivity edit = Robolectric.buildActivity(EditScheduleDetailsActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		final List<?> shown = ReflectionHelpers.getField(edit, "round_list");
		android.widget.BaseAdapter adapter = ReflectionHelpers.getField(edit, "adapter");
		ListView list = (ListView) edit.findViewById(R.id.listview_schedule_agenda_list);
		// Each row is taken and confirmed without waiting, so the second delete goes out while the
		// first may still be pending.
		for (int i = 0; i < 2; i++) {
			adapter.getView(i, null, list).findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The test passes only if both removals land, on screen and in the store.
		TestSupport.waitFor(() -> shown.isEmpty());
		assertTrue(matches(data.getString("activity_id")).isEmpty());
	}

	/** From the manage screen, a match's score is recorded (an empty one is caught); the agenda and the match's page show it. */
	@Test
	public void scoresShowInAgendaAndMatchDetails() throws Exception {
		Bundle data = activityWithTeams("13800000803", 2);
		schedule(data, 1, 2);
		ActionManagementActivity manage = ManageTest.manage(app, data.getString("activity_id"));
		// The score entry opens the group list made for score editing.
		manage.findViewById(R.id.linearlayout_managment_action_score).performClick();
		final SelectScheduleGroupEditScoreActivity groups = Robolectric.buildActivity(SelectScheduleGroupEditScoreActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		final ArrayList<MatchGroupInfo> list = ReflectionHelpers.getField(groups, "list");
		TestSupport.waitFor(() -> list.size() == 1);
		((ListView) groups.findViewById(R.id.listView_selectgrounpschedule_list)).performItemClick(null, 0, 0);
		EditScoreScheduleDetailsActivity score = Robolectric.buildActivity(EditScoreScheduleDetailsActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		((ListView) score.findViewById(R.id.listview_schedule_agenda_list)).performItemClick(null, 1, 1);
		Button ok = ReflectionHelpers.getField(score, "button_select_score_ok");
		ok.performClick();
		// Confirming with empty scores only shows a toast.
		assertEquals("比分填写完整！", ShadowToast.getTextOfLatestToast());
		((EditText) ReflectionHelpers.getField(score, "editText_select_score_home")).setText("2");
		((EditText) ReflectionHelpers.getField(score, "editText_select_score_away")).setText("3");
		ok.performClick();
		final String activityId = data.getString("activity_id");
		// winner_guid is filled once the score is saved; 2:3 makes the away team 队2, with id
		// ending -2, the winner.
		TestSupport.waitFor(() -> !matches(activityId).get(0).optString("winner_guid").isEmpty());
		assertEquals("t13800000803-2", matches(activityId).get(0).getString("winner_guid"));

		// 活动详情的赛程页
		ActionDetailsActivity details = ManageTest.details(new Intent(app, ActionDetailsActivity.class).putExtra("activity_id", activityId));
		details.findViewById(R.id.button_actdet_page_agenda).performClick();
		final NoScrollViewPager pager = (NoScrollViewPager) details.findViewById(R.id.viewPager_actdet_pager);
		final View[] agenda = new View[1];
		// The agenda is pager item 1; its fragment's view exists only once the pager creates it,
		// so the view is stored inside the wait as soon as it is non-null.
		TestSupport.waitFor(() -> (agenda[0] = ((ActionDetailsPagerAdapter) pager.getAdapter()).getItem(1).getView()) != null);
		final XListView rounds = (XListView) agenda[0].findViewById(R.id.listview_actionpager_agenda_fragment_list);
		// The list wraps its adapter with header and footer views, so it waits for a data row
		// beyond them; the first data row sits at getHeaderViewsCount().
		TestSupport.waitFor(() -> rounds.getAdapter() != null && rounds.getAdapter().getCount() > rounds.getHeaderViewsCount() + rounds.getFooterViewsCount());
		View row = rounds.getAdapter().getView(rounds.getHeaderViewsCount(), null, rounds);
		assertEquals("2", ((TextView) row.findViewById(R.id.textView_schedulegroup_item_home_score)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.textView_schedulegroup_item_away_score)).getText().toString());
		rounds.performItemClick(null, 1, 0);
		MatchDetailsActivity match = Robolectric.buildActivity(MatchDetailsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// The match page loads a URL with the score in it; once decoded it reads 队1 2 : 3 队2.
		String url = shadowOf((WebView) match.findViewById(R.id.webview_activity_information_layout)).getLastLoadedUrl();
		assertTrue(URLDecoder.decode(url, "UTF-8").contains("队1 2 : 3 队2"));
	}

	/** A group without a name, and a match without teams, are caught by the screens' own checks; nothing is stored. */
	@Test
	public void missingNameOrTeamsAreCaught() throws Exception {
		Bundle data = activityWithTeams("13800000804", 2);
		SelectScheduleGroupActivity groups = groups(ManageTest.manage(app, data.getString("activity_id")), 0);
		// In an empty group list this item starts group setup.
		groups.findViewById(R.id.linearLayout_schedulegroup_list_item).performClick();
		final SetupScheduleActivity setup = Robolectric.buildActivity(SetupScheduleActivity.class, shadowOf(groups).getNextStartedActivity())
				.setup().get();
		setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		assertEquals("小组名称不能为空！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_error_tip_msg)).getText().toString());
		// A missing name shows a toast and starts no screen.
		assertNull(shadowOf(setup).getNextStartedActivity());

		((EditText) setup.findViewById(R.id.editText_setup_schedule_setup_name)).setText("B组");
		setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		TestSupport.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		SetupScheduleDetailsActivity details = Robolectric.buildActivity(SetupScheduleDetailsActivity.class,
				shadowOf(setup).getNextStartedActivity()).setup().get();
		// The first add creates row 0, filled below with time and place only.
		details.findViewById(R.id.imageView_add_schedule_icon).performClick();
		// 只填时间和地点，不选队伍
		Object adapter = ReflectionHelpers.getField(details, "adapter");
		View row = ((android.widget.BaseAdapter) adapter).getView(0, null, (ListView) details.findViewById(R.id.listview_schedule_agenda_list));
		row.findViewById(R.id.button_scheduleaddgroup_item_time).performClick();
		((Button) ReflectionHelpers.getField(adapter, "button_select_schedule_ok")).performClick();
		row.findViewById(R.id.linearLayout_scheduleaddgroup_item_address).performClick();
		((EditText) ReflectionHelpers.getField(adapter, "editText_selectaddress_schedule_content")).setText("三号场");
		((Button) ReflectionHelpers.getField(adapter, "button_selectaddress_schedule_ok")).performClick();

		details.findViewById(R.id.imageView_add_schedule_icon).performClick();
		// A second add is refused while row 0 lacks teams.
		assertEquals("比赛资料填写不完整，无法新增比赛", ShadowToast.getTextOfLatestToast());
		details.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		// Saving is refused too, so the editor stays open and nothing is stored.
		assertEquals("比赛资料填写不完整，请填写完整", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());
		assertTrue(matches(data.getString("activity_id")).isEmpty());
	}

	/** Pairing rules: round robin (even and odd counts) and knock-out. */
	@Test
	public void pairingRules() throws Exception {
		// 4 and 5 cover the even and odd counts.
		for (int n : new int[] { 4, 5 }) {
			List<Object> teams = new ArrayList<Object>();
			for (int i = 0; i < n; i++) {
				teams.add("T" + i);
			}
			SingleRoundRobinMatch robin = new SingleRoundRobinMatch(teams);
			List<List<Map<String, Object>>> rounds = robin.getRoundRobinLoopMatch();
			// Odd counts give one team a bye each round: 4 teams play 3 rounds, 5 teams 5 rounds.
			assertEquals(n % 2 == 0 ? n - 1 : n, rounds.size());
			Set<String> pairs = new HashSet<String>();
			for (List<Map<String, Object>> round : rounds) {
				Set<Object> playing = new HashSet<Object>();
				int byes = 0;
				for (Map<String, Object> match : round) {
					// A bye is a match with a null side; it is counted and skipped.
					if (match.get("home") == null || match.get("away") == null) {
						byes++;
						continue;
					}
					// Set.add returns false for a team already playing, so no team plays twice in
					// a round; the away side is not added once the home side repeats.
					assertTrue(playing.add(match.get("home")) && playing.add(match.get("away")));
					String a = (String) match.get("home"), b = (String) match.get("away");
					pairs.add(a.compareTo(b) < 0 ? a + b : b + a);
				}
				// n % 2 byes per round: none for 4 teams, one for 5.
				assertEquals(n % 2, byes);
			}
			// Every pair meets once: 6 pairs for 4 teams, 10 for 5, and getRoundRobinMatchCount
			// gives the same.
			assertEquals(n * (n - 1) / 2, pairs.size());
			assertEquals(n * (n - 1) / 2, robin.getRoundRobinMatchCount());
		}
		List<Object> four = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			four.add("T" + i);
		}
		SingleKnockoutMatch knockout = new SingleKnockoutMatch(four);
		// Four teams give 2 first-round matches, the second with T2 as teamone, and 3 matches in
		// total.
		assertEquals(2, knockout.getSingleKnockoutMatch().size());
		assertEquals("T2", knockout.getSingleKnockoutMatch().get(1).get("teamone"));
		assertEquals(3, knockout.getMatchCount());
		four.add("T4");
		try {
			new SingleKnockoutMatch(four);
			// AssertionError is an Error, not an Exception, so the catch below does not swallow it
			// if 5 teams are accepted.
			throw new AssertionError("5 teams knock-out accepted");
		} catch (Exception e) {
			assertEquals("TeamList's size can not be odd number.", e.getMessage());
		}
	}
}
