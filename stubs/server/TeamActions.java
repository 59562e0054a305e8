/*
 * Part of the backend stand-in (see BackendServer): teams and their members.
 * Teams are rows of "teams": team_id (= id), team_name, team_logo (upload key or URL), team_sport_name,
 * team_city, team_intro, team_is_need2check ("1" joining needs the captain's check), creator_guid and
 * user_guid (both the captain). Members are rows of "team_members": team_id, user_guid, user_role
 * ("1" captain, "2" member). Invitations are rows of "team_invites": team_id, user_guid, from_user_guid.
 * Join applications and invitations reach the users as messages (FriendActions.message).
 * A team's activities are those with an entrant row (activity_members / joins) of the team or a
 * team_id / pk_target_team_id (the challenged team) of the team.
 */
package server;

import static server.BackendServer.text;
import static server.BackendServer.number;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TeamActions {

	static final String TEAMS = "teams";
	static final String MEMBERS = "team_members";
	static final String INVITES = "team_invites";

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("team", "team_create", this::create);
		server.on("team", "team_detail", this::detail);
		server.on("team", "team_modify", this::modify);
		server.on("team", "team_delete", this::delete);
		server.on("team", "team_search", this::search);
		server.on("team", "team_list", this::list);
		server.on("team", "team_member_application", this::apply);
		server.on("team", "team_member_invite", this::invite);
		server.on("team", "team_member_leave", this::leave);
		server.on("team", "team_invite_friends_list", this::inviteFriendsList);
		server.on("team", "team_activity_marks_of_month", this::marksOfMonth);
		server.on("team", "team_activity_list_with_day", this::listWithDay);
	}


	private JSONObject user(String guid) {
		return server.store.first("users", "user_guid", text(guid));
	}

	private JSONObject team(String teamId) {
		return server.store.first(TEAMS, "team_id", text(teamId));
	}

	private JSONObject member(String teamId, String guid) {
		for (JSONObject row : server.store.find(MEMBERS, "team_id", teamId)) {
			if (row.optString("user_guid").equals(guid)) {
				return row;
			}
		}
		return null;
	}

	/** The logo's URL: the latest image uploaded for the team, else the created logo's key as served. */
	private String logo(JSONObject team) {
		String url = "";
		for (JSONObject row : server.store.find("uploads", "target_id", team.optString("team_id"))) {
			if ("team".equals(row.optString("target"))) {
				url = row.optString("img_url");
			}
		}
		if (!url.isEmpty()) {
			return url;
		}
		String logo = team.optString("team_logo");
		if (logo.isEmpty() || logo.startsWith("http")) {
			return logo;
		}
		JSONObject upload = server.store.first("uploads", "key", logo);
		return upload != null ? upload.optString("img_url") : UploadActions.urlOf(logo);
	}

	/** A team as the lists read it. */
	private JSONObject row(JSONObject team) throws Exception {
		return new JSONObject().put("team_id", team.getString("team_id")).put("team_name", team.optString("team_name"))
				.put("team_logo", logo(team)).put("team_city", team.optString("team_city"))
				.put("team_sport_name", team.optString("team_sport_name"))
				.put("team_creator_guid", team.optString("creator_guid"));
	}

	/** Rows after offset_id (team ids ascending), at most return_num (0: all). */
	private JSONObject page(List<JSONObject> teams, Map<String, String> p) throws Exception {
		int offset = number(p.get("offset_id"), 0);
		int max = number(p.get("return_num"), 0);
		JSONArray data = new JSONArray();
		for (JSONObject team : teams) {
			if (Integer.parseInt(team.getString("team_id")) > offset && (max <= 0 || data.length() < max)) {
				data.put(row(team));
			}
		}
		return BackendServer.okList(data);
	}


	private JSONObject create(Map<String, String> p) throws Exception {
		JSONObject user = user(p.get("user_guid"));
		if (user == null) {
			return BackendServer.fail("1002", "用户不存在");
		}
		String name = text(p.get("team_name"));
		if (name.isEmpty()) {
			return BackendServer.fail("4002", "小组名称不能为空");
		}
		if (text(p.get("team_sport_name")).isEmpty() || text(p.get("team_city")).isEmpty()) {
			return BackendServer.fail("4003", "请填写小组类型和活动地点");
		}
		String guid = user.getString("user_guid");
		JSONObject team = server.store.insert(TEAMS, new JSONObject().put("team_name", name)
				.put("team_logo", text(p.get("team_logo"))).put("team_sport_name", text(p.get("team_sport_name")))
				.put("team_city", text(p.get("team_city"))).put("team_intro", text(p.get("team_intro")))
				.put("team_is_need2check", "1".equals(p.get("team_is_need2check")) ? "1" : "0")
				.put("creator_guid", guid).put("user_guid", guid));
		team.put("team_id", team.getString("id"));
		server.store.insert(MEMBERS, new JSONObject().put("team_id", team.getString("team_id")).put("user_guid", guid)
				.put("user_role", "1"));
		return BackendServer.ok(new JSONObject().put("team_id", team.getString("team_id")));
	}

	private JSONObject detail(Map<String, String> p) throws Exception {
		JSONObject team = team(p.get("team_id"));
		if (team == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		String me = text(p.get("user_guid"));
		JSONArray members = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>(server.store.find(MEMBERS, "team_id", team.getString("team_id")));
		// 队长在前
		rows.sort((a, b) -> a.optString("user_role").compareTo(b.optString("user_role")));
		for (JSONObject row : rows) {
			JSONObject user = user(row.optString("user_guid"));
			members.put(new JSONObject().put("user_guid", row.optString("user_guid"))
					.put("logo", user == null ? "" : user.optString("logo"))
					.put("nickname", user == null ? "" : user.optString("nickname"))
					.put("city_name", user == null ? "" : user.optString("city"))
					.put("user_role", row.optString("user_role")));
		}
		JSONObject data = row(team);
		data.put("creator_guid", team.optString("creator_guid")).put("team_intro", team.optString("team_intro"))
				.put("team_is_need2check", team.optString("team_is_need2check"))
				.put("is_creator", me.equals(team.optString("creator_guid")) ? "1" : "0")
				.put("is_members", member(team.getString("team_id"), me) != null ? "1" : "0")
				.put("team_members_count", String.valueOf(rows.size())).put("team_members", members);
		return BackendServer.ok(data);
	}

	/** The team if the poster is its captain, else null. */
	private JSONObject captainsTeam(Map<String, String> p) {
		JSONObject team = team(p.get("team_id"));
		return team != null && team.optString("creator_guid").equals(text(p.get("user_guid"))) ? team : null;
	}

	private JSONObject modify(Map<String, String> p) throws Exception {
		JSONObject team = captainsTeam(p);
		if (team == null) {
			return BackendServer.fail("4004", "只有队长可以修改小组资料");
		}
		if (text(p.get("team_name")).isEmpty()) {
			return BackendServer.fail("4002", "小组名称不能为空");
		}
		for (String field : new String[] { "team_name", "team_city", "team_intro" }) {
			if (p.containsKey(field)) {
				team.put(field, text(p.get(field)));
			}
		}
		if (p.containsKey("team_is_need2check")) {
			team.put("team_is_need2check", "1".equals(p.get("team_is_need2check")) ? "1" : "0");
		}
		return BackendServer.ok(new JSONObject().put("team_id", team.getString("team_id")));
	}

	private JSONObject delete(Map<String, String> p) throws Exception {
		JSONObject team = captainsTeam(p);
		if (team == null) {
			return BackendServer.fail("4005", "只有队长可以解散小组");
		}
		String teamId = team.getString("team_id");
		JSONObject captain = user(team.optString("creator_guid"));
		for (JSONObject row : server.store.find(MEMBERS, "team_id", teamId)) {
			server.store.table(MEMBERS).remove(row);
			if (!row.optString("user_guid").equals(team.optString("creator_guid"))) {
				FriendActions.message(server.store, "206", "0", captain, user(row.optString("user_guid")), "小组已解散",
						"你所在的小组“" + team.optString("team_name") + "”已解散", teamId, teamId);
			}
		}
		server.store.table(INVITES).removeAll(server.store.find(INVITES, "team_id", teamId));
		server.store.table(TEAMS).remove(team);
		return BackendServer.ok();
	}

	private JSONObject search(Map<String, String> p) throws Exception {
		String keyword = text(p.get("keyword")).toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject team : server.store.table(TEAMS)) {
			if (team.optString("team_name").toLowerCase().contains(keyword) || team.getString("team_id").equals(keyword)) {
				found.add(team);
			}
		}
		return page(found, p);
	}

	/** The teams I belong to. */
	private JSONObject list(Map<String, String> p) throws Exception {
		String me = text(p.get("user_guid"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject team : server.store.table(TEAMS)) {
			if (member(team.getString("team_id"), me) != null) {
				mine.add(team);
			}
		}
		return page(mine, p);
	}

	/** apply_return "1" joined (no check needed, or invited), "2" waiting for the captain's check. */
	private JSONObject apply(Map<String, String> p) throws Exception {
		JSONObject team = team(p.get("team_id"));
		JSONObject user = user(p.get("user_guid"));
		if (team == null || user == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		String teamId = team.getString("team_id");
		String guid = user.getString("user_guid");
		if (member(teamId, guid) != null) {
			return BackendServer.fail("4006", "你已经是小组成员");
		}
		JSONObject invited = null;
		for (JSONObject row : server.store.find(INVITES, "team_id", teamId)) {
			if (row.optString("user_guid").equals(guid)) {
				invited = row;
			}
		}
		if (invited != null || !"1".equals(team.optString("team_is_need2check"))) {
			server.store.table(INVITES).remove(invited);
			addMember(teamId, guid);
			return BackendServer.ok(new JSONObject().put("apply_return", "1"));
		}
		for (JSONObject message : server.store.find(FriendActions.MESSAGES, "message_code", "201")) {
			if (message.optString("from_user_guid").equals(guid) && message.optString("message_target_id").equals(teamId)
					&& "2".equals(message.optString("message_status"))) {
				return BackendServer.ok(new JSONObject().put("apply_return", "2"));
			}
		}
		FriendActions.message(server.store, "201", "2", user, user(team.optString("creator_guid")), "入组申请",
				user.optString("nickname") + "申请加入小组“" + team.optString("team_name") + "”", teamId, teamId);
		return BackendServer.ok(new JSONObject().put("apply_return", "2"));
	}

	static void addMember(Store store, String teamId, String guid) throws Exception {
		store.insert(MEMBERS, new JSONObject().put("team_id", teamId).put("user_guid", guid).put("user_role", "2"));
	}

	private void addMember(String teamId, String guid) throws Exception {
		addMember(server.store, teamId, guid);
	}

	private JSONObject leave(Map<String, String> p) throws Exception {
		JSONObject team = team(p.get("team_id"));
		if (team == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		String guid = text(p.get("user_guid"));
		if (guid.equals(team.optString("creator_guid"))) {
			return BackendServer.fail("4007", "队长不能退出小组，可以解散小组");
		}
		JSONObject row = member(team.getString("team_id"), guid);
		if (row == null) {
			return BackendServer.fail("4008", "你不是小组成员");
		}
		server.store.table(MEMBERS).remove(row);
		return BackendServer.ok();
	}

	/** The captain invites friends (to_user_guid, comma separated); each gets a message. */
	private JSONObject invite(Map<String, String> p) throws Exception {
		JSONObject team = captainsTeam(p);
		if (team == null) {
			return BackendServer.fail("4009", "只有队长可以邀请好友");
		}
		String teamId = team.getString("team_id");
		JSONObject captain = user(p.get("user_guid"));
		int invited = 0;
		for (String guid : text(p.get("to_user_guid")).split(",")) {
			JSONObject friend = user(guid);
			if (friend == null || member(teamId, friend.getString("user_guid")) != null) {
				continue;
			}
			server.store.insert(INVITES, new JSONObject().put("team_id", teamId).put("user_guid", friend.getString("user_guid"))
					.put("from_user_guid", captain.getString("user_guid")));
			FriendActions.message(server.store, "202", "0", captain, friend, "小组邀请",
					captain.optString("nickname") + "邀请你加入小组“" + team.optString("team_name") + "”", teamId, teamId);
			invited++;
		}
		if (invited == 0) {
			return BackendServer.fail("4010", "没有可邀请的好友");
		}
		return BackendServer.ok();
	}

	/** My friends who are not yet in the team. */
	private JSONObject inviteFriendsList(Map<String, String> p) throws Exception {
		JSONObject team = team(p.get("team_id"));
		if (team == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		JSONArray data = new JSONArray();
		for (JSONObject friendship : server.store.find(FriendActions.FRIENDS, "user_guid", text(p.get("user_guid")))) {
			JSONObject friend = user(friendship.optString("friend_guid"));
			if (friend != null && member(team.getString("team_id"), friend.getString("user_guid")) == null) {
				data.put(new JSONObject().put("friends_id", friendship.getString("id"))
						.put("friends_user_guid", friend.getString("user_guid")).put("logo", friend.optString("logo"))
						.put("nickname", friend.optString("nickname")).put("city_name", friend.optString("city")));
			}
		}
		return BackendServer.okList(data);
	}

	/** The activities the team takes part in. */
	private List<JSONObject> activities(String teamId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject activity : server.store.table("activities")) {
			String id = activity.optString("activity_id", activity.optString("id"));
			boolean ours = teamId.equals(activity.optString("team_id")) || teamId.equals(activity.optString("pk_target_team_id"));
			for (String table : new String[] { "activity_members", "joins" }) {
				for (JSONObject row : server.store.find(table, "activity_id", id)) {
					ours |= teamId.equals(row.optString("team_id"));
				}
			}
			if (ours) {
				found.add(activity);
			}
		}
		return found;
	}

	private JSONObject marksOfMonth(Map<String, String> p) throws Exception {
		if (team(p.get("team_id")) == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		int year = number(p.get("year"), 0);
		int month = number(p.get("month"), 0);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		String[] days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		java.util.Arrays.fill(days, "0");
		for (JSONObject activity : activities(text(p.get("team_id")))) {
			int[] d = PersonalActions.ymd(activity.optString("activity_start_time"));
			if (d != null && d[0] == year && d[1] == month) {
				days[d[2] - 1] = "1";
			}
		}
		return BackendServer.ok(new JSONObject().put("year", String.valueOf(year)).put("month", String.valueOf(month))
				.put("days", String.join(",", days)));
	}

	private JSONObject listWithDay(Map<String, String> p) throws Exception {
		if (team(p.get("team_id")) == null) {
			return BackendServer.fail("4001", "小组不存在");
		}
		int[] day = PersonalActions.ymd(p.get("date"));
		JSONArray data = new JSONArray();
		for (JSONObject activity : activities(text(p.get("team_id")))) {
			int[] d = PersonalActions.ymd(activity.optString("activity_start_time"));
			if (d == null || day == null || d[0] != day[0] || d[1] != day[1] || d[2] != day[2]) {
				continue;
			}
			data.put(new JSONObject().put("activity_id", activity.optString("activity_id", activity.optString("id")))
					.put("activity_name", activity.optString("activity_name"))
					.put("activity_start_time", activity.optString("activity_start_time"))
					.put("activity_status_title", activity.optString("activity_status_title", activity.optString("activity_address")))
					.put("match_day", activity.optString("match_day", "0"))
					.put("activity_type", activity.optString("activity_type", "2"))
					.put("home_team_name", activity.optString("home_team_name")).put("home_score", activity.optString("home_score"))
					.put("away_team_name", activity.optString("away_team_name")).put("away_score", activity.optString("away_score")));
		}
		return BackendServer.okList(data);
	}
}
