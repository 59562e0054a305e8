/*
 * Part of the backend stand-in (see BackendServer): the home list, ads, hot events, nearby, city choice and the circle page.
 * Reads the tables other areas own ("activities", "posts", "teams", "users") with the field names the app uses.
 */
package server;

import static server.ManageActions.activityId;
import static server.BackendServer.text;
import static server.BackendServer.number;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers the browsing list actions and the city setter, all answered from the shared Store.
 * Activities are copied and sorted newest first by numeric id, then filtered by city, where an
 * empty city or 全国 matches every city. page() then skips past the row matching offset_id and stops
 * at return_num, which defaults to 10. Circle posts are sorted by like count after the
 * newest-first sort; because Collections.sort is stable, posts with equal counts keep the newer
 * one first. Counts prefer a stored field such as fav_num or likes_num, and otherwise count the
 * rows in the matching table.
 */
public class BrowseActions {

	/** The city value that means every city. */
	static final String ALL_CITIES = "全国";
	/** How many activities the home page's ads show. */
	static final int AD_COUNT = 5;

	void register(BackendServer server) {
		final Store store = server.store;
		// 首页、热门（recommend 1）、附近（recommend 2）：某城市的活动，最新的在前，按 offset_id 分页
		server.on("homepagead", "activity_list", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject activity : newestFirst(store.table("activities"))) {
				if (inCity(activity, p.get("guest_city"))) {
					rows.add(activity);
				}
			}
			return page(store, rows, p);
		});
		// 首页广告：城市里最新的带海报的活动，点击打开该活动
		server.on("homepagead", "ad_list", p -> {
			JSONArray ads = new JSONArray();
			for (JSONObject activity : newestFirst(store.table("activities"))) {
				String logo = logo(activity);
				if (ads.length() < AD_COUNT && !logo.isEmpty() && inCity(activity, p.get("guest_city"))) {
					ads.put(new JSONObject().put("img", logo).put("title", activity.optString("activity_name"))
							.put("ad_link", "").put("ad_jump", "activity").put("ad_jump_id", activityId(activity)));
				}
			}
			return BackendServer.okList(ads);
		});
		// 搜索：活动名包含关键字（及城市、比赛类型）
		server.on("activity", "activity_list_adv", p -> {
			String title = text(p.get("keyword_title"));
			String matchType = text(p.get("match_type"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject activity : newestFirst(store.table("activities"))) {
				if (activity.optString("activity_name").contains(title) && inCity(activity, p.get("keyword_city"))
						&& (matchType.isEmpty() || matchType.equals("0") || matchType.equals(activity.optString("match_type")))) {
					rows.add(activity);
				}
			}
			return page(store, rows, p);
		});
		// 选择城市：登录用户的城市改为所选城市（未登录时只在本机保存）
		server.on("setting", "set_city", p -> {
			String city = text(p.get("city_name"));
			if (city.isEmpty()) {
				return BackendServer.fail("2001", "请选择城市");
			}
			String user = text(p.get("user_guid"));
			if (!user.isEmpty()) {
				JSONObject row = store.first("users", "user_guid", user);
				if (row == null) {
					return BackendServer.fail("1002", "用户不存在");
				}
				row.put("city", city);
			}
			return BackendServer.ok();
		});
		// 运动圈：赞最多的帖子在前（同样多时新的在前），按 offset_id（上一页最后的 forum_id）分页；forum_type 1 小组帖，2 活动帖
		server.on("circle", "hot_forum_list", p -> {
			List<JSONObject> posts = newestFirst(store.table("posts"));
			Collections.sort(posts, (a, b) -> likes(store, b) - likes(store, a));
			String user = text(p.get("user_guid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject post : after(posts, p.get("offset_id"), "forum_id")) {
				if (rows.size() >= number(p.get("return_num"), 10)) {
					break;
				}
				JSONObject author = store.first("users", "user_guid", post.optString("user_guid"));
				rows.add(new JSONObject().put("forum_id", postId(post)).put("user_guid", post.optString("user_guid"))
						.put("nick_name", author == null ? "" : author.optString("nickname")).put("user_logo", author == null ? "" : author.optString("logo"))
						.put("forum_content", post.optString("forum_content")).put("forum_dtime", post.optString("forum_dtime"))
						.put("forum_type", "team".equals(post.optString("forum_type")) ? "1" : "2").put("target_id", post.optString("target_id"))
						.put("from", from(store, post)).put("forum_imgs", images(post))
						.put("likes_num", String.valueOf(likes(store, post))).put("is_liked", liked(store, post, user) ? "1" : "0")
						.put("forum_follows_num", String.valueOf(follows(store, post))));
			}
			return BackendServer.okList(new JSONArray(rows));
		});
	}

	/** One page of activities as the lists read them: return_num rows after the row whose id is offset_id ("0": from the start). */
	static JSONObject page(Store store, List<JSONObject> activities, Map<String, String> p) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject activity : after(activities, p.get("offset_id"), null)) {
			if (rows.length() >= number(p.get("return_num"), 10)) {
				break;
			}
			String creator = activity.optString("creator_guid", activity.optString("user_guid"));
			JSONObject user = store.first("users", "user_guid", creator);
			rows.put(new JSONObject().put("activity_id", activityId(activity)).put("activity_name", activity.optString("activity_name"))
					.put("activity_logo", logo(activity)).put("activity_dtime", activity.optString("activity_start_time"))
					.put("activity_user_guid", creator).put("activity_user_logo", user == null ? "" : user.optString("logo"))
					.put("sport_name", activity.optString("sport_name")).put("activity_fav_num", favs(store, activity))
					.put("activity_address", activity.optString("activity_address"))
					.put("activity_offical", activity.optString("is_offical", "0")).put("activity_status", status(activity)));
		}
		return BackendServer.okList(rows);
	}

	/** The rows after the one whose id is offsetId; all rows when it is empty, "0" or not found. */
	static List<JSONObject> after(List<JSONObject> rows, String offsetId, String idField) {
		String offset = text(offsetId);
		for (int i = 0; i < rows.size() && !offset.isEmpty() && !offset.equals("0"); i++) {
			String id = idField == null ? activityId(rows.get(i)) : postId(rows.get(i));
			if (offset.equals(id)) {
				return rows.subList(i + 1, rows.size());
			}
		}
		// An offset that matches no row gives an empty page rather than starting again from the
		// top.
		return offset.isEmpty() || offset.equals("0") ? rows : new ArrayList<JSONObject>();
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, (a, b) -> number(b.optString("id"), 0) - number(a.optString("id"), 0));
		return sorted;
	}

	static boolean inCity(JSONObject activity, String city) {
		String wanted = text(city);
		return wanted.isEmpty() || wanted.equals(ALL_CITIES) || wanted.equals(activity.optString("activity_city"));
	}

	/** How many follow the activity: its fav_num, else its rows in "activity_follows". */
	static String favs(Store store, JSONObject activity) {
		return activity.has("fav_num") ? activity.optString("fav_num") : String.valueOf(store.find("activity_follows", "activity_id", activityId(activity)).size());
	}

	static String postId(JSONObject post) {
		return post.optString("forum_id", post.optString("id"));
	}

	static String logo(JSONObject activity) {
		return activity.optString("activity_logo", activity.optString("activity_img_url"));
	}

	/** 1 进行中，2 报名中，3 已结束：the stored status, else worked out from the start and end times. */
	static String status(JSONObject activity) {
		if (!activity.optString("activity_status").isEmpty()) {
			return activity.optString("activity_status");
		}
		Date start = date(activity.optString("activity_start_time"));
		Date end = date(activity.optString("activity_end_time"));
		Date now = new Date();
		if (end != null && now.after(end)) {
			return "3";
		}
		// With no stored status, a time past the end gives 3 and a started activity gives 1. A
		// missing or unparseable start time gives 2, and a missing end time never gives 3.
		return start != null && !now.before(start) ? "1" : "2";
	}

	static Date date(String text) {
		for (String format : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(format).parse(text);
			} catch (Exception e) {
				// next format
			}
		}
		return null;
	}

	/** Where a post was written: the team's or the activity's name. */
	static String from(Store store, JSONObject post) {
		String target = post.optString("target_id");
		if (post.optString("forum_type").equals("team")) {
			JSONObject team = store.first("teams", "team_id", target);
			return team == null ? "" : team.optString("team_name");
		}
		JSONObject activity = store.first("activities", "activity_id", target);
		if (activity == null) {
			activity = store.first("activities", "id", target);
		}
		return activity == null ? "" : activity.optString("activity_name");
	}

	static JSONArray images(JSONObject post) {
		Object images = post.opt("forum_imgs");
		if (images instanceof JSONArray) {
			return (JSONArray) images;
		}
		try {
			return new JSONArray(String.valueOf(images));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	static int likes(Store store, JSONObject post) {
		return post.has("likes_num") ? number(post.optString("likes_num"), 0) : store.find("post_likes", "forum_id", postId(post)).size();
	}

	static boolean liked(Store store, JSONObject post, String user) {
		for (JSONObject like : store.find("post_likes", "forum_id", postId(post))) {
			if (!user.isEmpty() && user.equals(like.optString("user_guid"))) {
				return true;
			}
		}
		return false;
	}

	static int follows(Store store, JSONObject post) {
		return post.has("forum_follows_num") ? number(post.optString("forum_follows_num"), 0)
				: store.find("post_follows", "forum_id", postId(post)).size();
	}


}
