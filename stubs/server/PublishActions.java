/*
 * Part of the backend stand-in (see BackendServer): publishing activities (table "activities").
 * activity_new (posted to homepagead by PublishActionActivity) stores a row of the table "activities"
 * with every posted field, plus the names the list screens (HotEventsActivity, NearbyListActivity:
 * activity_dtime, activity_logo, activity_user_guid, activity_user_logo, activity_offical) and
 * ActionDetailsActivity (activity_content, creator_guid, creator_nick_name, creator_logo,
 * activity_is_need2check, activity_type, is_offical, statistics_url) read. The status (from the
 * times), the follower counts and the viewer-dependent is_member, is_fav, is_modify are worked out
 * by the list and detail actions.
 */
package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PublishActions {

	private BackendServer server;

	void register(BackendServer server) {
		this.server = server;
		server.on("homepagead", "activity_new", this::activityNew);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private JSONObject activityNew(Map<String, String> p) throws Exception {
		JSONObject creator = server.store.first("users", "user_guid", p.get("user_guid"));
		if (creator == null) {
			return BackendServer.fail("2001", "用户不存在");
		}
		if (empty(p.get("activity_name")) || empty(p.get("activity_city")) || empty(p.get("activity_address"))
				|| empty(p.get("activity_start_time"))) {
			return BackendServer.fail("4001", "活动名称、城市、地点和开始时间不能为空");
		}
		JSONObject row = new JSONObject();
		for (Map.Entry<String, String> field : p.entrySet()) {
			if (!field.getKey().equals("actioncode") && !field.getKey().equals("timestamp") && !field.getKey().equals("token")) {
				row.put(field.getKey(), field.getValue() == null ? "" : field.getValue());
			}
		}
		// The poster arrives as the key of its upload; lists and details show it by its URL.
		String key = p.get("activity_img_url");
		JSONObject upload = empty(key) ? null : server.store.first("uploads", "key", key);
		String logo = upload != null ? upload.getString("img_url") : (empty(key) ? "" : UploadActions.urlOf(key));
		String creatorLogo = creator.optString("logo", "");
		row.put("activity_logo", logo)
				.put("activity_content", p.get("activity_intro") == null ? "" : p.get("activity_intro"))
				.put("activity_dtime", p.get("activity_start_time"))
				.put("activity_is_need2check", p.get("need_to_verify") == null ? "0" : p.get("need_to_verify"))
				// match_type "2" is a team match (EntrantActivity); activity_type "1" is a free (single person) activity.
				.put("activity_type", "2".equals(p.get("match_type")) ? "2" : "1")
				.put("creator_guid", p.get("user_guid")).put("activity_user_guid", p.get("user_guid"))
				.put("creator_nick_name", creator.optString("nickname", ""))
				.put("creator_logo", creatorLogo).put("activity_user_logo", creatorLogo)
				// A user's activity is not an official one. Its status and follower count are worked out when read.
				.put("is_offical", "0").put("activity_offical", "0")
				.put("statistics_url", "")
				.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		server.store.insert("activities", row);
		row.put("activity_id", row.getString("id"));
		return BackendServer.ok(new JSONObject().put("activity_id", row.getString("activity_id")));
	}
}
