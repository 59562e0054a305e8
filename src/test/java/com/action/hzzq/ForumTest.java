/*
 * Drives the team message board, the posting screen and the two post-detail screens under
 * Robolectric against the backend server from TestSupport. The team and post helpers seed its
 * store directly, copying each generated id into the team_id, forum_id and forum_follow_id fields
 * that the screens and assertions read. Each test waits for a screen to load, clicks through it
 * the way a user would, then polls with TestSupport.waitFor until the expected view or store state
 * appears. Checks cover the adapters' items and the store rows. Every store read or write holds
 * the lock on server.store.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.AllPostAdapter;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.model.LikeInfo;
import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.sporter.AllPostActivity;
import com.action.hzzq.sporter.AllPostDetialsActivity;
import com.action.hzzq.sporter.PostingActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.ThisPostDetialsActivity;
import com.action.hzzq.sporter.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;

/** Forum posts of a team: write with images, details, like, comment, delete. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	private Application app;
	private BackendServer server;

	/**
	 * Runs before each test, so every test gets the application and the server handle afresh.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** A team whose captain is the given user, as the team area keeps it. */
	private String team(JSONObject captain) throws Exception {
		// Held for the insert and the id copy together, so a test reading under the same lock
		// never sees a team row without its team_id.
		synchronized (server.store) {
			JSONObject team = server.store.insert("teams", new JSONObject().put("team_name", "论坛组")
					.put("creator_guid", captain.getString("user_guid")).put("user_guid", captain.getString("user_guid")));
			// The store's generated id is copied into team_id because the board and the post rows
			// refer to a team by that field. The captain is stored as both creator_guid and
			// user_guid.
			team.put("team_id", team.getString("id"));
			return team.getString("team_id");
		}
	}

	/** An earlier post of a team, with its likers and commenters. */
	private String post(JSONObject author, String teamId, String content, JSONObject... likersAndCommenters) throws Exception {
		synchronized (server.store) {
			// A team post has activity_id 0 and a target_id equal to its team_id. It carries one
			// image URL, so a seeded post is never image-less.
			JSONObject post = server.store.insert("posts", new JSONObject().put("user_guid", author.getString("user_guid"))
					.put("forum_type", "team").put("activity_id", "0").put("team_id", teamId).put("target_id", teamId)
					.put("forum_content", content).put("forum_dtime", "2024-05-01 10:00")
					.put("forum_imgs", new JSONArray().put("http://127.0.0.1/qiniu/post/old")));
			post.put("forum_id", post.getString("id"));
			// Each extra user both likes the post and leaves one comment with fixed text. For
			// example, passing one fan yields one liker and one comment, which is what
			// openPostShowsCommentsAndLikers asserts.
			for (JSONObject user : likersAndCommenters) {
				server.store.insert("post_likes", new JSONObject().put("forum_id", post.getString("id")).put("user_guid", user.getString("user_guid")));
				JSONObject follow = server.store.insert("post_follows", new JSONObject().put("forum_id", post.getString("id"))
						.put("user_guid", user.getString("user_guid")).put("forum_follow_content", "好帖")
						.put("forum_follow_dtime", "2024-05-01 11:00"));
				// commentThenDeleteIt reads this field back through getForum_follow_id to find the
				// row it deleted.
				follow.put("forum_follow_id", follow.getString("id"));
			}
			return post.getString("forum_id");
		}
	}

	/** The team's message board as TeamDetailActivity opens it. */
	private AllPostActivity board(String teamId, boolean leader) {
		// setup() runs the create, start and resume steps. is_member is always true here, and
		// leader is passed as is_leader; the delete tests open the board with true.
		return Robolectric.buildActivity(AllPostActivity.class, new Intent(app, AllPostActivity.class).putExtra("team_id", teamId)
				.putExtra("is_member", true).putExtra("is_leader", leader)).setup().get();
	}

	/**
	 * The list carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
	 * gives the AllPostAdapter, whose count covers posts only.
	 */
	private static AllPostAdapter posts(AllPostActivity board) {
		ListView list = (ListView) board.findViewById(R.id.listview_all_post_list);
		return (AllPostAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * On the details list the two header rows hold the post and its likers, so the wrapped count
	 * equals the number of comments.
	 */
	private static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}


	/**
	 * Writes a real 40x30 PNG under DCIM/Forum on external storage so the posting screen has an
	 * actual file to upload. mkdirs creates the folder on first use.
	 */
	private static File image(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Forum/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** An empty post is caught; a post with two images goes up through the uploads and heads the list with them. */
	@Test
	public void postWithImagesHeadsTheList() throws Exception {
		JSONObject me = TestSupport.loggedIn(app, "13800000901", "发帖人");
		String teamId = team(me);
		post(me, teamId, "旧帖");
		AllPostActivity board = board(teamId, false);
		// Waiting for the seeded post first means the later count of 2 can only come from the new
		// post.
		TestSupport.waitFor(() -> posts(board).getCount() == 1);

		shadowOf(board).clickMenuItem(R.id.action_all_post_send);
		// Robolectric records the started intent but does not launch it, so the posting screen is
		// built from that intent.
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
		// Submitting before any text is typed must show the empty-content toast.
		shadowOf(posting).clickMenuItem(R.id.actionbar_menu_complete);
		assertEquals(app.getString(R.string.tip_post_content_cannot_be_empty), TestSupport.toastText());

		GridView grid = (GridView) posting.findViewById(R.id.gridview_postingactivity_upPhoto);
		// In the empty grid, position 0 is the add cell. Tapping it starts the picker, whose
		// answer is fed back with result code 109 and a files list, the shape ImagesTest shows the
		// picker returning.
		grid.performItemClick(null, 0, 0);
		Bundle files = new Bundle();
		files.putStringArrayList("files", new ArrayList<String>(Arrays.asList(image("a.png").getPath(), image("b.png").getPath())));
		shadowOf(posting).receiveResult(shadowOf(posting).getNextStartedActivity(), 109, new Intent().putExtras(files));
		assertEquals(3, grid.getAdapter().getCount()); // two images and the add cell
		((TextView) posting.findViewById(R.id.editText_postingactivity_postcontent)).setText("周末约球");
		shadowOf(posting).clickMenuItem(R.id.actionbar_menu_complete);
		// The posting screen is expected to finish itself once the post is accepted. Waiting for
		// that comes before checking the board.
		TestSupport.waitFor(posting::isFinishing);

		// The board reloads on the broadcast: the new post first, with its two uploaded images.
		TestSupport.waitFor(() -> posts(board).getCount() == 2);
		AllPostInfo first = (AllPostInfo) posts(board).getItem(0);
		assertEquals("周末约球", first.getForum_content());
		assertEquals("发帖人", first.getNick_name());
		assertEquals(2, first.getForum_imgs().size());
		// Each image URL must match an uploads row owned by the poster. This shows both images
		// went through the upload under that user.
		for (String url : first.getForum_imgs()) {
			synchronized (server.store) {
				assertEquals(me.getString("user_guid"), server.store.first("uploads", "img_url", url).getString("user_guid"));
			}
		}
		// A null convertView makes getView build a fresh row, so the image grid is checked as a
		// newly drawn row would show it.
		View row = posts(board).getView(0, null, (ListView) board.findViewById(R.id.listview_all_post_list));
		assertEquals(2, ((GridView) row.findViewById(R.id.gridView_post_item_postimage)).getAdapter().getCount());
	}

	/** A post opened by its id shows its text, its comments and its likers. */
	@Test
	public void openPostShowsCommentsAndLikers() throws Exception {
		JSONObject fan = TestSupport.loggedIn(app, "13800000912", "球迷");
		JSONObject me = TestSupport.loggedIn(app, "13800000911", "楼主");
		// The author is logged in after the fan. The fan is passed to post, so the post gets
		// exactly one like and one comment, both from the fan.
		String forumId = post(me, team(me), "今晚训练", fan);

		ActivityController<ThisPostDetialsActivity> controller = Robolectric.buildActivity(ThisPostDetialsActivity.class,
				new Intent(app, ThisPostDetialsActivity.class).putExtra("forum_id", forumId)).setup();
		// Window focus is delivered explicitly before waiting for the screen to load.
		controller.windowFocusChanged(true);
		ThisPostDetialsActivity details = controller.get();
		View sendBar = details.findViewById(R.id.relativeLayout_all_post_detials_layout);
		// The send bar becoming visible is taken as the sign that the post has loaded.
		TestSupport.waitFor(() -> sendBar.getVisibility() == View.VISIBLE);

		ListView list = (ListView) details.findViewById(R.id.listview_all_post_detials_list);
		// Position 0 of the full adapter is the first header row, with the post's text and author.
		// Position 1 is the second header row, holding the likers strip.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("今晚训练", ((TextView) head.findViewById(R.id.textView_post_item_head_postcontent)).getText().toString());
		assertEquals("楼主", ((TextView) head.findViewById(R.id.textView_post_item_head_username)).getText().toString());
		assertEquals(1, wrapped(list).getCount());
		PostDiscussInfo comment = (PostDiscussInfo) wrapped(list).getItem(0);
		assertEquals("好帖", comment.getForum_follow_content());
		assertEquals("球迷", comment.getNick_name());
		HorizontalListView likers = (HorizontalListView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.horizontallistview_post_item_head_likelist);
		assertEquals(1, likers.getAdapter().getCount());
		assertEquals(fan.getString("user_guid"), ((LikeInfo) likers.getAdapter().getItem(0)).getUser_guid());
	}

	/** A post deleted meanwhile shows the server's answer; a tap on its like row then sends nothing. */
	@Test
	public void likeOnAPostThatIsGoneDoesNothing() throws Exception {
		JSONObject me = TestSupport.loggedIn(app, "13800000913", "删帖又看帖");
		String forumId = post(me, team(me), "已删的帖");
		synchronized (server.store) {
			// The post row is removed straight from the store, so the details screen asks for an
			// id the server no longer has.
			server.store.table("posts").remove(server.store.first("posts", "forum_id", forumId));
		}
		ThisPostDetialsActivity details = Robolectric.buildActivity(ThisPostDetialsActivity.class,
				new Intent(app, ThisPostDetialsActivity.class).putExtra("forum_id", forumId)).setup().windowFocusChanged(true).get();
		// The screen must show the expected not-found toast before the like row is tapped.
		TestSupport.waitFor(() -> "帖子不存在".equals(TestSupport.toastText()));
		ListView list = (ListView) details.findViewById(R.id.listview_all_post_detials_list);
		// Row 1 is the header holding the like control. Tapping it after the failed load must
		// leave the post_likes table without a row for this id.
		list.getAdapter().getView(1, null, list).findViewById(R.id.relativeLayout_post_item_head_like).performClick();
		synchronized (server.store) {
			assertTrue(server.store.find("post_likes", "forum_id", forumId).isEmpty());
		}
	}

	/** Liking from the list counts up and puts me among the likers; a second tap (in the details) takes it back. */
	@Test
	public void likeCountsUpAndSecondTapTakesItBack() throws Exception {
		JSONObject captain = TestSupport.loggedIn(app, "13800000922", "队长");
		JSONObject me = TestSupport.loggedIn(app, "13800000921", "点赞人");
		String teamId = team(captain);
		post(captain, teamId, "点个赞");
		// Opened as a plain member, not as leader, and the liker is not the post's author.
		AllPostActivity board = board(teamId, false);
		TestSupport.waitFor(() -> posts(board).getCount() == 1);

		ListView list = (ListView) board.findViewById(R.id.listview_all_post_list);
		View row = posts(board).getView(0, null, list);
		row.findViewById(R.id.linearLayout_post_item_like_click).performClick();
		// The count is asserted with no wait, so the row must show 1 straight after the click. The
		// store row is then awaited separately.
		assertEquals("1", ((TextView) row.findViewById(R.id.textView_post_item_like_num)).getText().toString());
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.find("post_likes", "user_guid", me.getString("user_guid")).size() == 1;
			}
		});

		// The comment control starts AllPostDetialsActivity for this post, which is built from the
		// recorded intent.
		row.findViewById(R.id.linearLayout_post_item_follow_click).performClick();
		AllPostDetialsActivity details = Robolectric.buildActivity(AllPostDetialsActivity.class,
				shadowOf(board).getNextStartedActivity()).setup().get();
		HorizontalListView likers = (HorizontalListView) details.findViewById(R.id.horizontallistview_post_item_head_likelist);
		TestSupport.waitFor(() -> likers.getAdapter().getCount() == 1);
		assertEquals(me.getString("user_guid"), ((LikeInfo) likers.getAdapter().getItem(0)).getUser_guid());

		// The second tap on the like control, this time in the details, must empty the likers
		// strip.
		details.findViewById(R.id.relativeLayout_post_item_head_like).performClick();
		TestSupport.waitFor(() -> likers.getAdapter().getCount() == 0);
		// The board reloads on the details' broadcast and shows the count back at 0.
		TestSupport.waitFor(() -> "0".equals(((AllPostInfo) posts(board).getItem(0)).getLikes_num()));
		// After the reload the board's item must also show that the current user no longer likes
		// the post.
		assertEquals("0", ((AllPostInfo) posts(board).getItem(0)).getIs_liked());
	}

	/** A comment appears in the details' list, and deleting it (long press) takes it out again. */
	@Test
	public void commentThenDeleteIt() throws Exception {
		JSONObject me = TestSupport.loggedIn(app, "13800000931", "评论人");
		String teamId = team(me);
		post(me, teamId, "说两句");
		AllPostActivity board = board(teamId, true);
		TestSupport.waitFor(() -> posts(board).getCount() == 1);
		posts(board).getView(0, null, (ListView) board.findViewById(R.id.listview_all_post_list))
				.findViewById(R.id.linearLayout_post_item_follow_click).performClick();
		AllPostDetialsActivity details = Robolectric.buildActivity(AllPostDetialsActivity.class,
				shadowOf(board).getNextStartedActivity()).setup().get();
		ListView list = (ListView) details.findViewById(R.id.listview_all_post_detials_list);

		details.findViewById(R.id.button_all_post_detials_send).performClick();
		// Sending with an empty box must show the empty-comment toast; only the second send
		// carries text.
		assertEquals(app.getString(R.string.tip_post_commont_cannot_be_empty), TestSupport.toastText());
		((TextView) details.findViewById(R.id.editText_all_post_detials_content)).setText("我来了");
		details.findViewById(R.id.button_all_post_detials_send).performClick();
		TestSupport.waitFor(() -> wrapped(list).getCount() == 1);
		PostDiscussInfo comment = (PostDiscussInfo) wrapped(list).getItem(0);
		assertEquals("我来了", comment.getForum_follow_content());
		assertEquals("评论人", comment.getNick_name());

		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		longClick.onItemLongClick(list, null, 2, 2); // below the two header rows
		TestSupport.waitFor(() -> wrapped(list).getCount() == 0);
		synchronized (server.store) {
			// The row is looked up by the id taken from the adapter item, so this checks the same
			// comment the list showed.
			assertTrue(server.store.find("post_follows", "forum_follow_id", comment.getForum_follow_id()).isEmpty());
		}
	}

	/** Deleting my post (after confirming) takes it off the list and out of the store. */
	@Test
	public void deleteMyPostLeavesTheList() throws Exception {
		JSONObject me = TestSupport.loggedIn(app, "13800000941", "删帖人");
		String teamId = team(me);
		String forumId = post(me, teamId, "要删的帖");
		AllPostActivity board = board(teamId, true);
		TestSupport.waitFor(() -> posts(board).getCount() == 1);

		View row = posts(board).getView(0, null, (ListView) board.findViewById(R.id.listview_all_post_list));
		// On a leader's board the author's own post shows the delete icon. The click then opens a
		// confirmation dialog, whose positive button is pressed.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_post_item_delete).getVisibility());
		row.findViewById(R.id.imageView_post_item_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> posts(board).getCount() == 0);
		synchronized (server.store) {
			assertTrue(server.store.find("posts", "forum_id", forumId).isEmpty());
		}
	}

	/** Two of my posts deleted one after the other, the second confirmed before the first answer: both go. */
	@Test
	public void twoPostsDeletedQuickly() throws Exception {
		JSONObject me = TestSupport.loggedIn(app, "13800000942", "删两帖");
		String teamId = team(me);
		post(me, teamId, "第一帖");
		post(me, teamId, "第二帖");
		AllPostActivity board = board(teamId, true);
		TestSupport.waitFor(() -> posts(board).getCount() == 2);
		// Both deletions are confirmed back to back with no wait between, so the second may run
		// while the first is still pending. Row i is rebuilt from the adapter on each pass.
		for (int i = 0; i < 2; i++) {
			posts(board).getView(i, null, (ListView) board.findViewById(R.id.listview_all_post_list))
					.findViewById(R.id.imageView_post_item_delete).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		TestSupport.waitFor(() -> posts(board).getCount() == 0);
		synchronized (server.store) {
			// Querying by team_id checks that both posts are gone in one lookup.
			assertTrue(server.store.find("posts", "team_id", teamId).isEmpty());
		}
	}
}
