/*
 * Shows one forum post, passed in as a serialized PostInfo extra, with its list of replies, and
 * lets a logged-in user like the post, reply to it and, as a leader, delete replies. onCreate
 * reads the extras, then initView puts the post header into the reply ListView, wires listeners in
 * initAction and requests the replies. Each server call builds a form map with an actioncode, the
 * user guid, a timestamp and a token, and posts it to URLString.URL_FORUM through mUtilVolley with
 * its own response and error listeners.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.PostDiscussAdapter;
import com.action.hzzq.adapter.PostListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.model.PostInfo;
import com.action.hzzq.model.PostLikeInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the avatar and the like button; the post header views live in
 * headView, not in the activity layout, so they are looked up on it.
 */
public class PostDetialsActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	// 关注内容编辑框
	private LinearLayout linearLayout_postdetialactivity_content;
	private EditText editText_postdetialactivity_content;
	// 关注列表
	private ListView Listview_postdetialactivity_discusslist;
	// 关注头布局
	private View headView;
	// 帖子内容
	private TextView textView_postdetialactivity_content;
	// 帖子日期
	private TextView textView_lookallpost_item_date;
	// 帖子月份
	private TextView textView_postdetialactivity_month;
	// 用户头像
	private CircleImageView imageView_postdetialactivity_userheard;
	// 帖子点赞
	private ImageView imageView_postdetialactivity_item_forum_like;
	private TextView textView_postdetialactivity_forum_like_num;
	private Button button_postdetialactivity_item_like;
	// 图片列表
	private GridView gridview_lookallpost_item_uppicture;
	/**
	 * The post on screen, read from the "info" extra; initView and every request builder read it,
	 * so it must be set before initView runs. Like state is changed in place as strings: is_liked
	 * "1" or "0", and likes_num a decimal count.
	 */
	private PostInfo info;
	private PostListAdapter adapter;
	/**
	 * Replies shown under the header; this same list object is given to PostDiscussAdapter, so it
	 * is cleared and refilled in place and the adapter notified, never replaced.
	 */
	private ArrayList<PostDiscussInfo> list = new ArrayList<PostDiscussInfo>();
	private PostDiscussAdapter discussAdapter;
	private Activity activity;
	/**
	 * Index into list of the reply a leader last long-pressed; no method here reads it.
	 */
	private int selectItem = 0;
	private String is_member;
	private DisplayImageOptions options;
	/**
	 * The post's position string from the caller, copied into the PostLikeInfo built on each like
	 * toggle.
	 */
	private String position;
	private boolean is_leader;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One listener per activity, but the record of shown URIs inside it is static and so shared by
	 * every instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postdetials);
		activity = this;

		// Missing extras leave info null, is_leader false and the strings null.
		Intent intent = getIntent();
		if (intent != null) {
			info = (PostInfo) intent.getSerializableExtra("info");
			is_member = intent.getStringExtra("is_member");
			is_leader = intent.getBooleanExtra("is_leader", false);
			position = intent.getStringExtra("position");

		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloads replies when the string event "update_list" arrives here; any other string is
	 * ignored.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("update_list")) {
			getPostDiscussList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();
	}

	private void initView() {
		// Inflated with no parent because it becomes the ListView header below; addHeaderView is
		// called before setAdapter.
		headView = getLayoutInflater().inflate(
				R.layout.activity_postdetials_head, null);
		linearLayout_postdetialactivity_content = (LinearLayout) findViewById(R.id.linearLayout_postdetialactivity_content);
		editText_postdetialactivity_content = (EditText) findViewById(R.id.editText_postdetialactivity_content);
		Listview_postdetialactivity_discusslist = (ListView) findViewById(R.id.Listview_postdetialactivity_discusslist);
		textView_postdetialactivity_content = (TextView) headView
				.findViewById(R.id.textView_postdetialactivity_content);
		textView_lookallpost_item_date = (TextView) headView
				.findViewById(R.id.textView_lookallpost_item_date);
		textView_postdetialactivity_month = (TextView) headView
				.findViewById(R.id.textView_postdetialactivity_month);
		imageView_postdetialactivity_userheard = (CircleImageView) headView
				.findViewById(R.id.imageView_postdetialactivity_userheard);
		imageView_postdetialactivity_item_forum_like = (ImageView) headView
				.findViewById(R.id.imageView_postdetialactivity_item_forum_like);
		textView_postdetialactivity_forum_like_num = (TextView) headView
				.findViewById(R.id.textView_postdetialactivity_forum_like_num);
		button_postdetialactivity_item_like = (Button) headView
				.findViewById(R.id.button_postdetialactivity_item_like);
		// 显示是否已点赞
		if (info.getIs_liked().equals("1")) {
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_atlike);
		} else {
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_like);
		}
		// likes_num is shown as given; the like methods later parse it with Integer.parseInt.
		textView_postdetialactivity_forum_like_num.setText(info.getLikes_num());

		imageLoader.displayImage(info.getUser_logo(),
				imageView_postdetialactivity_userheard, options,
				animateFirstListener);
		gridview_lookallpost_item_uppicture = (GridView) headView
				.findViewById(R.id.gridview_lookallpost_item_uppicture);
		Tool tool = new Tool(activity);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_lookallpost_item_uppicture
				.getLayoutParams();
		// Rows are the image count divided by three, rounded up, at 90 dp each, then passed to
		// tool.dip2px: 4 images give 4/3+1 = 2 rows, so 180; 6 images give 2 rows; no images give
		// height 0.
		linearParams.height = tool
				.dip2px((info.getForum_imgs().size() % 3 == 0
						? info.getForum_imgs().size() / 3
						: info.getForum_imgs().size() / 3 + 1)
						* 90);
		gridview_lookallpost_item_uppicture.setLayoutParams(linearParams);
		adapter = new PostListAdapter(activity, info.getForum_imgs());
		gridview_lookallpost_item_uppicture.setAdapter(adapter);
		discussAdapter = new PostDiscussAdapter(activity, list);
		Listview_postdetialactivity_discusslist.addHeaderView(headView);
		Listview_postdetialactivity_discusslist.setAdapter(discussAdapter);
		// Splits the post time on "-"; the third piece goes to the day view and the second, with 月
		// appended, to the month view, so the string needs at least three dash-separated parts or
		// the indexing throws.
		String[] date = info.getForum_dtime().split("-");
		textView_lookallpost_item_date.setText(date[2]);
		textView_postdetialactivity_month.setText(date[1] + "月");
		textView_postdetialactivity_content.setText(info.getForum_content());
		// The reply box is shown only when the user guid is non-empty, that is, to a logged-in
		// user.
		if (TextUtils.isEmpty(getUserGUID())) {
			linearLayout_postdetialactivity_content.setVisibility(View.GONE);
		} else {
			linearLayout_postdetialactivity_content
					.setVisibility(View.VISIBLE);
		}
		// Listeners are attached and the first reply load is requested only after the header and
		// both adapters are in place.
		initAction();
		getPostDiscussList();
	}

	/**
	 * Flips the like state on screen and in info at once, before the server answers, and sends
	 * "cancel" or "likes" to match. Example: is_liked "0" with likes_num "5" becomes "1" with "6";
	 * if the request fails, restoreLikeView turns it back to "0" with "5".
	 */
	private void changeLikeView() {
		// 请求点赞服务器，状态改变
		if (info.getIs_liked().equals("1")) {
			setLike("cancel", info.getForum_id());
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_like);
			info.setIs_liked("0");
			info.setLikes_num(String.valueOf(Integer.parseInt(info
					.getLikes_num()) - 1));
			textView_postdetialactivity_forum_like_num.setText(info
					.getLikes_num());
			PostLikeInfo postLikeInfo = new PostLikeInfo();
			postLikeInfo.setIs_liked("0");
			postLikeInfo.setLikes_num(info.getLikes_num());
			postLikeInfo.setPosition(position);
		} else {
			setLike("likes", info.getForum_id());
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_atlike);
			info.setIs_liked("1");
			info.setLikes_num(String.valueOf(Integer.parseInt(info
					.getLikes_num()) + 1));
			textView_postdetialactivity_forum_like_num.setText(info
					.getLikes_num());
			PostLikeInfo postLikeInfo = new PostLikeInfo();
			postLikeInfo.setIs_liked("1");
			postLikeInfo.setLikes_num(info.getLikes_num());
			postLikeInfo.setPosition(position);
		}
	}

	private void initAction() {
		imageView_postdetialactivity_userheard.setOnClickListener(this);
		button_postdetialactivity_item_like.setOnClickListener(this);
		editText_postdetialactivity_content
				.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Acts only on the key-down of Enter, so one press sends one reply even
						// though the key-up also reaches this listener; returning true keeps Enter
						// out of the box.
						if (KeyEvent.KEYCODE_ENTER == keyCode
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager) editText_postdetialactivity_content
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden through the window token of the currently
							// focused view before the reply is sent.
							imm.hideSoftInputFromWindow(activity
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							discussPost();
							return true;
						}
						return false;
					}
				});
		Listview_postdetialactivity_discusslist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						InputMethodManager imm = (InputMethodManager) Listview_postdetialactivity_discusslist
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(Listview_postdetialactivity_discusslist
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Position 0 is the post header added with addHeaderView, so reply i sits
						// at position i+1; a press on the header, or by a non-leader, deletes
						// nothing, yet the press is still consumed.
						if (is_leader && position - 1 >= 0) {
							// Saved here for reference. The delete response only knows success or
							// failure, so the list is reloaded from the server when it succeeds.
							selectItem = position - 1;
							deleteDiscussPost(list.get(position - 1)
									.getForum_follow_id());
						}
						return true;
					}
				});
		gridview_lookallpost_item_uppicture
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Grid positions match forum_imgs indexes because the grid adapter was
						// built from that same list.
						Intent intent = new Intent(activity,
								LookImageActivity.class);
						intent.putExtra("imageUrl",
								info.getForum_imgs().get(position));
						startActivity(intent);
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) { 
		case android.R.id.home:
			// finish 当前Activity
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Requests the replies for info's forum id; the answer replaces list in
	 * getPostDiscussResponseListener. It runs at start-up, after a reply is posted, after a delete
	 * and on the "update_list" event.
	 */
	private void getPostDiscussList() {
		HashMap<String, String> postDiscussMap = new HashMap<String, String>();
		postDiscussMap.put("actioncode", "forum_detail_follow");
		postDiscussMap.put("user_guid", getUserGUID());
		postDiscussMap.put("forum_id", info.getForum_id());
		String timeStamp = TimeInfo.getTimeString();
		postDiscussMap.put("timestamp", timeStamp);
		// The token is built in two steps, first from the timestamp and then from that result with
		// the user guid; the timestamp sent is the same one the token was built from.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postDiscussMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(postDiscussMap, mActivity, URLString.URL_FORUM,
				getPostDiscussResponseListener, getPostDiscussErrorListener);
	}

	Response.Listener<JSONObject> getPostDiscussResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// The list is cleared only after a successful reply. If one element fails to
				// parse, the entries read so far stay in the list and are shown.
				list.clear();
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// This local info is a PostDiscussInfo and hides the post field of the
						// same name inside the loop. Each of the five keys is read with getString,
						// so a missing key throws JSONException.
						PostDiscussInfo info = new PostDiscussInfo();
						info.setForum_follow_content(jo
								.getString("forum_follow_content"));
						info.setForum_follow_dtime(jo
								.getString("forum_follow_dtime"));
						info.setForum_follow_id(jo
								.getString("forum_follow_id"));
						info.setUser_guid(jo
								.getString("user_guid"));
						info.setUser_logo(jo
								.getString("user_logo"));
						list.add(info);
					}
					discussAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					discussAdapter.notifyDataSetChanged();
				}
			} else {
				// On a refused reply, list keeps its previous entries.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	Response.ErrorListener getPostDiscussErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};

	/**
	 * Sends the text of the reply box as follow_content; an empty box only shows a toast and sends
	 * nothing.
	 */
	private void discussPost() {
		String content = editText_postdetialactivity_content.getText()
				.toString();
		if (TextUtils.isEmpty(content)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,
					R.string.tip_post_commont_cannot_be_empty);
			errorTipToast.show();
		} else {
			// The box is cleared and the discussion list reloaded only once the reply succeeds.
			HashMap<String, String> postDiscussMap = new HashMap<String, String>();
			postDiscussMap.put("actioncode", "forum_follow_new");
			postDiscussMap.put("user_guid", getUserGUID());
			postDiscussMap.put("forum_id", info.getForum_id());
			postDiscussMap.put("follow_content", content);
			String timeStamp = TimeInfo.getTimeString();
			postDiscussMap.put("timestamp", timeStamp);
			String tokenString = MessageTokenEncode
					.getTimeStampToken(timeStamp);
			postDiscussMap.put("token", MessageTokenEncode
					.getUserGuidToken(tokenString, getUserGUID()));
			mUtilVolley.onRequestPost(postDiscussMap, mActivity,
					URLString.URL_FORUM, discussPostResponseListener,
					discussPostErrorListener);
		}
	}

	Response.Listener<JSONObject> discussPostResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(activity,
						R.string.tip_comments_success);
				successTipToast.show();
				editText_postdetialactivity_content.setText("");
				getPostDiscussList();
			} else {
				// A refusal shows the server's message in a long toast, and the typed text stays
				// in the box for another try.
				Toast.makeText(activity, rh.getMessage().toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	Response.ErrorListener discussPostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showNetWorkErrorToast(error);
		}
	};

	/**
	 * Asks the server to delete one reply by its forum_follow_id, sent as follow_id; list itself
	 * is not changed here.
	 */
	private void deleteDiscussPost(String forum_follow_id) {
		HashMap<String, String> deleteDiscussMap = new HashMap<String, String>();
		deleteDiscussMap.put("actioncode", "forum_follow_delete");
		deleteDiscussMap.put("user_guid", getUserGUID());
		deleteDiscussMap.put("follow_id", forum_follow_id);
		String timeStamp = TimeInfo.getTimeString();
		deleteDiscussMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		deleteDiscussMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(deleteDiscussMap, mActivity,
				URLString.URL_FORUM, deleteDiscussResponseListener,
				deleteDiscussErrorListener);
	}

	Response.Listener<JSONObject> deleteDiscussResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Reloads the list from the server, since another delete or a reload may have
				// landed first and a saved index could point at a different discussion.
				getPostDiscussList();
				Toast.makeText(activity, "删帖成功！", Toast.LENGTH_LONG).show();
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener deleteDiscussErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_postdetialactivity_userheard:
			// Tapping the avatar does nothing when logged out; otherwise it opens the message
			// screen with the poster's guid, not the viewer's.
			if (!TextUtils.isEmpty(getUserGUID())) {
				Intent friendMessageIntent = new Intent(activity,
						FriendsMessageActivity.class);
				friendMessageIntent.putExtra("userId", info.getUser_guid());
				startActivity(friendMessageIntent);
			}
			break;
		case R.id.button_postdetialactivity_item_like:

			// Liking needs a login; a logged-out tap offers the login screen instead of sending
			// anything.
			if (TextUtils.isEmpty(getUserGUID())) {
				openGotoLoginDialog();
			} else {
				changeLikeView();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only the positive button gets an action: it opens LoginActivity and cancels the dialog.
	 */
	private void openGotoLoginDialog() {
		DialogHelper dh = new DialogHelper(activity);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				dialog.cancel();
			}
		});

		dh.show("尚未登录！是否跳转到登录界面");
	}

	/**
	 * 点赞
	 */
	private void setLike(String like, String forum_id) {
		// 帖子点赞 actioncode=forum_likes
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_likes");
		setLikeMap.put("user_guid", getUserGUID());
		setLikeMap.put("forum_id", forum_id);
		setLikeMap.put("todo", like);
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(setLikeMap, activity, URLString.URL_FORUM,
				setLikeResponseListener, setLikePostErrorListener);

	}

	/**
	 * On success nothing more is needed because the screen already changed; a refusal rolls the
	 * change back and shows the error.
	 */
	Response.Listener<JSONObject> setLikeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (!rh.isResponseOK()) {
				restoreLikeView();
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	Response.ErrorListener setLikePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure also undoes the optimistic toggle before the error is shown.
			restoreLikeView();
			ShowError("", error.getMessage());
		}
	};

	/**
	 * Inverts whatever state is current rather than restoring a saved copy, so each call undoes
	 * exactly one toggle: is_liked "1" with "6" becomes "0" with "5".
	 */
	private void restoreLikeView() {
		if (info.getIs_liked().equals("1")) {
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_like);
			info.setIs_liked("0");
			info.setLikes_num(String.valueOf(Integer.parseInt(info
					.getLikes_num()) - 1));
		} else {
			imageView_postdetialactivity_item_forum_like
					.setImageResource(R.drawable.post_atlike);
			info.setIs_liked("1");
			info.setLikes_num(String.valueOf(Integer.parseInt(info
					.getLikes_num()) + 1));
		}
		textView_postdetialactivity_forum_like_num.setText(info
				.getLikes_num());
	}

	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance and wrapped by Collections.synchronizedList, so each
		 * list call is synchronized; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms the first time it finishes loading; later loads of
				// the same URI appear without the fade, and a null bitmap is ignored.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
