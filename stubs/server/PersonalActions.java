/*
 * Part of the backend stand-in (see BackendServer): the user's own data, personal folder and power.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalActions {

	/** Uploaded images (UploadActions' table): id, key, img_url, user_guid, target, target_id. */
	static final String IMAGES = "uploads";

	private static final String[][] FOLDERS = { { "idcard", "private_idcard" }, { "studentid", "private_studentid" },
			{ "others", "private_others" } };

	private static final String[] ATTRS = { "attr_atk", "attr_def", "attr_in", "attr_out", "attr_pow", "attr_tec" };

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("mineinformation", "mine_info", p -> BackendServer.ok(mineInfo(user(p.get("user_guid")))));
		server.on("mineinformation", "mine_update_info", this::updateInfo);
		server.on("user", "get_user_info", this::userInfo);
		server.on("mineinformation", "mine_private", this::minePrivate);
		server.on("mineinformation", "mine_private_delete", this::deletePrivate);
		server.on("mineinformation", "mine_activity_marks_of_month", this::marksOfMonth);
		server.on("mineinformation", "mine_activity_list_with_day", this::listWithDay);
	}

	private JSONObject user(String guid) throws Exception {
		JSONObject user = server.store.first("users", "user_guid", guid);
		if (user == null) {
			throw new IllegalArgumentException("no such user");
		}
		return user;
	}

	/** The user's own data as mine_info answers it; height and weight are whole numbers, 0 when not set. */
	private JSONObject mineInfo(JSONObject user) throws Exception {
		String born = user.optString("born_date");
		return new JSONObject().put("user_guid", user.getString("user_guid")).put("nickname", user.optString("nickname"))
				.put("sex", user.optString("sex")).put("city", user.optString("city")).put("logo", logo(user))
				.put("born_date", born).put("age", age(born)).put("height", String.valueOf(BackendServer.number(user.optString("height"), 0)))
				.put("weight", String.valueOf(BackendServer.number(user.optString("weight"), 0))).put("signature", user.optString("signature"))
				.put("level", level(user)).put("user_tags", tags(user));
	}

	/** The head image: the latest upload for the target "user" of this user, else the stored logo. */
	private String logo(JSONObject user) throws Exception {
		String logo = user.optString("logo");
		for (JSONObject image : server.store.find(IMAGES, "target", "user")) {
			if (user.getString("user_guid").equals(image.optString("target_id"))) {
				logo = image.optString("img_url");
			}
		}
		return logo;
	}

	private JSONObject updateInfo(Map<String, String> p) throws Exception {
		JSONObject user = user(p.get("user_guid"));
		String nickname = p.get("nickname");
		if (nickname == null || nickname.trim().isEmpty()) {
			return BackendServer.fail("2001", "昵称不能为空");
		}
		for (String field : new String[] { "nickname", "sex", "born_date", "height", "weight", "city", "signature" }) {
			if (p.containsKey(field)) {
				user.put(field, p.get(field));
			}
		}
		return BackendServer.ok(mineInfo(user));
	}

	/** Another user's (or my own) profile with the power chart data. */
	private JSONObject userInfo(Map<String, String> p) throws Exception {
		JSONObject target = user(p.get("target_user_guid"));
		JSONObject info = mineInfo(target);
		info.put("is_friend", friendState(p.get("user_guid"), target.getString("user_guid")));
		JSONObject sport = new JSONObject();
		List<String> sports = sports(target);
		sport.put("sport_id", target.optString("sport_id", sports.isEmpty() ? "" : String.valueOf(sports.get(0).hashCode() & 0xffff)));
		sport.put("sport_name", sports.isEmpty() ? "" : sports.get(0));
		for (String attr : ATTRS) {
			sport.put(attr, target.optString(attr, "0"));
		}
		info.put("user_attribute", new JSONArray().put(new JSONObject().put("sport", new JSONArray().put(sport))));
		return BackendServer.ok(info);
	}

	/** "1" friends, "2" request pending, "0" none (rows of the friends area, by the app's field names). */
	private String friendState(String me, String other) {
		if (me != null && me.equals(other)) {
			return "1";
		}
		for (String table : new String[] { "friends", "friend_requests" }) {
			for (JSONObject row : server.store.table(table)) {
				String a = row.optString("user_guid");
				String b = row.optString("friend_guid", row.optString("target_user_guid"));
				if ((me != null && me.equals(a) && other.equals(b)) || (other.equals(a) && me != null && me.equals(b))) {
					return table.equals("friends") && !"0".equals(row.optString("done", "1")) ? "1" : "2";
				}
			}
		}
		return "0";
	}

	private JSONObject minePrivate(Map<String, String> p) throws Exception {
		String guid = user(p.get("user_guid")).getString("user_guid");
		JSONArray data = new JSONArray();
		for (String[] folder : FOLDERS) {
			JSONArray imgs = new JSONArray();
			for (JSONObject image : server.store.find(IMAGES, "target", folder[1])) {
				if (guid.equals(image.optString("user_guid"))) {
					imgs.put(new JSONObject().put("id", image.getString("id")).put("img", image.optString("img_url")));
				}
			}
			data.put(new JSONObject().put("type", folder[0]).put("imgs", imgs));
		}
		return BackendServer.okList(data);
	}

	private JSONObject deletePrivate(Map<String, String> p) throws Exception {
		String guid = user(p.get("user_guid")).getString("user_guid");
		JSONObject image = server.store.first(IMAGES, "id", p.get("del_id"));
		if (image == null || !guid.equals(image.optString("user_guid")) || !image.optString("target").startsWith("private_")) {
			return BackendServer.fail("2002", "证件不存在");
		}
		server.store.table(IMAGES).remove(image);
		return BackendServer.ok();
	}

	/** The activities that are mine: published by me ("1"), joined ("2") or followed ("3"). */
	private JSONArray myActivities(String guid) throws Exception {
		JSONArray mine = new JSONArray();
		for (JSONObject activity : server.store.table("activities")) {
			String type = null;
			if (guid.equals(activity.optString("user_guid"))) {
				type = "1";
			} else if (joined(guid, activity, "activity_members") || joined(guid, activity, "joins")) {
				type = "2";
			} else if (joined(guid, activity, "activity_follows")) {
				type = "3";
			}
			if (type != null) {
				mine.put(new JSONObject().put("type", type).put("activity", activity));
			}
		}
		return mine;
	}

	private boolean joined(String guid, JSONObject activity, String table) {
		String id = activity.optString("activity_id", activity.optString("id"));
		for (JSONObject row : server.store.find(table, "activity_id", id)) {
			if (guid.equals(row.optString("user_guid"))) {
				return true;
			}
		}
		return false;
	}

	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");

	/** year, month, day of a date text such as 2025-3-7 or 2025-03-07 12:00; null if none. */
	static int[] ymd(String text) {
		Matcher m = DATE.matcher(text == null ? "" : text);
		if (!m.find()) {
			return null;
		}
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) };
	}

	private JSONObject marksOfMonth(Map<String, String> p) throws Exception {
		String guid = user(p.get("user_guid")).getString("user_guid");
		int year = Integer.parseInt(p.get("year"));
		int month = Integer.parseInt(p.get("month"));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		String[] days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		java.util.Arrays.fill(days, "0");
		JSONArray mine = myActivities(guid);
		for (int i = 0; i < mine.length(); i++) {
			int[] d = ymd(mine.getJSONObject(i).getJSONObject("activity").optString("activity_start_time"));
			if (d != null && d[0] == year && d[1] == month) {
				days[d[2] - 1] = "1";
			}
		}
		return BackendServer.ok(new JSONObject().put("year", String.valueOf(year)).put("month", String.valueOf(month))
				.put("days", String.join(",", days)));
	}

	private JSONObject listWithDay(Map<String, String> p) throws Exception {
		String guid = user(p.get("user_guid")).getString("user_guid");
		int[] day = ymd(p.get("date"));
		JSONArray data = new JSONArray();
		JSONArray mine = myActivities(guid);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject activity = mine.getJSONObject(i).getJSONObject("activity");
			int[] d = ymd(activity.optString("activity_start_time"));
			if (d == null || day == null || d[0] != day[0] || d[1] != day[1] || d[2] != day[2]) {
				continue;
			}
			data.put(new JSONObject().put("activity_id", activity.optString("activity_id", activity.optString("id")))
					.put("activity_name", activity.optString("activity_name"))
					.put("activity_start_time", activity.optString("activity_start_time"))
					.put("activity_status_title", activity.optString("activity_status_title", activity.optString("activity_address")))
					.put("match_day", activity.optString("match_day", "0"))
					.put("activity_type", mine.getJSONObject(i).getString("type"))
					.put("home_team_name", activity.optString("home_team_name")).put("home_score", activity.optString("home_score"))
					.put("away_team_name", activity.optString("away_team_name")).put("away_score", activity.optString("away_score")));
		}
		return BackendServer.okList(data);
	}

	/** Sports of the activities that are mine, most recent first order of the store, at most three. */
	private List<String> sports(JSONObject user) throws Exception {
		Set<String> sports = new LinkedHashSet<String>();
		JSONArray mine = myActivities(user.getString("user_guid"));
		for (int i = 0; i < mine.length() && sports.size() < 3; i++) {
			String sport = mine.getJSONObject(i).getJSONObject("activity").optString("sport_name");
			if (!sport.isEmpty()) {
				sports.add(sport);
			}
		}
		return new java.util.ArrayList<String>(sports);
	}

	/** The user's tags are the sports of the user's activities. */
	private String tags(JSONObject user) throws Exception {
		return String.join(",", sports(user));
	}

	/** One level per five activities of mine, starting at 1. */
	private String level(JSONObject user) throws Exception {
		return String.valueOf(1 + myActivities(user.getString("user_guid")).length() / 5);
	}

	/** Whole years since the birth date, "" without one. */
	static String age(String born) {
		int[] d = ymd(born);
		if (d == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - d[0];
		if (now.get(Calendar.MONTH) + 1 < d[1] || (now.get(Calendar.MONTH) + 1 == d[1] && now.get(Calendar.DAY_OF_MONTH) < d[2])) {
			age--;
		}
		return String.valueOf(Math.max(age, 0));
	}
}
