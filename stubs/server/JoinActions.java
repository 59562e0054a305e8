/*
 * Part of the backend stand-in (see BackendServer): activity details, joining and members.
 * activity_detail answers one row of "activities" (PublishActions' table) with the fields ActionDetailsActivity reads,
 * plus what depends on the viewer: is_member (the creator, or a row of ManageActions' "activity_members" joined by
 * the viewer), is_fav (a row of "activity_follows"), is_modify (the creator). statistics_url, when the activity has
 * none, is a page with its entrants and scored matches. get_user_team lists the viewer's teams (of a sport),
 * activity_invite_friends_list the viewer's friends not yet in the activity, and activity_invite sends each invited
 * friend a message (code 302, opening the activity) in FriendActions' "messages".
 * activity_members_list, activity_myteam_list and activity_myteam_add are ManageActions', activity_match_list is
 * ScheduleActions', forum_list is ForumActions'.
 */
package server;

import static server.BackendServer.text;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

public class JoinActions {

	static final String[] DETAIL_FIELDS = { "match_type", "creator_guid", "creator_nick_name", "creator_logo", "activity_name",
			"sport_name", "activity_logo", "activity_is_need2check", "activity_content", "activity_type", "fav_num", "is_offical",
			"statistics_url", "activity_need_proof", "need_idcard", "need_insurance", "need_studentid", "need_other",
			"activity_start_time", "activity_deadline", "activity_end_time", "activity_city", "activity_address",
			"activity_max_num", "min_age", "max_age", "activity_status" };

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("activity", "activity_detail", this::detail);
		server.on("user", "get_user_team", this::userTeams);
		server.on("activity", "activity_invite_friends_list", this::inviteFriendsList);
		server.on("activity", "activity_invite", this::invite);
	}


	static String creator(JSONObject activity) {
		return activity.optString("creator_guid", activity.optString("user_guid"));
	}

	/** The creator, or someone who entered the activity (alone or with a team). */
	private boolean member(JSONObject activity, String guid) {
		if (guid.isEmpty()) {
			return false;
		}
		if (guid.equals(creator(activity))) {
			return true;
		}
		for (JSONObject row : server.store.find(ManageActions.MEMBERS, "activity_id", ManageActions.activityId(activity))) {
			if (guid.equals(row.optString("user_guid")) || guid.equals(row.optString("member_id"))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject detail(Map<String, String> p) throws Exception {
		JSONObject activity = ManageActions.activity(server.store, text(p.get("activity_id")));
		if (activity == null) {
			return BackendServer.fail("3001", "活动不存在");
		}
		String guid = text(p.get("user_guid"));
		JSONObject creator = server.store.first("users", "user_guid", creator(activity));
		String id = ManageActions.activityId(activity);
		JSONObject row = new JSONObject().put("activity_id", id);
		for (String field : DETAIL_FIELDS) {
			row.put(field, activity.optString(field, ""));
		}
		row.put("creator_guid", creator(activity));
		if (creator != null && row.optString("creator_nick_name").isEmpty()) {
			row.put("creator_nick_name", creator.optString("nickname"));
		}
		if (row.optString("activity_content").isEmpty()) {
			row.put("activity_content", activity.optString("activity_intro"));
		}
		boolean fav = false;
		for (JSONObject follow : server.store.find("activity_follows", "activity_id", id)) {
			fav |= guid.equals(follow.optString("user_guid"));
		}
		if (!activity.has("fav_num")) {
			row.put("fav_num", String.valueOf(server.store.find("activity_follows", "activity_id", id).size()));
		}
		row.put("is_member", member(activity, guid) ? "1" : "0").put("is_fav", fav ? "1" : "0")
				.put("is_modify", guid.equals(creator(activity)) ? "1" : "0");
		if (row.optString("statistics_url").isEmpty()) {
			row.put("statistics_url", statistics(activity));
		}
		return BackendServer.ok(row);
	}

	/** The data page: how many entered, and the results of the scored matches. */
	private String statistics(JSONObject activity) throws Exception {
		String id = ManageActions.activityId(activity);
		StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'></head><body><h3>")
				.append(activity.optString("activity_name")).append("</h3><p>参赛：")
				.append(server.store.find(ManageActions.MEMBERS, "activity_id", id).size()).append("</p>");
		for (JSONObject match : server.store.find(ScheduleActions.MATCHES, "activity_id", id)) {
			if (!match.optString("winner_guid").isEmpty()) {
				boolean homeWon = match.optString("winner_guid").equals(match.optString("match_home_guid"));
				html.append("<p>").append(match.optString("match_home_name")).append(' ')
						.append(match.optString(homeWon ? "winner_score" : "loser_score")).append(" : ")
						.append(match.optString(homeWon ? "loser_score" : "winner_score")).append(' ')
						.append(match.optString("match_away_name")).append("</p>");
			}
		}
		html.append("</body></html>");
		return "data:text/html;charset=utf-8," + URLEncoder.encode(html.toString(), "UTF-8").replace("+", "%20");
	}

	/** The user's teams (of the sport, when one is given). */
	private JSONObject userTeams(Map<String, String> p) throws Exception {
		String sport = text(p.get("sport_name"));
		JSONArray data = new JSONArray();
		for (JSONObject team : ManageActions.teamsOf(server.store, text(p.get("target_user_guid")).isEmpty()
				? text(p.get("user_guid")) : text(p.get("target_user_guid")))) {
			if (sport.isEmpty() || sport.equals(team.optString("team_sport_name"))) {
				data.put(new JSONObject().put("team_id", team.optString("team_id", team.optString("id")))
						.put("team_name", team.optString("team_name")).put("team_logo", team.optString("team_logo"))
						.put("team_city", team.optString("team_city")).put("team_sport_name", team.optString("team_sport_name")));
			}
		}
		return BackendServer.okList(data);
	}

	/** The user's friends who are not in the activity yet, return_num at a time after the friendship offset_id. */
	private JSONObject inviteFriendsList(Map<String, String> p) throws Exception {
		JSONObject activity = ManageActions.activity(server.store, text(p.get("activity_id")));
		if (activity == null) {
			return BackendServer.fail("3001", "活动不存在");
		}
		int max = text(p.get("return_num")).isEmpty() ? 10 : Integer.parseInt(text(p.get("return_num")));
		int offset = text(p.get("offset_id")).isEmpty() ? 0 : Integer.parseInt(text(p.get("offset_id")));
		JSONArray data = new JSONArray();
		for (JSONObject row : server.store.find(FriendActions.FRIENDS, "user_guid", text(p.get("user_guid")))) {
			JSONObject friend = server.store.first("users", "user_guid", row.optString("friend_guid"));
			if (data.length() < max && friend != null && Integer.parseInt(row.getString("id")) > offset
					&& !member(activity, friend.getString("user_guid"))) {
				data.put(new JSONObject().put("friends_id", row.getString("id")).put("friends_user_guid", friend.getString("user_guid"))
						.put("logo", friend.optString("logo")).put("nickname", friend.optString("nickname"))
						.put("city_name", friend.optString("city")));
			}
		}
		return BackendServer.okList(data);
	}

	/** Sends each invited user (invite_user_guid, comma separated) a message that opens the activity. */
	private JSONObject invite(Map<String, String> p) throws Exception {
		JSONObject activity = ManageActions.activity(server.store, text(p.get("activity_id")));
		if (activity == null) {
			return BackendServer.fail("3001", "活动不存在");
		}
		JSONObject me = server.store.first("users", "user_guid", text(p.get("user_guid")));
		int sent = 0;
		for (String guid : text(p.get("invite_user_guid")).split(",")) {
			JSONObject to = server.store.first("users", "user_guid", guid.trim());
			if (to != null) {
				FriendActions.message(server.store, "302", "1", me, to, "活动邀请",
						(me == null ? "" : me.optString("nickname")) + "邀请你参加活动" + activity.optString("activity_name"),
						ManageActions.activityId(activity), "");
				sent++;
			}
		}
		return sent == 0 ? BackendServer.fail("3201", "请选择要邀请的好友") : BackendServer.ok();
	}
}
