/*
 * Drives the app's browsing screens under Robolectric against the BackendServer returned by
 * TestSupport. Each test seeds data into the app's local database, into its shared preferences or
 * into server.store, then starts activities and waits for the lists they fill. Most tests first
 * call chooseCity so MainActivity starts with a city already set. They insert rows with activity
 * or post, and read lists through rows and rowName, which skip the XListView header and footer.
 * Every access to server.store from the test thread is wrapped in synchronized (server.store), and
 * tearDown clears the sporter.location property that some tests set as the located city.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.GpsLocationActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.ToolActivity;
import com.action.hzzq.util.DBHelper;
import com.htz.alphabeticalorder.CharacterParser;
import com.htz.alphabeticalorder.SideBar;
import com.htz.alphabeticalorder.SortModel;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import com.action.hzzq.adapter.MainAcitvityListInfo;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.CirclePageActivity;
import com.action.hzzq.sporter.HotEventsActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.NearbyListActivity;
import com.action.hzzq.sporter.SearchHotsActionActivity;
import com.action.hzzq.sporter.SearchNearActionActivity;
import com.action.hzzq.sporter.TeamDetailActivity;
import com.widget.listview.XListView;
import org.json.JSONArray;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Home list and ads, hot events, nearby, city choice, circle page, about and tool. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * The application context, used for shared preferences, the local database and intents.
	 */
	private Application app;
	/**
	 * Server handle; its store is where tests put rows and check what the app sent.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		// System properties outlive each Robolectric application, so a location set by one test
		// would otherwise leak into the next.
		System.clearProperty("sporter.location");
	}


	/**
	 * Reads the same sp_file preferences the app writes; a missing key reads as empty, which the
	 * tests take to mean nothing was kept.
	 */
	private String pref(String key) {
		return app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The city list the start stored, in pinyin order with the located city first; the side bar jumps; the choice is sent and kept. */
	@Test
	public void cityChoiceIsSortedAndSentWithSetCity() throws Exception {
		// The returned user row is later checked for the city the server stored.
		JSONObject user = TestSupport.loggedIn(app, "13800000404", "选城市");
		// The located city; the list must put it in row 0, ahead of the sorted cities.
		System.setProperty("sporter.location", "杭州");
		// the city list as the start keeps it
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// Eight rows in no sorted order, so any order on screen comes from the screen's own sort.
		for (String name : new String[] { "杭州", "北京", "上海", "全国", "深圳", "成都", "苏州", "武汉" }) {
			ContentValues values = new ContentValues();
			values.put("cityname", name);
			db.insert("city_list", null, values);
		}
		db.close();

		// as the home page starts it when no city is chosen yet
		GpsLocationActivity activity = Robolectric.buildActivity(GpsLocationActivity.class,
				new Intent(app, GpsLocationActivity.class).putExtra("fristIn", true)).setup().get();
		// Runs queued main-thread work so the adapter is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.listview_gpslocation_country);
		assertEquals("杭州", ((SortModel) list.getAdapter().getItem(0)).getName());
		// Row 0 is the located city, so the loop starts at 1. Each later sort letter must be no
		// smaller than the one before it. It must also equal the upper-cased first character of
		// getSelling for that row's name, so 上海 and 深圳 would both sort under S.
		String last = "";
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			String letter = ((SortModel) list.getAdapter().getItem(i)).getSortLetters();
			assertTrue(letter.compareTo(last) >= 0);
			assertEquals(letter, CharacterParser.getInstance().getSelling(((SortModel) list.getAdapter().getItem(i)).getName()).substring(0, 1).toUpperCase());
			last = letter;
		}

		SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar_gpslocation_dialog);
		int s = java.util.Arrays.asList(SideBar.b).indexOf("S");
		// y is the middle of slot s when the bar's height is split into SideBar.b.length equal
		// slots; with a height of 540 and 27 entries, s = 19 gives (19 + 0.5) * 540 / 27 = 390.
		float y = (s + 0.5f) * sideBar.getHeight() / SideBar.b.length;
		// A single ACTION_DOWN at x 5 must be enough to move the list selection and to show the
		// letter in the dialog text view, as the next asserts check.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// The selected position is the first row under S, read back both to check the jump and to
		// pick the city to send.
		int shanghai = list.getSelectedItemPosition();
		assertEquals("S", ((SortModel) list.getAdapter().getItem(shanghai)).getSortLetters());
		assertEquals("S", ((TextView) activity.findViewById(R.id.textView_gpslocation_dialog)).getText().toString());

		String city = ((SortModel) list.getAdapter().getItem(shanghai)).getName();
		// Clicking that row marks its city as the choice; the position and id passed are both that
		// row's.
		list.performItemClick(list.getChildAt(0), shanghai, shanghai);
		// Refused by the server (an account it no longer has): the error shows and the phone keeps no city.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_LOGINGUID", "guid-gone").commit();
		activity.findViewById(R.id.imagebutton_gpslocation_complete).performClick();
		// Waits for either outcome, so a wrongly accepted request also ends the wait; the two
		// asserts then tell which one happened.
		TestSupport.waitFor(() -> "用户不存在".equals(TestSupport.toastText()) || !pref("sp_user_actionlocation").isEmpty());
		assertEquals("", pref("sp_user_actionlocation"));
		assertEquals("用户不存在", TestSupport.toastText());
		// Restores the real guid so the second submit is accepted.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_LOGINGUID", user.getString("user_guid")).commit();
		activity.findViewById(R.id.imagebutton_gpslocation_complete).performClick();
		// The screen finishes once the city is accepted, which marks the end of the round trip.
		TestSupport.waitFor(activity::isFinishing);
		assertEquals(city, pref("sp_user_actionlocation"));
		// Read under the store lock like every other store access here; the check passes only if
		// the object loggedIn returned is the row the server updates.
		synchronized (server.store) {
			assertEquals(city, user.getString("city"));
		}
		assertNotNull(ShadowToast.getLatestToast());
	}

	/** The tool screen opens; its one entry offers the download when the app isn't installed. */
	@Test
	public void toolScreenOpensDownloadWhenAppMissing() {
		ToolActivity activity = Robolectric.buildActivity(ToolActivity.class).setup().get();
		activity.findViewById(R.id.linearLayout_tool_app1).performClick();
		// Under Robolectric no other package is installed, so the entry takes its download path:
		// an ACTION_VIEW intent whose data ends in .apk.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue(next.getData().toString().endsWith(".apk"));
	}

	/** An activity in the store as publishing keeps it (the app's field names). */
	private JSONObject activity(String name, String city, String sport, String logo) throws Exception {
		// Every field the lists read is filled in, with the address derived from the city, e.g. 宁波
		// gives 宁波体育中心.
		JSONObject row = new JSONObject().put("activity_name", name).put("sport_name", sport).put("activity_city", city)
				.put("activity_address", city + "体育中心").put("activity_start_time", "2030-05-01 09:00").put("activity_deadline", "2030-04-30 18:00")
				.put("activity_end_time", "2030-05-01 18:00").put("activity_img_url", logo).put("user_guid", "guid-organiser");
		// The code relies on insert putting an id into this same row object; the id is copied into
		// activity_id, the key later compared with the intent extra.
		synchronized (server.store) {
			server.store.insert("activities", row);
			row.put("activity_id", row.getString("id"));
		}
		return row;
	}

	/** The rows an XListView shows (without its header and footer). */
	static int rows(XListView list) {
		// For example, an adapter count of 12 with one header and one footer leaves 10 activity
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String rowName(XListView list, int i) {
		// Index i counts data rows only; adding the header count gives the adapter position.
		return ((MainAcitvityListInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getActivity_name();
	}

	/** Pulls the list down past its header, as a finger would. */
	private static void pullDown(XListView list) {
		// All four events share one timestamp; the finger moves from y 10 through 300 to 700, a
		// 690-pixel drag in two moves, and the UP releases it.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	/** Taps the "load more" footer. */
	private static void loadMore(XListView list) {
		// The footer sits at the adapter's last position; its view is built and clicked directly.
		int last = list.getAdapter().getCount() - 1;
		list.getAdapter().getView(last, null, list).performClick();
	}

	private void chooseCity(String city) {
		// A set-up flag plus a chosen city lets MainActivity start as for a returning user,
		// without the city choice the first test opens.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_firstsetup", "alreadySetUp1")
				.putString("sp_user_actionlocation", city).commit();
	}

	/** The home section lists the ads and the city's activities; load more and pull to refresh page through them, the ads too. */
	@Test
	public void homeListsAdsAndPagesActivities() throws Exception {
		chooseCity("宁波");
		// Twelve rows in the city; even numbers get a logo and odd ones an empty one, so six of
		// them have images.
		for (int i = 1; i <= 12; i++) {
			activity("宁波篮球赛" + i, "宁波", "篮球", i % 2 == 0 ? "http://127.0.0.1:8772/img" + i + ".png" : "");
		}
		// A row in another city, which the home list must not show.
		activity("北京足球赛", "北京", "足球", "http://127.0.0.1:8772/bj.png");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.qweqweqweqwe);
		// The first page holds 10 of the 12, newest first, so row 0 is number 12.
		TestSupport.waitFor(() -> rows(list) == 10);
		assertEquals("宁波篮球赛12", rowName(list, 0));
		ViewPager ads = (ViewPager) main.findViewById(R.id.adgallery);
		// The ad pager fills with five pages, and its caption shows number 12, the newest activity
		// that has a logo.
		TestSupport.waitFor(() -> ads.getAdapter().getCount() == 5);
		assertEquals("宁波篮球赛12", ((TextView) main.findViewById(R.id.adgallerytxt)).getText().toString());

		// Load more brings in the remaining two rows, ending with number 1, the oldest.
		loadMore(list);
		TestSupport.waitFor(() -> rows(list) == 12);
		assertEquals("宁波篮球赛1", rowName(list, 11));

		// After a 13th row is added, pulling down resets the list to a first page of 10 headed by
		// the new row, and the ad caption follows.
		activity("宁波篮球赛13", "宁波", "篮球", "http://127.0.0.1:8772/img13.png");
		pullDown(list);
		TestSupport.waitFor(() -> rows(list) == 10 && rowName(list, 0).equals("宁波篮球赛13"));
		TestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.adgallerytxt)).getText().toString().equals("宁波篮球赛13"));
	}

	/** The about section shows the version and the introduction. */
	@Test
	public void aboutShowsVersionAndIntroduction() throws Exception {
		chooseCity("宁波");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 3 selects the fourth section; idling runs the posted work so that section's views
		// exist.
		main.onNavigationDrawerItemSelected(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The expected version is read from the package manager, so the check follows whatever
		// versionName the build has.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertTrue(((TextView) main.findViewById(R.id.textView_main_fragment_abourtus_version)).getText().toString().endsWith(version));
		assertEquals(main.getString(R.string.textView_main_fragment_abourtus_introduction_texts),
				((TextView) main.findViewById(R.id.textView_main_fragment_abourtus_introduction)).getText().toString());
		assertEquals(main.getString(R.string.MainActivity_fragment_title04), main.getActionBar().getTitle().toString());
	}

	/** Hot events (from the home page) lists the city's activities; search finds by word; an empty search is caught. */
	@Test
	public void hotEventsListAndSearch() throws Exception {
		chooseCity("温州");
		// Two rows in the chosen city and one in another; only the first two may be listed.
		activity("温州羽毛球赛", "温州", "羽毛球", "");
		activity("温州夜跑", "温州", "跑步", "");
		activity("台州夜跑", "台州", "跑步", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout_fgt_mian_hotpage).performClick();
		// Robolectric only records the started intent, so the hot events screen is built from it
		// by hand, with window focus sent as a shown window would get it.
		Intent hotIntent = shadowOf(main).getNextStartedActivity();
		HotEventsActivity hot = Robolectric.buildActivity(HotEventsActivity.class, hotIntent).setup().windowFocusChanged(true).get();
		XListView list = (XListView) hot.findViewById(R.id.xlistview_hotenents_activitylist);
		TestSupport.waitFor(() -> rows(list) == 2);
		// The later insert is listed first.
		assertEquals("温州夜跑", rowName(list, 0));

		shadowOf(hot).clickMenuItem(R.id.action_activity_hotevents_nearbylist_search);
		SearchHotsActionActivity search = Robolectric.buildActivity(SearchHotsActionActivity.class, shadowOf(hot).getNextStartedActivity()).setup().get();
		EditText word = (EditText) search.findViewById(R.id.editText_friendslistfragment_search);
		XListView found = (XListView) search.findViewById(R.id.listview_searchteamactivity_teamList);
		// With an empty word the toast is checked without waiting, so it must appear during the
		// click itself.
		search.findViewById(R.id.button_friendslistfragment_search).performClick();
		assertEquals("请输入关键字", TestSupport.toastText());
		word.setText("夜跑");
		search.findViewById(R.id.button_friendslistfragment_search).performClick();
		TestSupport.waitFor(() -> rows(found) == 2);
		word.setText("没有这个");
		search.findViewById(R.id.button_friendslistfragment_search).performClick();
		// A word that matches nothing shows the error layout rather than an empty list.
		TestSupport.waitFor(() -> search.findViewById(R.id.relativeLayout_searchteamactivity_networkerror).getVisibility() == View.VISIBLE);
	}

	/** Jobs 1 and 3: an activity of a sport the app has no icon for shows in the home and nearby lists. */
	@Test
	public void otherSportShowsInHomeAndNearbyLists() throws Exception {
		chooseCity("衢州");
		System.setProperty("sporter.location", "衢州");
		activity("衢州网球赛", "衢州", "网球", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView home = (XListView) main.findViewById(R.id.qweqweqweqwe);
		TestSupport.waitFor(() -> rows(home) == 1);
		// getView builds the first data row so its title can be read as shown on screen.
		View row = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
		assertEquals("衢州网球赛", ((TextView) row.findViewById(R.id.textView_hotevents_item_tite)).getText().toString());

		main.findViewById(R.id.relativeLayout_fgt_mian_nearpage).performClick();
		NearbyListActivity near = Robolectric.buildActivity(NearbyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		XListView list = (XListView) near.findViewById(R.id.xlistview_activity_nearbylist_activitylist);
		TestSupport.waitFor(() -> rows(list) == 1);
		row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("衢州网球赛", ((TextView) row.findViewById(R.id.textview_nearbylist_item_activityname)).getText().toString());
	}

	/** Nearby lists the activities of the located city and keeps that city; its search finds by word. */
	@Test
	public void nearbyListsActivitiesOfLocatedCity() throws Exception {
		// The chosen city and the located city differ, so the list shows which one the nearby
		// screen uses.
		chooseCity("绍兴");
		System.setProperty("sporter.location", "嘉兴");
		activity("嘉兴骑行", "嘉兴", "骑行", "");
		activity("绍兴骑行", "绍兴", "骑行", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout_fgt_mian_nearpage).performClick();
		NearbyListActivity near = Robolectric.buildActivity(NearbyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		XListView list = (XListView) near.findViewById(R.id.xlistview_activity_nearbylist_activitylist);
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals("嘉兴骑行", rowName(list, 0));
		// The located city, not the chosen one, is what the nearby screen keeps under its own key.
		assertEquals("嘉兴", pref("sp_user_nearactionlist"));

		shadowOf(near).clickMenuItem(R.id.action_activity_hotevents_nearbylist_search);
		SearchNearActionActivity search = Robolectric.buildActivity(SearchNearActionActivity.class, shadowOf(near).getNextStartedActivity()).setup().get();
		EditText word = (EditText) search.findViewById(R.id.editText_friendslistfragment_search);
		// The search is not limited to the located city: both 骑行 rows, from two cities, are found.
		word.setText("骑行");
		search.findViewById(R.id.button_friendslistfragment_search).performClick();
		XListView found = (XListView) search.findViewById(R.id.listview_searchteamactivity_teamList);
		TestSupport.waitFor(() -> rows(found) == 2);
	}

	/** The circle page lists the forum's posts, most liked first, with their writer and where they were written; a like counts, the origin opens. */
	@Test
	public void circlePageListsHotPosts() throws Exception {
		chooseCity("丽水");
		JSONObject writer = TestSupport.loggedIn(app, "13800000405", "圈友");
		JSONObject act = activity("圈子活动", "丽水", "篮球", "");
		JSONObject few, team;
		// All the seeding runs inside one synchronized block, which is also the lock that post
		// relies on.
		synchronized (server.store) {
			team = server.store.insert("teams", new JSONObject().put("team_name", "圈子队"));
			team.put("team_id", team.getString("id"));
			few = post(writer, "少人点赞", "activity", act.getString("activity_id"));
			JSONObject liked = post(writer, "很多人点赞", "activity", act.getString("activity_id"));
			// One like row for liked and none for few gives them counts of 1 and 0, which decides
			// their order.
			server.store.insert("post_likes", new JSONObject().put("forum_id", liked.getString("id")).put("user_guid", "someone"));
			// A team post, so the origin link can be checked for teams as well as activities.
			post(writer, "小组里说", "team", team.getString("team_id"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout_fgt_mian_circlepage).performClick();
		CirclePageActivity circle = Robolectric.buildActivity(CirclePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		XListView list = (XListView) circle.findViewById(R.id.listview_circlepage_list);
		TestSupport.waitFor(() -> rows(list) >= 3);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Items are read past the header in display order, so contents keeps the order the
			// list shows.
			AllPostInfo post = (AllPostInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount());
			contents.add(post.getForum_content());
			if (post.getForum_content().equals("很多人点赞")) {
				assertEquals("圈友", post.getNick_name());
				assertEquals("圈子活动", post.getTarget_from());
				assertEquals("1", post.getLikes_num());
			}
		}
		// The liked post must be present and placed above the unliked one.
		assertTrue(contents.indexOf("很多人点赞") >= 0 && contents.indexOf("很多人点赞") < contents.indexOf("少人点赞"));

		int fewRow = contents.indexOf("少人点赞") + list.getHeaderViewsCount();
		list.getAdapter().getView(fewRow, null, list).findViewById(R.id.linearLayout_circlepage_list_item_like_click).performClick();
		// The count on the item is checked with no wait, so it must rise during the click; the
		// wait after it checks that the store got exactly one like row for that post.
		assertEquals("1", ((AllPostInfo) list.getAdapter().getItem(fewRow)).getLikes_num());
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.find("post_likes", "forum_id", few.getString("id")).size() == 1;
			}
		});

		// 来自：小组帖打开小组，活动帖打开活动
		int teamRow = contents.indexOf("小组里说") + list.getHeaderViewsCount();
		// The origin area of the team post must open TeamDetailActivity carrying that team's
		// team_id.
		list.getAdapter().getView(teamRow, null, list).findViewById(R.id.linearLayout_circlepage_list_item_fromtype_click).performClick();
		Intent origin = shadowOf(circle).getNextStartedActivity();
		assertEquals(TeamDetailActivity.class.getName(), origin.getComponent().getClassName());
		assertEquals(team.getString("team_id"), origin.getStringExtra("team_id"));
		// The same area on an activity post must open ActionDetailsActivity carrying its
		// activity_id.
		list.getAdapter().getView(fewRow, null, list).findViewById(R.id.linearLayout_circlepage_list_item_fromtype_click).performClick();
		origin = shadowOf(circle).getNextStartedActivity();
		assertEquals(ActionDetailsActivity.class.getName(), origin.getComponent().getClassName());
		assertEquals(act.getString("activity_id"), origin.getStringExtra("activity_id"));
	}

	/** A post as the forum area stores it. */
	private JSONObject post(JSONObject writer, String content, String type, String target) throws Exception {
		// Only called inside the synchronized block of circlePageListsHotPosts, so it takes no
		// lock itself; forum_id copies the store's id, as activity does for activity_id.
		JSONObject post = server.store.insert("posts", new JSONObject().put("user_guid", writer.getString("user_guid")).put("forum_content", content)
				.put("forum_type", type).put("target_id", target).put("forum_dtime", "2030-01-01 10:00").put("forum_imgs", new JSONArray()));
		return post.put("forum_id", post.getString("id"));
	}
}
