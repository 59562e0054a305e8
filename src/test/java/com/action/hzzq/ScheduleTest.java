package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.sporter.EditScheduleDetailsActivity;
import com.action.hzzq.sporter.EditScoreScheduleDetailsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectScheduleGroupActivity;
import com.action.hzzq.sporter.SelectScheduleGroupEditScoreActivity;
import com.action.hzzq.sporter.SetupScheduleActivity;
import com.action.hzzq.sporter.SetupScheduleDetailsActivity;
import com.action.hzzq.teamgroup.SingleKnockoutMatch;
import com.action.hzzq.teamgroup.SingleRoundRobinMatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer;

/** Issue 8: schedules and scores. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** An organiser's team activity with the given number of entered teams; returns the extras the manage screen passes on. */
	private Bundle activityWithTeams(String phone, int teams) throws Exception {
		JSONObject user = TestSupport.loggedIn(app, phone, "组织者" + phone.substring(9));
		String guid = user.getString("user_guid");
		Bundle data = new Bundle();
		synchronized (server.store) {
			JSONObject activity = server.store.insert("activities", new JSONObject().put("user_guid", guid)
					.put("activity_name", "篮球赛" + phone).put("match_type", "2").put("activity_type", "2").put("sport_name", "篮球"));
			activity.put("activity_id", activity.getString("id") + "-" + phone);
			for (int i = 1; i <= teams; i++) {
				String teamId = "t" + phone + "-" + i;
				server.store.insert("teams", new JSONObject().put("team_id", teamId).put("team_name", "队" + i)
						.put("team_logo", "").put("team_city", "杭州").put("user_guid", guid));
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
		Object adapter = ReflectionHelpers.getField(activity, "adapter");
		ListView list = (ListView) activity.findViewById(R.id.listview_schedule_agenda_list);
		View view = ((android.widget.BaseAdapter) adapter).getView(row, null, list);
		GridView grid = ReflectionHelpers.getField(adapter, "gridView_selectteam_schedule_list");
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_home).performClick();
		grid.performItemClick(null, home, home);
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_away).performClick();
		grid.performItemClick(null, away, away);
		view.findViewById(R.id.button_scheduleaddgroup_item_time).performClick();
		((Button) ReflectionHelpers.getField(adapter, "button_select_schedule_ok")).performClick();
		view.findViewById(R.id.linearLayout_scheduleaddgroup_item_address).performClick();
		((EditText) ReflectionHelpers.getField(adapter, "editText_selectaddress_schedule_content")).setText(address);
		((Button) ReflectionHelpers.getField(adapter, "button_selectaddress_schedule_ok")).performClick();
	}

	private SetupScheduleDetailsActivity newGroup(Bundle data, String name) throws Exception {
		SetupScheduleActivity setup = Robolectric.buildActivity(SetupScheduleActivity.class,
				new Intent(app, SetupScheduleActivity.class).putExtras(data)).setup().get();
		((EditText) setup.findViewById(R.id.editText_setup_schedule_setup_name)).setText(name);
		setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		TestSupport.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertEquals(SetupScheduleDetailsActivity.class.getName(), next.getComponent().getClassName());
		final SetupScheduleDetailsActivity details = Robolectric.buildActivity(SetupScheduleDetailsActivity.class, next).setup().get();
		final List<ParticipantsInfo> members = ReflectionHelpers.getField(ReflectionHelpers.getField(details, "adapter"), "memberList");
		TestSupport.waitFor(() -> members.size() > 0);
		return details;
	}

	/** Job 1: 4 teams round robin: the pairings SingleRoundRobinMatch computes are entered and stored, 6 matches in 3 rounds. */
	@Test
	public void roundRobinScheduleIsStoredAndListed() throws Exception {
		Bundle data = activityWithTeams("13800000801", 4);
		SetupScheduleDetailsActivity details = newGroup(data, "A组");
		List<Object> teams = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			teams.add(i);
		}
		List<List<Map<String, Object>>> rounds = new SingleRoundRobinMatch(teams).getRoundRobinLoopMatch();
		for (int r = 0; r < rounds.size(); r++) {
			if (r > 0) {
				details.findViewById(R.id.linearLayout_schedule_agenda_next).performClick();
			}
			for (int m = 0; m < rounds.get(r).size(); m++) {
				details.findViewById(R.id.imageView_add_schedule_icon).performClick();
				fillMatch(details, m, (Integer) rounds.get(r).get(m).get("home"), (Integer) rounds.get(r).get(m).get("away"), "体育馆" + r);
			}
		}
		details.onOptionsItemSelected(new RoboMenuItem(R.id.action_activity_next));
		TestSupport.waitFor(() -> details.isFinishing());

		List<JSONObject> stored = matches(data.getString("activity_id"));
		assertEquals(6, stored.size());
		Set<String> pairs = new HashSet<String>();
		Set<String> roundNumbers = new HashSet<String>();
		for (JSONObject match : stored) {
			String a = match.getString("match_home_name"), b = match.getString("match_away_name");
			pairs.add(a.compareTo(b) < 0 ? a + b : b + a);
			roundNumbers.add(match.getString("round"));
		}
		assertEquals(6, pairs.size());
		assertEquals(3, roundNumbers.size());

		SelectScheduleGroupActivity groups = Robolectric.buildActivity(SelectScheduleGroupActivity.class,
				new Intent(app, SelectScheduleGroupActivity.class).putExtras(data)).setup().get();
		groups.onWindowFocusChanged(true);
		final ArrayList<MatchGroupInfo> list = ReflectionHelpers.getField(groups, "list");
		TestSupport.waitFor(() -> list.size() == 1);
		assertEquals("A组", list.get(0).getGroup_name());
		assertEquals(3, list.get(0).getRound_data().size());
		assertEquals(2, list.get(0).getRound_data().get(2).getList().size());
	}

	/** Pairing rules: round robin (even and odd counts) and knock-out. */
	@Test
	public void pairingRules() throws Exception {
		for (int n : new int[] { 4, 5 }) {
			List<Object> teams = new ArrayList<Object>();
			for (int i = 0; i < n; i++) {
				teams.add("T" + i);
			}
			SingleRoundRobinMatch robin = new SingleRoundRobinMatch(teams);
			List<List<Map<String, Object>>> rounds = robin.getRoundRobinLoopMatch();
			assertEquals(n % 2 == 0 ? n - 1 : n, rounds.size());
			Set<String> pairs = new HashSet<String>();
			for (List<Map<String, Object>> round : rounds) {
				Set<Object> playing = new HashSet<Object>();
				int byes = 0;
				for (Map<String, Object> match : round) {
					if (match.get("home") == null || match.get("away") == null) {
						byes++;
						continue;
					}
					assertTrue(playing.add(match.get("home")) && playing.add(match.get("away")));
					String a = (String) match.get("home"), b = (String) match.get("away");
					pairs.add(a.compareTo(b) < 0 ? a + b : b + a);
				}
				assertEquals(n % 2, byes);
			}
			assertEquals(n * (n - 1) / 2, pairs.size());
			assertEquals(n * (n - 1) / 2, robin.getRoundRobinMatchCount());
		}
		List<Object> four = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			four.add("T" + i);
		}
		SingleKnockoutMatch knockout = new SingleKnockoutMatch(four);
		assertEquals(2, knockout.getSingleKnockoutMatch().size());
		assertEquals("T2", knockout.getSingleKnockoutMatch().get(1).get("teamone"));
		assertEquals(3, knockout.getMatchCount());
		four.add("T4");
		try {
			new SingleKnockoutMatch(four);
			throw new AssertionError("5 teams knock-out accepted");
		} catch (Exception e) {
			assertEquals("TeamList's size can not be odd number.", e.getMessage());
		}
	}
}
