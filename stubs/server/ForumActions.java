/*
 * Part of the backend stand-in (see BackendServer): forum posts, likes and comments.
 * Tables: "posts" (forum_id = id, user_guid, forum_type "activity"|"team", activity_id, team_id,
 * target_id, forum_content, forum_dtime, forum_imgs: the image URLs), "post_likes" (forum_id,
 * user_guid) and "post_follows" (forum_follow_id = id, forum_id, user_guid, forum_follow_content,
 * forum_follow_dtime). Counts are worked out from the like and comment rows.
 */
package server;

import static server.BackendServer.text;
import static server.BackendServer.number;
import static server.BackendServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps forum posts, likes and comments in the shared Store and answers the forum actions from
 * them. A post's forum_id is copied from the id that the inserted row carries, and likes and
 * comments point back to it by forum_id. row() therefore recounts likes and comments from
 * post_likes and post_follows instead of reading a stored count. Lists run newest first by
 * reversing table order, while comments stay in insertion order. Creating, commenting and liking
 * first check that the user exists, and deleting a post also removes its likes and comments.
 */
public class ForumActions {

	/** How many comments a post in the list brings along as a preview. */
	static final int FOLLOW_PREVIEW = 2;

	private Store store;

	void register(BackendServer server) {
		store = server.store;
		server.on("forum", "forum_list", this::list);
		server.on("forum", "forum_new", this::create);
		server.on("forum", "forum_detail", p -> {
			JSONObject post = post(p.get("forum_id"));
			return post == null ? noPost() : BackendServer.ok(row(post, text(p.get("user_guid"))));
		});
		server.on("forum", "forum_detail_follow", p -> {
			JSONObject post = post(p.get("forum_id"));
			if (post == null) {
				return noPost();
			}
			JSONArray rows = new JSONArray();
			for (JSONObject follow : follows(post)) {
				rows.put(followRow(follow));
			}
			return BackendServer.okList(rows);
		});
		server.on("forum", "forum_follow_new", this::follow);
		server.on("forum", "forum_follow_delete", this::deleteFollow);
		server.on("forum", "forum_likes", this::like);
		server.on("forum", "forum_likes_users", p -> {
			JSONObject post = post(p.get("forum_id"));
			if (post == null) {
				return noPost();
			}
			// 最近点赞的在前
			List<JSONObject> likes = store.find("post_likes", "forum_id", post.getString("forum_id"));
			Collections.reverse(likes);
			JSONArray rows = new JSONArray();
			for (JSONObject like : likes) {
				JSONObject user = store.first("users", "user_guid", like.getString("user_guid"));
				rows.put(new JSONObject().put("user_guid", like.getString("user_guid"))
						.put("nick_name", user == null ? "" : user.optString("nickname"))
						.put("user_logo", user == null ? "" : user.optString("logo")));
			}
			return BackendServer.okList(rows);
		});
		server.on("forum", "forum_delete", this::delete);
	}

	/** 某活动（forum_type activity）或某小组（team）的帖子，新的在前，offset_id 之后的 return_num 条。 */
	private JSONObject list(Map<String, String> p) throws Exception {
		String type = text(p.get("forum_type"));
		String target = text(type.equals("activity") ? p.get("activity_id") : p.get("team_id"));
		int max = number(p.get("return_num"), 10);
		String offset = text(p.get("offset_id"));
		List<JSONObject> posts = new ArrayList<JSONObject>(store.table("posts"));
		Collections.reverse(posts);
		boolean started = offset.isEmpty() || offset.equals("0");
		JSONArray rows = new JSONArray();
		for (JSONObject post : posts) {
			if (!post.getString("forum_type").equals(type) || !post.getString("target_id").equals(target)) {
				continue;
			}
			// Posts up to and including the offset_id post are skipped. An offset that matches
			// none of this target's posts leaves started false, so the page is empty.
			if (!started) {
				started = post.getString("forum_id").equals(offset);
				continue;
			}
			if (rows.length() >= max) {
				break;
			}
			JSONObject row = row(post, text(p.get("user_guid")));
			JSONArray preview = new JSONArray();
			List<JSONObject> follows = follows(post);
			// Only the last FOLLOW_PREVIEW comments go along: 5 comments give the 4th and 5th, and
			// fewer than two give all of them.
			for (JSONObject follow : follows.subList(Math.max(0, follows.size() - FOLLOW_PREVIEW), follows.size())) {
				preview.put(followRow(follow));
			}
			rows.put(row.put("follow_array", preview));
		}
		return BackendServer.okList(rows);
	}

