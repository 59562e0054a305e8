/*
 * Loads the logged-in user's friends from the server with a signed POST and turns each JSON entry
 * into a SortModel. Each entry is given an initial letter from the pinyin of its name, and the
 * list is sorted and shown in a ListView; the side letter bar jumps to the first row for the
 * touched letter. Tapping a row opens FriendsMessageActivity with the guid text from that row.
 * Long-pressing asks for confirmation, sends a delete request and removes the row at once. If that
 * request is rejected or fails, the whole list is fetched again. Views are looked up in
 * onActivityCreated from the rootView kept by onCreateView, and only then do initViews and the
 * first fetch run.
 */
package com.action.hzzq.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.DBHelper;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.htz.alphabeticalorder.CharacterParser;
import com.htz.alphabeticalorder.FriendListAdapter;
import com.htz.alphabeticalorder.PinyinComparator;
import com.htz.alphabeticalorder.SideBar;
import com.htz.alphabeticalorder.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按拼音首字母排序的好友列表，点击查看好友信息，长按删除好友
 */
public class NewFriendsListFragment extends BaseFragment implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate; every cast of it to BaseActivity requires the host activity to be one.
	 */
	private Activity myActivity;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private FriendListAdapter adapter;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	/**
	 * Built fresh on each successful load and handed to a new adapter, so the adapter never sees a
	 * half-filled list.
	 */
	private List<SortModel> SourceDateList;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept so onActivityCreated can find the child views after inflation.
		rootView = inflater.inflate(R.layout.fragment_main_friends_new,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sortListView = (ListView) rootView
				.findViewById(R.id.listview_friendslistfragment_new_country);
		sideBar = (SideBar) rootView
				.findViewById(R.id.sidrbar_friendslistfragment_new_dialog);
		dialog = (TextView) rootView
				.findViewById(R.id.textView_friendslistfragment_new_dialog);

		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The query below needs the current user's GUID, so it only runs once a user is logged in.
		if (((BaseActivity) myActivity).isLogin()) {
			notifyAddFriendMessageDataChange();
		}
	}

	public void notifyAddFriendMessageDataChange() {
		// 查询当前用户未处理的好友申请数量
		DBHelper dbHelper = new DBHelper(myActivity);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		// Selects this user's friend_list rows whose done column is "0".
		String selection = "done=? and guid=?";
		String[] selectionArgs = { String.valueOf("0"), ((BaseActivity) myActivity).getUserGUID() };
		Cursor cursor = sqliteDatabase.query("friend_list", null,
				selection, selectionArgs, null, null, null);
		cursor.getCount();
		// The cursor is closed before the database it was read from.
		cursor.close();
		sqliteDatabase.close();
	}

	private void initViews() {

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Looks up the first row whose section matches the touched letter's first
					// char; -1 means no friend has that letter, and the list does not move.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		sortListView.setOnItemClickListener(this);

		// NewFriendListFragment 用做好友信息长按监听
		sortListView.setOnItemLongClickListener(this);

		// Runs after both listeners are attached, so rows shown by the response already respond to
		// taps.
		getFriendlist();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is used; its "result" extra is passed on unchanged as the
		// "userId" of FriendsMessageActivity.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			((BaseActivity) getActivity()).log("FriendListFragment", result);
			Intent intent = new Intent(myActivity, FriendsMessageActivity.class);
			intent.putExtra("userId", result);
			startActivity(intent);
		}
	}

	/**
	 * The same timestamp string goes both into "timestamp" and into the token, which is built from
	 * it and then combined with the user GUID, so both fields come from one moment.
	 */
	private void getFriendlist() {

		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "mine_friends_list");
		infoMap.put("user_guid", ((BaseActivity) myActivity).getUserGUID());
		infoMap.put("return_num", "0");
		infoMap.put("offset_id", "0");

		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		String timeToken = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getUserGuidToken(timeToken,
				((BaseActivity) myActivity).getUserGUID()));

		((BaseActivity) myActivity).mUtilVolley.onRequestPost(infoMap,
				myActivity, URLString.URL_MINEINFORMATION,
				getFriendResponseListener, errorListener);
	}

	/**
	 * getString throws when any entry lacks one of the six keys, so one incomplete entry drops the
	 * whole batch and the list already on screen stays.
	 */
	Response.Listener<JSONObject> getFriendResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {

				try {
					JSONArray ja = rh.getDataJsonArray();

					List<SortModel> mSortList = new ArrayList<SortModel>();
					for (int i = 0; i < ja.length(); ++i) {

						JSONObject jo = ja.getJSONObject(i);
						SortModel sm = new SortModel();
						sm.setName(jo.getString("nickname"));
						sm.setLogoURL(jo.getString("logo"));

						sm.setUserGuid(jo.getString("friends_user_guid"));
						sm.setUserId(jo.getString("friends_id"));
						sm.setFriends_city(jo.getString("friends_city"));
						sm.setFriends_gender(jo.getString("friends_sex"));
						mSortList.add(sm);
					}
					// Reached only after every entry has parsed.
					setFriendList(mSortList);

				} catch (JSONException e) {
				}

			} else {
				((BaseActivity) myActivity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}

		}

	};

	/**
	 * A network failure shows the message with an empty error code and leaves the current list in
	 * place.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) myActivity).ShowError("", error.getMessage());
		}
	};

	/**
	 * Fills in initial letters, sorts with pinyinComparator, and then replaces the adapter instead
	 * of updating the old one.
	 */
	private void setFriendList(List<SortModel> mSortList) {
		SourceDateList = filledData(mSortList);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		if (adapter != null) {
			// The old adapter is detached before the new one is built and set.
			sortListView.setAdapter(null);
			adapter = null;
		}
		adapter = new FriendListAdapter(getActivity(), SourceDateList);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 为每个好友填充排序用的首字母
	 */
	@SuppressLint("DefaultLocale")
	private List<SortModel> filledData(List<SortModel> date) {
		// The same SortModel objects are updated in place and copied into a new list in input
		// order; sorting happens afterwards in setFriendList.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = date.get(i);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(sortModel.getName());
			// Takes the first pinyin character, upper-cased. For example, a name whose pinyin
			// starts with "zhang" gets "Z". Anything outside A–Z, such as a digit or symbol, falls
			// into the "#" group. An empty pinyin string also falls into the "#" group.
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Returning true consumes the long press, so onItemClick does not also fire for the same
	 * gesture.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, final View view,
			final int position, long arg3) {
		if (position >= -1) {

			DialogHelper dh = new DialogHelper(myActivity);
			dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
			dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The guid is read from the pressed row's TextView when the user confirms;
					// view and position are captured as final for this listener.
					String deleteGuidString = ((TextView) view
							.findViewById(R.id.textView_fragment_main_friends_new_list_friend_guid))
							.getText().toString();
					deleteFriends(deleteGuidString, position);
					dialog.cancel();
				}
			});

			dh.show("确定删除吗？");

		}

		return true;
	}

	/**
	 * Signs the request the same way as getFriendlist, adding the friend's guid as del_user_guid.
	 */
	private void deleteFriends(String deleteUserGuid, int position) {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "mine_friends_delete");
		infoMap.put("user_guid", ((BaseActivity) myActivity).getUserGUID());
		infoMap.put("del_user_guid", deleteUserGuid);

		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		String timeToken = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getUserGuidToken(timeToken,
				((BaseActivity) myActivity).getUserGUID()));

		((BaseActivity) myActivity).mUtilVolley.onRequestPost(infoMap,
				myActivity, URLString.URL_MINEINFORMATION,
				deleteFriendsResponseListener, deleteFriendsErrorListener);

		// The row is removed right away, before the server answers; if the delete fails, the
		// list is reloaded from the server. (position - 1) + 1 is just position.
		adapter.deleteByPosition((position - 1) + 1);
	}

	/**
	 * On success only a toast is shown, because the row was already removed.
	 */
	Response.Listener<JSONObject> deleteFriendsResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {

				SuccessTipToast successTipToast = new SuccessTipToast(
						myActivity, R.string.tip_delete_successfully);
				successTipToast.show();

			} else {
				((BaseActivity) myActivity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
				// A rejected delete reloads the list so the removed row comes back.
				getFriendlist();
			}
		}
	};

	Response.ErrorListener deleteFriendsErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) myActivity).ShowError("", error.getMessage());
			// A failed request also reloads, for the same reason.
			getFriendlist();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		if (position >= -1) {
			int i = position - 1;
			Intent friendMessageIntent = new Intent(myActivity,
					FriendsMessageActivity.class);

			// The id comes from the tapped row's guid TextView, so it is whatever the adapter
			// bound into that row.
			String userIdString = ((TextView) view
					.findViewById(R.id.textView_fragment_main_friends_new_list_friend_guid))
					.getText().toString();
			friendMessageIntent.putExtra("userId", userIdString);
			startActivity(friendMessageIntent);

		}
	}

}
