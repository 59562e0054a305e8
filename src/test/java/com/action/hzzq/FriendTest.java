/*
 * Exercises user search, the profile screen, friend requests, the friend list and the message list
 * under Robolectric against the backend server's store. Users are created through
 * TestSupport.loggedIn. logIn then switches the current user by rewriting the login keys in the
 * sp_file preferences, so a single test can act first as sender and then as receiver. sendRequest
 * opens the target's profile as the sender and taps add; accept opens the receiver's message list
 * and passes the first request. Screens are built with setup(), given window focus explicitly, and
 * polled with waitFor until their data arrives.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.receiver.ReceiverInfo;
import com.action.hzzq.sporter.AddFriendsActivity;
import com.action.hzzq.sporter.ContactsActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.ListNewsActivity;
import com.action.hzzq.sporter.R;
import com.htz.alphabeticalorder.FriendListAdapter;
import com.htz.alphabeticalorder.SortModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Find and add friends, a user's profile, friend requests, the message list. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** Logs in as the user (already in the store) again. */
	private void logIn(JSONObject user) throws Exception {
		// Only the login flag, the guid and the nickname are written. commit() writes
		// synchronously, so the next screen built already reads the new user.
		app.getSharedPreferences("sp_file", 0).edit().putBoolean("sp_islogin", true)
				.putString("sp_LOGINGUID", user.getString("user_guid")).putString("sp_username", user.getString("nickname")).commit();
	}

	/** The profile screen as the lists open it, loaded. */
	private FriendsMessageActivity profile(String guid) throws Exception {
		FriendsMessageActivity screen = Robolectric.buildActivity(FriendsMessageActivity.class,
				new Intent(app, FriendsMessageActivity.class).putExtra("userId", guid)).setup().get();
		// Focus is delivered before waiting. The main view turning visible marks the profile as
		// loaded.
		screen.onWindowFocusChanged(true);
		TestSupport.waitFor(() -> screen.findViewById(R.id.linearLayout_newsfriends_mainView).getVisibility() == View.VISIBLE);
		return screen;
	}

	private void sendRequest(JSONObject from, JSONObject to) throws Exception {
		logIn(from);
		FriendsMessageActivity screen = profile(to.getString("user_guid"));
		View add = screen.findViewById(R.id.linearLayout_newsfriends_addfriends);
		add.performClick();
		// The add control turning disabled marks the request as sent, so later steps can rely on
		// the request row existing.
		TestSupport.waitFor(() -> !add.isEnabled());
	}

	private ListNewsActivity messages() throws Exception {
		ListNewsActivity screen = Robolectric.buildActivity(ListNewsActivity.class).setup().get();
		screen.onWindowFocusChanged(true);
		ListView list = (ListView) screen.findViewById(R.id.listview_newslistactivity_list_message);
		// With one header and one footer, a count above 2 means at least one message row has
		// arrived.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2); // header, rows, footer
		return screen;
	}

	private static ListView messageList(ListNewsActivity screen) {
		return (ListView) screen.findViewById(R.id.listview_newslistactivity_list_message);
	}

	/** The receiver passes the first request in the message list. */
	private void accept(JSONObject receiver) throws Exception {
		logIn(receiver);
		ListNewsActivity screen = messages();
		ListView list = messageList(screen);
		// Position 1 is the first message row, just after the header.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.relativeLayout_newslist_item_pass_button).performClick();
		// A status of "1" is what a passed request shows. The item is re-read from the adapter on
		// each poll.
		TestSupport.waitFor(() -> "1".equals(((ReceiverInfo) list.getAdapter().getItem(1)).getMessage_status()));
	}

	private ListView friendList(ContactsActivity contacts) throws Exception {
		ListView list = (ListView) contacts.findViewById(R.id.listview_friendslistfragment_new_country);
		// The adapter is only present once the friend list has loaded, so a non-null adapter is
		// the signal to proceed.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void findUserOpenProfileAndSendRequest() throws Exception {
		JSONObject other = TestSupport.loggedIn(app, "13811110002", "李四");
		JSONObject me = TestSupport.loggedIn(app, "13811110001", "张三");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		shadowOf(contacts).clickMenuItem(R.id.action_contacts_search);
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(AddFriendsActivity.class.getName(), next.getComponent().getClassName());
		AddFriendsActivity search = Robolectric.buildActivity(AddFriendsActivity.class, next).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listView_addFriendsActivity_recommendation);

		// An empty search is caught on the phone.
		search.findViewById(R.id.button_addFriendsActivity_search).performClick();
		// An empty search must be rejected on the phone with a toast carrying the expected tip
		// text.
		assertNotNull(ShadowToast.getLatestToast());
		TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_error_tip_msg);
		assertEquals("搜索内容不能为空", tip.getText().toString());

		// By phone number, then open the row.
		((EditText) search.findViewById(R.id.editText_addFriendsActivity_search)).setText("13811110002");
		search.findViewById(R.id.button_addFriendsActivity_search).performClick();
		// A count of 3 with the result at position 1 means one matching user sits between two
		// extra rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		// The started intent carries the found user's guid as userId, which is the extra the
		// profile screen is opened with.
		assertEquals(other.getString("user_guid"), open.getStringExtra("userId"));

		FriendsMessageActivity screen = profile(open.getStringExtra("userId"));
		assertEquals("李四", ((TextView) screen.findViewById(R.id.textView_newsfriends_username)).getText().toString());
		assertEquals("杭州", ((TextView) screen.findViewById(R.id.textView_newsfriends_userloc)).getText().toString());
		// The level text is checked by its ending only, so the label before the number may change
		// freely.
		assertTrue(((TextView) screen.findViewById(R.id.textView_newsfriends_userleve)).getText().toString().endsWith(" 1"));
		View add = screen.findViewById(R.id.linearLayout_newsfriends_addfriends);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		TestSupport.waitFor(() -> !add.isEnabled());
		synchronized (server.store) {
			JSONObject request = server.store.first("friend_requests", "user_guid", me.getString("user_guid"));
			assertEquals(other.getString("user_guid"), request.getString("target_user_guid"));
		}
		// Opened again, the profile shows the request as pending.
		assertFalse(profile(other.getString("user_guid")).findViewById(R.id.linearLayout_newsfriends_addfriends).isEnabled());
	}

	/** The profile of a user without ratings yet (an empty attribute) still shows the user. */
	@Test
	public void profileOfAnUnratedUserShows() throws Exception {
		JSONObject fresh = TestSupport.loggedIn(app, "13811110004", "新人");
		synchronized (server.store) {
			// attr_atk is set to an empty string on the user object under the store lock. The
			// profile must still load and show the name.
			fresh.put("attr_atk", "");
		}
		TestSupport.loggedIn(app, "13811110003", "看客");
		FriendsMessageActivity screen = profile(fresh.getString("user_guid"));
		assertEquals("新人", ((TextView) screen.findViewById(R.id.textView_newsfriends_username)).getText().toString());
	}

	@Test
	public void acceptedRequestMakesBothFriendsSortedByLetter() throws Exception {
		JSONObject a = TestSupport.loggedIn(app, "13811110011", "张三丰");
		JSONObject b = TestSupport.loggedIn(app, "13811110012", "Anna");
		JSONObject c = TestSupport.loggedIn(app, "13811110013", "李白");
		sendRequest(a, b);
		// The first user and then the third both send to the second user. The third user's request
		// is newest and sits at position 1, as the next asserts confirm.
		sendRequest(c, b);
		logIn(b);
		ListNewsActivity news = messages();
		ListView list = messageList(news);
		ReceiverInfo newest = (ReceiverInfo) list.getAdapter().getItem(1);
		assertEquals("101", newest.getMessage_code());
		assertEquals(c.getString("user_guid"), newest.getFrom_user_guid());
		View first = list.getAdapter().getView(1, null, list);
		// The newest request is passed first, then the one at position 2. Each pass is awaited
		// before the next.
		first.findViewById(R.id.relativeLayout_newslist_item_pass_button).performClick();
		TestSupport.waitFor(() -> "1".equals(newest.getMessage_status()));
		View second = list.getAdapter().getView(2, null, list);
		second.findViewById(R.id.relativeLayout_newslist_item_pass_button).performClick();
		TestSupport.waitFor(() -> "1".equals(((ReceiverInfo) list.getAdapter().getItem(2)).getMessage_status()));

		// b lists both, sorted by letter: Anna's friends 李白 (L) before 张三丰 (Z).
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView friends = friendList(contacts);
		FriendListAdapter adapter = (FriendListAdapter) friends.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("李白", ((SortModel) adapter.getItem(0)).getName());
		assertEquals("张三丰", ((SortModel) adapter.getItem(1)).getName());
		// getPositionForSection gives the first row under a letter. Z is at index 1 because L sits
		// at 0. Q, which no friend has, gives -1.
		assertEquals(1, adapter.getPositionForSection('Z'));
		assertEquals(-1, adapter.getPositionForSection('Q'));

		// And a lists b.
		logIn(a);
		ContactsActivity mine = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView aList = friendList(mine);
		assertEquals(1, aList.getAdapter().getCount());
		assertEquals("Anna", ((SortModel) aList.getAdapter().getItem(0)).getName());
		// A Latin name sorts under its upper-case first letter.
		assertEquals("A", ((SortModel) aList.getAdapter().getItem(0)).getSortLetters());
	}

	/** A friend without a nickname is listed under "#". */
	@Test
	public void friendWithoutNicknameIsListedUnderHash() throws Exception {
		JSONObject nameless = TestSupport.loggedIn(app, "13811110015", "");
		JSONObject me = TestSupport.loggedIn(app, "13811110014", "有名字");
		synchronized (server.store) {
			// A single one-way friends row is inserted directly. It is enough for the current
			// user's list, with no request or acceptance.
			server.store.insert("friends", new JSONObject().put("user_guid", me.getString("user_guid"))
					.put("friend_guid", nameless.getString("user_guid")));
		}
		ListView friends = friendList(Robolectric.buildActivity(ContactsActivity.class).setup().get());
		assertEquals(1, friends.getAdapter().getCount());
		// An empty nickname has no first letter, so the entry lands in the "#" section.
		assertEquals("#", ((SortModel) friends.getAdapter().getItem(0)).getSortLetters());
	}

	@Test
	public void messageIsMarkedReadAndDeleted() throws Exception {
		JSONObject a = TestSupport.loggedIn(app, "13811110021", "王五");
		JSONObject b = TestSupport.loggedIn(app, "13811110022", "赵六");
		sendRequest(a, b);
		logIn(b);
		ListNewsActivity news = messages();
		ListView list = messageList(news);
		ReceiverInfo message = (ReceiverInfo) list.getAdapter().getItem(1);
		// A new message starts unread, stored as "0".
		assertEquals("0", message.getMessage_is_read());
		list.performItemClick(null, 0, 0); // the list's header opens nothing
		assertNull(shadowOf(news).getNextStartedActivity());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// Tapping the row must mark the message read both in the adapter item and in the store,
		// then open the sender's profile.
		TestSupport.waitFor(() -> "1".equals(message.getMessage_is_read()));
		synchronized (server.store) {
			assertEquals("1", server.store.first("messages", "id", message.getMessage_id()).getString("message_is_read"));
		}
		assertEquals(FriendsMessageActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		// The long-press listener is invoked directly on position 1, the message row. Confirming
		// the dialog must delete it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A count of 2 means only the header and footer remain.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		synchronized (server.store) {
			assertNull(server.store.first("messages", "id", message.getMessage_id()));
		}
	}

	@Test
	public void deletedFriendLeavesTheList() throws Exception {
		JSONObject a = TestSupport.loggedIn(app, "13811110031", "钱七");
		JSONObject b = TestSupport.loggedIn(app, "13811110032", "孙八");
		sendRequest(a, b);
		accept(b);
		logIn(a);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView friends = friendList(contacts);
		assertEquals(1, friends.getAdapter().getCount());
		View row = friends.getAdapter().getView(0, null, friends);
		// The friend list has no header, so position 0 is the single friend.
		friends.getOnItemLongClickListener().onItemLongClick(friends, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The count is asserted right after idling the main looper, before any wait on the server,
		// so the row must leave the list at once.
		assertEquals(0, friends.getAdapter().getCount());
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.find("friends", "user_guid", a.getString("user_guid")).isEmpty();
			}
		});
		synchronized (server.store) {
			// Deleting removes the friendship in both directions: neither user keeps a friends
			// row.
			assertTrue(server.store.find("friends", "user_guid", b.getString("user_guid")).isEmpty());
		}
		// A new contacts screen reloads from the server and must show no friends.
		ListView again = friendList(Robolectric.buildActivity(ContactsActivity.class).setup().get());
		assertEquals(0, again.getAdapter().getCount());
	}
}