	/** 发帖：内容不能为空，活动或小组要存在；imgs 是逗号隔开的上传 key，存成图片网址。 */
	private JSONObject create(Map<String, String> p) throws Exception {
		String user = text(p.get("user_guid"));
		if (store.first("users", "user_guid", user) == null) {
			return BackendServer.fail("5001", "用户不存在");
		}
		String content = text(p.get("forum_content"));
		if (content.isEmpty()) {
			return BackendServer.fail("5002", "帖子内容不能为空");
		}
		String type = text(p.get("forum_type"));
		String target;
		if (type.equals("activity")) {
			target = text(p.get("activity_id"));
			if (store.first("activities", "activity_id", target) == null && store.first("activities", "id", target) == null) {
				return BackendServer.fail("5003", "活动不存在");
			}
		} else if (type.equals("team")) {
			target = text(p.get("team_id"));
			if (team(target) == null) {
				return BackendServer.fail("5003", "小组不存在");
			}
		} else {
			return BackendServer.fail("5003", "帖子没有所属的活动或小组");
		}
		JSONArray images = new JSONArray();
		for (String key : text(p.get("imgs")).split(",")) {
			if (!key.trim().isEmpty()) {
				JSONObject upload = store.first("uploads", "key", key.trim());
				images.put(upload == null ? UploadActions.urlOf(key.trim()) : upload.getString("img_url"));
			}
		}
		JSONObject post = store.insert("posts", new JSONObject().put("user_guid", user).put("forum_type", type)
				.put("activity_id", type.equals("activity") ? target : "0").put("team_id", type.equals("team") ? target : "0")
				.put("target_id", target).put("forum_content", content).put("forum_dtime", now()).put("forum_imgs", images));
		post.put("forum_id", post.getString("id"));
		return BackendServer.ok(row(post, user));
	}

	private JSONObject follow(Map<String, String> p) throws Exception {
		String user = text(p.get("user_guid"));
		if (store.first("users", "user_guid", user) == null) {
			return BackendServer.fail("5001", "用户不存在");
		}
		JSONObject post = post(p.get("forum_id"));
		if (post == null) {
			return noPost();
		}
		String content = text(p.get("follow_content"));
		if (content.isEmpty()) {
			return BackendServer.fail("5002", "评论内容不能为空");
		}
		JSONObject follow = store.insert("post_follows", new JSONObject().put("forum_id", post.getString("forum_id"))
				.put("user_guid", user).put("forum_follow_content", content).put("forum_follow_dtime", now()));
		follow.put("forum_follow_id", follow.getString("id"));
		return BackendServer.ok(followRow(follow));
	}

	/** 删评论：评论人、帖子作者或帖子所属小组/活动的创建者可删。 */
	private JSONObject deleteFollow(Map<String, String> p) throws Exception {
		JSONObject follow = store.first("post_follows", "forum_follow_id", text(p.get("follow_id")));
		if (follow == null) {
			return BackendServer.fail("5005", "评论不存在");
		}
		String user = text(p.get("user_guid"));
		JSONObject post = post(follow.getString("forum_id"));
		if (!user.equals(follow.getString("user_guid")) && (post == null || !mayManage(post, user))) {
			return BackendServer.fail("5006", "没有权限删除这条评论");
		}
		store.table("post_follows").remove(follow);
		return BackendServer.ok();
	}

	/** todo=likes 点赞（一人一次），todo=cancel 取消。 */
	private JSONObject like(Map<String, String> p) throws Exception {
		String user = text(p.get("user_guid"));
		if (store.first("users", "user_guid", user) == null) {
			return BackendServer.fail("5001", "用户不存在");
		}
		JSONObject post = post(p.get("forum_id"));
		if (post == null) {
			return noPost();
		}
		JSONObject mine = myLike(post, user);
		String todo = text(p.get("todo"));
		if (todo.equals("likes")) {
			if (mine != null) {
				return BackendServer.fail("5007", "已经赞过了");
			}
			store.insert("post_likes", new JSONObject().put("forum_id", post.getString("forum_id")).put("user_guid", user));
		} else if (todo.equals("cancel")) {
			if (mine == null) {
				return BackendServer.fail("5008", "还没有赞过");
			}
			store.table("post_likes").remove(mine);
		} else {
			return BackendServer.fail("5009", "未知的操作 " + todo);
		}
		return BackendServer.ok(new JSONObject().put("likes_num", String.valueOf(store.find("post_likes", "forum_id", post.getString("forum_id")).size())));
	}

