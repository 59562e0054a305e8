/*
 * Part of the backend stand-in (see BackendServer): managing a published activity: notices, entrants, invitations, edits.
 * Activities are the rows of "activities" (owned by PublishActions; creator in user_guid, id in activity_id or id).
 * Entrants are rows of "activity_members": activity_id, user_guid (who joined), team_id (team matches) and member_id
 * (the team id, or the user guid for single matches). Notices are rows of "activity_notices".
 */
package server;

import static server.BackendServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManageActions {

	static final String MEMBERS = "activity_members";
	static final String NOTICES = "activity_notices";

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("activity", "activity_delete", this::deleteActivity);
		server.on("activity", "activity_modify", this::modifyActivity);
		server.on("activity", "activity_members_list", this::membersList);
		server.on("activity", "activity_member_delete", this::deleteMember);
		server.on("activity", "activity_myteam_list", this::myTeams);
		server.on("activity", "activity_myteam_add", this::addMyTeam);
		server.on("activity", "activity_notice_list", this::noticeList);
		server.on("activity", "activity_new_notice", this::newNotice);
		server.on("activity", "activity_delete_notice", this::deleteNotice);
	}

	static String activityId(JSONObject activity) {
		return activity.optString("activity_id", activity.optString("id"));
	}

	/** The activity of that id, or null. */
	static JSONObject activity(Store store, String id) {
		for (JSONObject row : store.table("activities")) {
			if (activityId(row).equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The activity if the user organises it; otherwise an exception whose message is the failure. */
	static JSONObject organised(Store store, String id, String guid) throws Exception {
		JSONObject activity = activity(store, id);
		if (activity == null) {
			throw new Refused("3001", "活动不存在");
		}
		if (!activity.optString("user_guid").equals(guid) && !activity.optString("creator_guid").equals(guid)) {
			throw new Refused("3002", "只有活动发起人可以管理活动");
		}
		return activity;
	}

	static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}

		JSONObject answer() {
			return BackendServer.fail(code, getMessage());
		}
	}


	/** A team match lists teams, a single match lists users. */
	static boolean teamMatch(JSONObject activity) {
		return "2".equals(activity.optString("match_type"));
	}

	private JSONObject deleteActivity(Map<String, String> p) throws Exception {
		JSONObject activity;
		try {
			activity = organised(server.store, p.get("activity_id"), p.get("user_guid"));
		} catch (Refused r) {
			return r.answer();
		}
		String id = activityId(activity);
		server.store.table("activities").remove(activity);
		server.store.table(MEMBERS).removeAll(server.store.find(MEMBERS, "activity_id", id));
		server.store.table(NOTICES).removeAll(server.store.find(NOTICES, "activity_id", id));
		ScheduleActions.removeSchedule(server.store, id);
		return BackendServer.ok();
	}

	/** The update EditActionActivity sends: the fields it posts replace the stored ones. */
	private JSONObject modifyActivity(Map<String, String> p) throws Exception {
		JSONObject activity;
		try {
			activity = organised(server.store, p.get("activity_id"), p.get("user_guid"));
		} catch (Refused r) {
			return r.answer();
		}
		if (p.get("activity_name") == null || p.get("activity_name").trim().isEmpty()) {
			return BackendServer.fail("3003", "活动名称不能为空");
		}
		for (String field : new String[] { "activity_name", "activity_address", "activity_max_num", "min_age", "max_age" }) {
			if (p.containsKey(field)) {
				activity.put(field, p.get(field));
			}
		}
		if (p.containsKey("activity_intro")) {
			activity.put("activity_intro", p.get("activity_intro"));
			activity.put("activity_content", p.get("activity_intro"));
		}
		return BackendServer.ok(activity);
	}

	/** One entrant as the lists show it: id, name, logo, city_name. */
	static JSONObject entrant(Store store, JSONObject member) throws Exception {
		JSONObject entrant = new JSONObject().put("id", member.optString("member_id"));
		if (member.has("team_id")) {
			JSONObject team = team(store, member.getString("team_id"));
			entrant.put("name", team == null ? "" : team.optString("team_name"));
			entrant.put("logo", team == null ? "" : team.optString("team_logo"));
			entrant.put("city_name", team == null ? "" : team.optString("team_city"));
		} else {
			JSONObject user = store.first("users", "user_guid", member.optString("user_guid"));
			entrant.put("name", user == null ? "" : user.optString("nickname"));
			entrant.put("logo", user == null ? "" : user.optString("logo"));
			entrant.put("city_name", user == null ? "" : user.optString("city"));
		}
		return entrant;
	}

	static JSONObject team(Store store, String teamId) {
		for (JSONObject row : store.table("teams")) {
			if (row.optString("team_id", row.optString("id")).equals(teamId)) {
				return row;
			}
		}
		return null;
	}

	private JSONObject membersList(Map<String, String> p) throws Exception {
		JSONObject activity = activity(server.store, p.get("activity_id"));
		if (activity == null) {
			return BackendServer.fail("3001", "活动不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject member : server.store.find(MEMBERS, "activity_id", activityId(activity))) {
			list.put(entrant(server.store, member));
		}
		String type = activity.optString("activity_type", teamMatch(activity) ? "2" : "1");
		return BackendServer.ok(new JSONObject().put("activity_type", type).put("list", list));
	}

	private JSONObject deleteMember(Map<String, String> p) throws Exception {
		JSONObject activity;
		try {
			activity = organised(server.store, p.get("activity_id"), p.get("user_guid"));
		} catch (Refused r) {
			return r.answer();
		}
		String memberId = p.containsKey("del_team_id") ? p.get("del_team_id") : p.get("del_user_guid");
		for (JSONObject member : server.store.find(MEMBERS, "activity_id", activityId(activity))) {
			if (member.optString("member_id").equals(memberId)) {
				server.store.table(MEMBERS).remove(member);
				return BackendServer.ok();
			}
		}
		return BackendServer.fail("3004", "该参赛者不存在");
	}

	/** The teams the user leads or belongs to. */
	static List<JSONObject> teamsOf(Store store, String guid) {
		List<JSONObject> teams = new ArrayList<JSONObject>();
		for (JSONObject team : store.table("teams")) {
			String teamId = team.optString("team_id", team.optString("id"));
			boolean mine = guid.equals(team.optString("user_guid")) || guid.equals(team.optString("captain_guid"));
			for (JSONObject row : store.find("team_members", "team_id", teamId)) {
				mine |= guid.equals(row.optString("user_guid"));
			}
			if (mine) {
				teams.add(team);
			}
		}
		return teams;
	}

	/** The user's teams (of the activity's sport, when EntrantActivity sends one). */
	private JSONObject myTeams(Map<String, String> p) throws Exception {
		String sport = p.get("sport_name") == null ? "" : p.get("sport_name").trim();
		JSONArray data = new JSONArray();
		for (JSONObject team : teamsOf(server.store, p.get("user_guid"))) {
			if (!sport.isEmpty() && !sport.equals(team.optString("team_sport_name"))) {
				continue;
			}
			data.put(new JSONObject().put("team_id", team.optString("team_id", team.optString("id")))
					.put("team_name", team.optString("team_name")).put("team_logo", team.optString("team_logo"))
					.put("team_city", team.optString("team_city")).put("team_sport_name", team.optString("team_sport_name")));
		}
		return BackendServer.okList(data);
	}

	/** Enters one of the user's teams into the activity. */
	private JSONObject addMyTeam(Map<String, String> p) throws Exception {
		JSONObject activity = activity(server.store, p.get("activity_id"));
		if (activity == null) {
			return BackendServer.fail("3001", "活动不存在");
		}
		String teamId = p.get("team_id");
		boolean mine = false;
		for (JSONObject team : teamsOf(server.store, p.get("user_guid"))) {
			mine |= team.optString("team_id", team.optString("id")).equals(teamId);
		}
		if (!mine) {
			return BackendServer.fail("3005", "只能以自己的队伍参加");
		}
		for (JSONObject member : server.store.find(MEMBERS, "activity_id", activityId(activity))) {
			if (teamId.equals(member.optString("team_id"))) {
				return BackendServer.fail("3006", "该队伍已参加");
			}
		}
		server.store.insert(MEMBERS, new JSONObject().put("activity_id", activityId(activity))
				.put("user_guid", p.get("user_guid")).put("team_id", teamId).put("member_id", teamId));
		return BackendServer.ok();
	}

	/** Newest first, return_num at a time, after the notice offset_id ("0": from the newest). */
	private JSONObject noticeList(Map<String, String> p) throws Exception {
		List<JSONObject> notices = server.store.find(NOTICES, "activity_id", p.get("activity_id"));
		int max = p.containsKey("return_num") ? Integer.parseInt(p.get("return_num")) : 10;
		int offset = p.containsKey("offset_id") ? Integer.parseInt(p.get("offset_id")) : 0;
		JSONArray data = new JSONArray();
		for (int i = notices.size() - 1; i >= 0 && data.length() < max; i--) {
			JSONObject notice = notices.get(i);
			if (offset == 0 || Integer.parseInt(notice.getString("id")) < offset) {
				data.put(new JSONObject().put("notice_id", notice.getString("id"))
						.put("notice_content", notice.getString("notice_content")).put("notice_time", notice.getString("notice_time")));
			}
		}
		return BackendServer.okList(data);
	}

	private JSONObject newNotice(Map<String, String> p) throws Exception {
		JSONObject activity;
		try {
			activity = organised(server.store, p.get("activity_id"), p.get("user_guid"));
		} catch (Refused r) {
			return r.answer();
		}
		String content = p.get("notice_content");
		if (content == null || content.trim().isEmpty()) {
			return BackendServer.fail("3007", "通知内容不能为空");
		}
		JSONObject notice = server.store.insert(NOTICES, new JSONObject().put("activity_id", activityId(activity))
				.put("notice_content", content).put("notice_time", now()));
		return BackendServer.ok(new JSONObject().put("notice_id", notice.getString("id")));
	}

	private JSONObject deleteNotice(Map<String, String> p) throws Exception {
		JSONObject notice = server.store.first(NOTICES, "id", p.get("notice_id"));
		if (notice == null) {
			return BackendServer.fail("3008", "通知不存在");
		}
		try {
			organised(server.store, notice.getString("activity_id"), p.get("user_guid"));
		} catch (Refused r) {
			return r.answer();
		}
		server.store.table(NOTICES).remove(notice);
		return BackendServer.ok();
	}
}
