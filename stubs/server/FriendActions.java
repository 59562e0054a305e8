/*
 * Part of the backend stand-in (see BackendServer): friends and messages.
 * Friendships are two rows of "friends" (user_guid, friend_guid), one each way. A pending friend
 * request is a row of "friend_requests" (user_guid, target_user_guid) until it is checked.
 * Messages are rows of "messages" with the fields the message list reads (message_id = id,
 * message_code, message_status, message_is_read, from_/to_user_*, message_target_id, from_team_id...).
 * message_code: 101 friend request, 201 team join application, 202 team invitation, 206 team
 * dissolved, 301/306 activity join application (user/team); message_status "2" waits for a check,
 * "1" passed, "0" refused.
 * get_user_info (the profile, with is_friend) is answered by PersonalActions from these tables.
 */
package server;

import static server.BackendServer.text;
import static server.BackendServer.number;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FriendActions {

	static final String FRIENDS = "friends";
	static final String REQUESTS = "friend_requests";
	static final String MESSAGES = "messages";

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("user", "search_user_list", this::searchUsers);
		server.on("user", "new_friends_apply", this::apply);
		server.on("mineinformation", "mine_friends_list", this::friendsList);
		server.on("mineinformation", "mine_friends_delete", this::deleteFriend);
		server.on("message", "message_list", this::messageList);
		server.on("message", "message_read_callback", this::read);
		server.on("message", "message_delete", this::delete);
		server.on("message", "message_apply_check", this::check);
	}



	private JSONObject user(String guid) {
		return server.store.first("users", "user_guid", text(guid));
	}

	/** Adds a message from one user to another. */
	static JSONObject message(Store store, String code, String status, JSONObject from, JSONObject to, String title,
			String content, String targetId, String fromTeamId) throws Exception {
		JSONObject message = store.insert(MESSAGES, new JSONObject().put("message_code", code).put("message_status", status)
				.put("message_is_read", "0").put("message_title", title).put("message_content", content)
				.put("message_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("message_target_id", targetId == null ? "" : targetId).put("from_team_id", fromTeamId == null ? "" : fromTeamId)
				.put("from_user_guid", from == null ? "" : from.optString("user_guid"))
				.put("from_user_nickname", from == null ? "" : from.optString("nickname"))
				.put("from_user_logo", from == null ? "" : from.optString("logo"))
				.put("to_user_guid", to == null ? "" : to.optString("user_guid"))
				.put("to_user_nickname", to == null ? "" : to.optString("nickname"))
				.put("to_user_logo", to == null ? "" : to.optString("logo")));
		message.put("message_id", message.getString("id"));
		return message;
	}

	private JSONObject friendship(String me, String other) {
		for (JSONObject row : server.store.find(FRIENDS, "user_guid", me)) {
			if (row.optString("friend_guid").equals(other)) {
				return row;
			}
		}
		return null;
	}

	private JSONObject searchUsers(Map<String, String> p) throws Exception {
		String keyword = text(p.get("keyword")).toLowerCase();
		if (keyword.isEmpty()) {
			return BackendServer.fail("5001", "搜索内容不能为空");
		}
		String me = text(p.get("user_guid"));
		int offset = number(p.get("offset_id"), 0);
		int max = number(p.get("return_num"), 0);
		JSONArray data = new JSONArray();
		for (JSONObject user : server.store.table("users")) {
			boolean match = user.optString("nickname").toLowerCase().contains(keyword) || user.optString("phonenumber").contains(keyword);
			if (match && !me.equals(user.optString("user_guid")) && number(user.optString("id"), 0) > offset
					&& (max <= 0 || data.length() < max)) {
				data.put(new JSONObject().put("user_id", user.getString("id")).put("user_guid", user.getString("user_guid"))
						.put("nickname", user.optString("nickname")).put("logo", user.optString("logo"))
						.put("sex", user.optString("sex")).put("city_name", user.optString("city")));
			}
		}
		return BackendServer.okList(data);
	}

	private JSONObject apply(Map<String, String> p) throws Exception {
		JSONObject me = user(p.get("user_guid"));
		JSONObject target = user(p.get("target_user_guid"));
		if (me == null || target == null) {
			return BackendServer.fail("1002", "用户不存在");
		}
		String guid = me.getString("user_guid");
		String targetGuid = target.getString("user_guid");
		if (guid.equals(targetGuid)) {
			return BackendServer.fail("5002", "不能添加自己为好友");
		}
		if (friendship(guid, targetGuid) != null) {
			return BackendServer.fail("5003", "你们已经是好友");
		}
		for (JSONObject row : server.store.find(REQUESTS, "user_guid", guid)) {
			if (row.optString("target_user_guid").equals(targetGuid)) {
				return BackendServer.ok();
			}
		}
		server.store.insert(REQUESTS, new JSONObject().put("user_guid", guid).put("target_user_guid", targetGuid));
		message(server.store, "101", "2", me, target, "好友申请", me.optString("nickname") + "请求加你为好友", guid, "");
		return BackendServer.ok();
	}

	private JSONObject friendsList(Map<String, String> p) throws Exception {
		int offset = number(p.get("offset_id"), 0);
		int max = number(p.get("return_num"), 0);
		JSONArray data = new JSONArray();
		for (JSONObject row : server.store.find(FRIENDS, "user_guid", text(p.get("user_guid")))) {
			JSONObject friend = user(row.optString("friend_guid"));
			if (friend != null && number(row.getString("id"), 0) > offset && (max <= 0 || data.length() < max)) {
				data.put(new JSONObject().put("friends_id", row.getString("id")).put("friends_user_guid", friend.getString("user_guid"))
						.put("nickname", friend.optString("nickname")).put("logo", friend.optString("logo"))
						.put("friends_city", friend.optString("city")).put("friends_sex", friend.optString("sex")));
			}
		}
		return BackendServer.okList(data);
	}

	private JSONObject deleteFriend(Map<String, String> p) throws Exception {
		String me = text(p.get("user_guid"));
		String other = text(p.get("del_user_guid"));
		JSONObject mine = friendship(me, other);
		if (mine == null) {
			return BackendServer.fail("5004", "对方不是你的好友");
		}
		server.store.table(FRIENDS).remove(mine);
		server.store.table(FRIENDS).remove(friendship(other, me));
		return BackendServer.ok();
	}

	/** My messages, newest first, after offset_id (a message_id; "0" from the newest). */
	private JSONObject messageList(Map<String, String> p) throws Exception {
		int offset = number(p.get("offset_id"), 0);
		int max = number(p.get("return_num"), 0);
		List<JSONObject> mine = new ArrayList<JSONObject>(server.store.find(MESSAGES, "to_user_guid", text(p.get("user_guid"))));
		JSONArray data = new JSONArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			if ((offset == 0 || number(mine.get(i).getString("id"), 0) < offset) && (max <= 0 || data.length() < max)) {
				data.put(mine.get(i));
			}
		}
		return BackendServer.okList(data);
	}

	/** The poster's own message, or null. */
	private JSONObject myMessage(Map<String, String> p) {
		JSONObject message = server.store.first(MESSAGES, "id", text(p.get("message_id")));
		return message != null && message.optString("to_user_guid").equals(text(p.get("user_guid"))) ? message : null;
	}

	private JSONObject read(Map<String, String> p) throws Exception {
		JSONObject message = myMessage(p);
		if (message == null) {
			return BackendServer.fail("5005", "消息不存在");
		}
		message.put("message_is_read", "1");
		return BackendServer.ok();
	}

	private JSONObject delete(Map<String, String> p) throws Exception {
		JSONObject message = myMessage(p);
		if (message == null) {
			return BackendServer.fail("5005", "消息不存在");
		}
		server.store.table(MESSAGES).remove(message);
		return BackendServer.ok();
	}

	/** The receiver passes ("1") or refuses ("0") the request a message carries. */
	private JSONObject check(Map<String, String> p) throws Exception {
		JSONObject message = myMessage(p);
		if (message == null) {
			return BackendServer.fail("5005", "消息不存在");
		}
		if (!"2".equals(message.optString("message_status"))) {
			return BackendServer.fail("5006", "该申请已处理");
		}
		boolean pass = "1".equals(p.get("apply_return"));
		String from = message.optString("from_user_guid");
		String me = message.optString("to_user_guid");
		String target = message.optString("message_target_id");
		switch (message.optString("message_code")) {
		case "101":
			for (JSONObject row : server.store.find(REQUESTS, "user_guid", from)) {
				if (row.optString("target_user_guid").equals(me)) {
					server.store.table(REQUESTS).remove(row);
				}
			}
			if (pass && friendship(me, from) == null) {
				server.store.insert(FRIENDS, new JSONObject().put("user_guid", me).put("friend_guid", from));
				server.store.insert(FRIENDS, new JSONObject().put("user_guid", from).put("friend_guid", me));
			}
			break;
		case "201":
			if (pass) {
				if (server.store.first(TeamActions.TEAMS, "team_id", target) == null) {
					return BackendServer.fail("4001", "小组不存在");
				}
				boolean member = false;
				for (JSONObject row : server.store.find(TeamActions.MEMBERS, "team_id", target)) {
					member |= row.optString("user_guid").equals(from);
				}
				if (!member) {
					TeamActions.addMember(server.store, target, from);
				}
			}
			break;
		case "301":
		case "306":
			if (pass) {
				String member = message.optString("message_code").equals("306") ? message.optString("from_team_id") : from;
				JSONObject row = new JSONObject().put("activity_id", target).put("user_guid", from).put("member_id", member);
				if (message.optString("message_code").equals("306")) {
					row.put("team_id", member);
				}
				server.store.insert("activity_members", row);
			}
			break;
		default:
			return BackendServer.fail("5007", "该消息不需要审核");
		}
		message.put("message_status", pass ? "1" : "0");
		return BackendServer.ok();
	}
}