	/** 删帖：作者或帖子所属小组/活动的创建者可删，赞和评论一起删掉。 */
	private JSONObject delete(Map<String, String> p) throws Exception {
		JSONObject post = post(p.get("forum_id"));
		if (post == null) {
			return noPost();
		}
		if (!mayManage(post, text(p.get("user_guid")))) {
			return BackendServer.fail("5006", "没有权限删除这个帖子");
		}
		String id = post.getString("forum_id");
		store.table("posts").remove(post);
		store.table("post_likes").removeAll(store.find("post_likes", "forum_id", id));
		store.table("post_follows").removeAll(store.find("post_follows", "forum_id", id));
		return BackendServer.ok();
	}

	/** 帖子作者，或帖子所属小组/活动的创建者。 */
	private boolean mayManage(JSONObject post, String user) {
		if (user.isEmpty()) {
			return false;
		}
		if (user.equals(post.optString("user_guid"))) {
			return true;
		}
		JSONObject owner;
		if (post.optString("forum_type").equals("team")) {
			owner = team(post.optString("target_id"));
		} else {
			owner = store.first("activities", "activity_id", post.optString("target_id"));
			if (owner == null) {
				owner = store.first("activities", "id", post.optString("target_id"));
			}
		}
		return owner != null && user.equals(owner.optString("creator_guid", owner.optString("user_guid")));
	}

	private JSONObject team(String id) {
		JSONObject team = store.first("teams", "team_id", id);
		return team == null ? store.first("teams", "id", id) : team;
	}

	private JSONObject post(String id) {
		return store.first("posts", "forum_id", text(id));
	}

	private JSONObject myLike(JSONObject post, String user) throws Exception {
		for (JSONObject like : store.find("post_likes", "forum_id", post.getString("forum_id"))) {
			if (like.getString("user_guid").equals(user)) {
				return like;
			}
		}
		return null;
	}

	/** 评论按发表先后排列。 */
	private List<JSONObject> follows(JSONObject post) throws Exception {
		return store.find("post_follows", "forum_id", post.getString("forum_id"));
	}

	/** A post as the app reads it (nick_name and user_logo are the author's). */
	private JSONObject row(JSONObject post, String viewer) throws Exception {
		String id = post.getString("forum_id");
		JSONObject author = store.first("users", "user_guid", post.getString("user_guid"));
		return new JSONObject().put("forum_id", id).put("user_guid", post.getString("user_guid"))
				.put("nick_name", author == null ? "" : author.optString("nickname"))
				.put("user_logo", author == null ? "" : author.optString("logo"))
				.put("forum_content", post.getString("forum_content")).put("forum_dtime", post.getString("forum_dtime"))
				.put("forum_type", post.getString("forum_type")).put("target_id", post.getString("target_id"))
				.put("forum_imgs", post.getJSONArray("forum_imgs"))
				.put("likes_num", String.valueOf(store.find("post_likes", "forum_id", id).size()))
				.put("is_liked", myLike(post, viewer) != null ? "1" : "0")
				.put("forum_follows_num", String.valueOf(store.find("post_follows", "forum_id", id).size()));
	}

	private JSONObject followRow(JSONObject follow) throws Exception {
		JSONObject user = store.first("users", "user_guid", follow.getString("user_guid"));
		return new JSONObject().put("forum_follow_id", follow.getString("forum_follow_id"))
				.put("forum_id", follow.getString("forum_id")).put("user_guid", follow.getString("user_guid"))
				.put("nick_name", user == null ? "" : user.optString("nickname"))
				.put("user_logo", user == null ? "" : user.optString("logo"))
				.put("forum_follow_content", follow.getString("forum_follow_content"))
				.put("forum_follow_dtime", follow.getString("forum_follow_dtime"));
	}

	private static JSONObject noPost() {
		return BackendServer.fail("5004", "帖子不存在");
	}



}
