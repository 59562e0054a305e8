/*
 * Part of the backend stand-in (see BackendServer): schedules (knock-out and round robin) and scores.
 * A schedule is a list of groups ("match_groups": activity_id, group_name) holding matches ("matches": group_id,
 * activity_id, round, home and away guid/name/logo, time, address and, once scored, winner/loser guid and score).
 * Only the activity's organiser changes them. A match's page (match_url) shows its teams and score.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleActions {

	static final String GROUPS = "match_groups";
	static final String MATCHES = "matches";

	static final String[] MATCH_FIELDS = { "match_home_guid", "match_home_name", "match_home_logo", "match_away_guid",
			"match_away_name", "match_away_logo", "match_time", "match_address" };

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("activity", "activity_new_group", this::newGroup);
		server.on("activity", "activity_match_list", this::matchList);
		server.on("activity", "activity_match_manage", this::manage);
		server.on("activity", "activity_delete_match", this::deleteMatch);
		server.on("activity", "activity_match_score_manage", this::score);
	}

	static void removeSchedule(Store store, String activityId) {
		store.table(GROUPS).removeAll(store.find(GROUPS, "activity_id", activityId));
		store.table(MATCHES).removeAll(store.find(MATCHES, "activity_id", activityId));
	}

	private JSONObject newGroup(Map<String, String> p) throws Exception {
		JSONObject activity;
		try {
			activity = ManageActions.organised(server.store, p.get("activity_id"), p.get("user_guid"));
		} catch (ManageActions.Refused r) {
			return r.answer();
		}
		String name = p.get("group_name");
		if (name == null || name.trim().isEmpty()) {
			return BackendServer.fail("3101", "小组名称不能为空");
		}
		JSONObject group = server.store.insert(GROUPS,
				new JSONObject().put("activity_id", ManageActions.activityId(activity)).put("group_name", name));
		return BackendServer.ok(new JSONObject().put("group_id", group.getString("id")).put("group_name", name));
	}

	/** The groups in order of creation, each with its rounds in order; a group without matches has no round_data. */
	private JSONObject matchList(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject group : server.store.find(GROUPS, "activity_id", p.get("activity_id"))) {
			JSONObject row = new JSONObject().put("group_id", group.getString("id")).put("group_name", group.getString("group_name"));
			TreeMap<Integer, JSONArray> rounds = new TreeMap<Integer, JSONArray>();
			for (JSONObject match : server.store.find(MATCHES, "group_id", group.getString("id"))) {
				int round = Integer.parseInt(match.getString("round"));
				if (!rounds.containsKey(round)) {
					rounds.put(round, new JSONArray());
				}
				rounds.get(round).put(shown(match));
			}
			if (!rounds.isEmpty()) {
				JSONArray roundData = new JSONArray();
				for (Map.Entry<Integer, JSONArray> round : rounds.entrySet()) {
					roundData.put(new JSONObject().put("round", String.valueOf(round.getKey())).put("list", round.getValue()));
				}
				row.put("round_data", roundData);
			}
			data.put(row);
		}
		return BackendServer.okList(data);
	}

	/** A match as the lists read it, with the page that shows it. */
	private static JSONObject shown(JSONObject match) throws Exception {
		JSONObject row = new JSONObject().put("match_id", match.getString("id"));
		for (String field : MATCH_FIELDS) {
			row.put(field, match.optString(field));
		}
		for (String field : new String[] { "winner_guid", "loser_guid", "is_tie", "winner_score", "loser_score" }) {
			row.put(field, match.optString(field));
		}
		return row.put("match_url", page(row));
	}

	/** The match page: both sides with their scores (home first), or "VS" before a score is set. */
	static String page(JSONObject m) throws Exception {
		String home = "", away = "";
		if (!m.optString("winner_guid").isEmpty()) {
			boolean homeWon = m.optString("winner_guid").equals(m.optString("match_home_guid"));
			home = homeWon ? m.optString("winner_score") : m.optString("loser_score");
			away = homeWon ? m.optString("loser_score") : m.optString("winner_score");
		}
		String html = "<html><head><meta charset='utf-8'></head><body><p>" + m.optString("match_time") + " "
				+ m.optString("match_address") + "</p><h2>" + m.optString("match_home_name") + " "
				+ (home.isEmpty() ? "VS" : home + " : " + away) + " " + m.optString("match_away_name") + "</h2></body></html>";
		return "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
	}

	/**
	 * Stores the rounds posted for a group (round_data: [{round, list: [match]}]): matches with a match_id are
	 * updated, the others added; the group's matches that are not posted any more are removed.
	 */
	private JSONObject manage(Map<String, String> p) throws Exception {
		JSONObject group = server.store.first(GROUPS, "id", p.get("group_id"));
		if (group == null) {
			return BackendServer.fail("3102", "分组不存在");
		}
		try {
			ManageActions.organised(server.store, group.getString("activity_id"), p.get("user_guid"));
		} catch (ManageActions.Refused r) {
			return r.answer();
		}
		JSONArray rounds = new JSONArray(p.get("round_data"));
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (int i = 0; i < rounds.length(); i++) {
			JSONObject round = rounds.getJSONObject(i);
			JSONArray list = round.optJSONArray("list");
			for (int j = 0; list != null && j < list.length(); j++) {
				JSONObject posted = list.getJSONObject(j);
				for (String field : new String[] { "match_home_guid", "match_away_guid", "match_time", "match_address" }) {
					if (posted.optString(field).isEmpty()) {
						return BackendServer.fail("3103", "比赛资料填写不完整");
					}
				}
				if (posted.optString("match_home_guid").equals(posted.optString("match_away_guid"))) {
					return BackendServer.fail("3104", "对阵双方不能相同");
				}
				JSONObject match = posted.optString("match_id").isEmpty() ? null
						: server.store.first(MATCHES, "id", posted.getString("match_id"));
				if (match == null || !match.getString("group_id").equals(group.getString("id"))) {
					match = new JSONObject().put("group_id", group.getString("id")).put("activity_id", group.getString("activity_id"));
				}
				for (String field : MATCH_FIELDS) {
					match.put(field, posted.optString(field));
				}
				match.put("round", round.optString("round", String.valueOf(i + 1)));
				kept.add(match);
			}
		}
		List<JSONObject> matches = server.store.table(MATCHES);
		matches.removeAll(server.store.find(MATCHES, "group_id", group.getString("id")));
		for (JSONObject match : kept) {
			if (match.has("id")) {
				matches.add(match);
			} else {
				server.store.insert(MATCHES, match);
			}
		}
		return BackendServer.ok();
	}

	/** The match if the user organises its activity. */
	private JSONObject organisedMatch(Map<String, String> p) throws Exception {
		JSONObject match = server.store.first(MATCHES, "id", p.get("match_id"));
		if (match == null) {
			throw new ManageActions.Refused("3105", "比赛不存在");
		}
		ManageActions.organised(server.store, match.getString("activity_id"), p.get("user_guid"));
		return match;
	}

	private JSONObject deleteMatch(Map<String, String> p) throws Exception {
		try {
			server.store.table(MATCHES).remove(organisedMatch(p));
		} catch (ManageActions.Refused r) {
			return r.answer();
		}
		return BackendServer.ok();
	}

	/** Records home_score and away_score as winner and loser; equal scores are a tie. */
	private JSONObject score(Map<String, String> p) throws Exception {
		JSONObject match;
		int home, away;
		try {
			match = organisedMatch(p);
			home = Integer.parseInt(p.get("home_score").trim());
			away = Integer.parseInt(p.get("away_score").trim());
		} catch (ManageActions.Refused r) {
			return r.answer();
		} catch (RuntimeException e) {
			return BackendServer.fail("3106", "比分必须是数字");
		}
		if (home < 0 || away < 0) {
			return BackendServer.fail("3106", "比分必须是数字");
		}
		boolean homeWon = home >= away;
		match.put("winner_guid", match.getString(homeWon ? "match_home_guid" : "match_away_guid"));
		match.put("loser_guid", match.getString(homeWon ? "match_away_guid" : "match_home_guid"));
		match.put("winner_score", String.valueOf(Math.max(home, away)));
		match.put("loser_score", String.valueOf(Math.min(home, away)));
		match.put("is_tie", home == away ? "1" : "0");
		return BackendServer.ok();
	}
}
