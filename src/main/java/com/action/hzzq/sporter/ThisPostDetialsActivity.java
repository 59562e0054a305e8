/*
 * Shows one forum post with its likers and comments, and lets the user toggle a like or send a
 * comment. Loading is a chain of signed POST requests to the forum URL. On first window focus the
 * post is fetched, and its handler fills the header views and asks for the like list. That handler
 * then asks for the comments, and the comment handler reveals the send bar and closes the loading
 * dialog. The shared postInfo, set by the first step, must exist before the like, comment and send
 * paths can build a request.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.ForumAdapter;
import com.action.hzzq.adapter.LikeAdapter;
import com.action.hzzq.adapter.PostListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.model.LikeInfo;
import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.HorizontalListView;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XListView refresh callbacks are left as empty stubs; taps on the send button and on the like
 * row both arrive through onClick.
 */
public class ThisPostDetialsActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private Activity activity;

	private ListView listview_all_post_detials_list; // 列表内容
	private RelativeLayout relativeLayout_all_post_detials_layout; // 下方发送栏
	private View headView01; // 头部view
	private View headView02; // 头部view(点赞)

	private ForumAdapter forumAdapter; // 评论适配器
	private LikeAdapter likeAdapter; // 点赞适配器

	// headView01
	private CircleImageView imageView_post_item_head_userimage; // 用户头像
	private TextView textView_post_item_head_username; // 用户姓名
	private TextView textView_post_item_head_postdate; // 发帖时间
	private TextView textView_post_item_head_postcontent; // 发帖内容
	private GridView gridView_post_item_head_postimage; // 发帖图片

	// headView02
	private RelativeLayout relativeLayout_post_item_head_like; // 点赞所在layout
	private HorizontalListView horizontallistview_post_item_head_likelist; // 点赞列表
	private ImageView imageView_post_item_head_like; // 赞图片

	private EditText editText_all_post_detials_content; // 发表评论编辑框
	private Button button_all_post_detials_send; // 发表按钮

	/**
	 * Created in buildLoadingView on first focus; each path that ends the load chain, by success
	 * or failure, closes it after checking it is non-null and showing.
	 */
	public LoadingGifDialogView loadingGifDialog; // 加载动画view

	private LocalBroadcastManager mLocalBroadcastManager;

	private boolean is_member = false; // 是否是圈内人
	private boolean is_leader = false; // 是否是队长

	private String forum_id; // 帖子id
	private String activity_id;
	private String team_id;
	private String position;

	/**
	 * Null until the post-detail response is parsed; getPostLikeList, getPostDiscussList,
	 * setLikeOnclike and discussPost all read its forum id or like flag.
	 */
	private AllPostInfo postInfo;
	/**
	 * Cleared and refilled rather than reassigned, because LikeAdapter was built with this list
	 * object; postDiscusslist is handled the same way for ForumAdapter.
	 */
	private ArrayList<LikeInfo> likeList = new ArrayList<LikeInfo>();
	private ArrayList<PostDiscussInfo> postDiscusslist = new ArrayList<PostDiscussInfo>();
	private int selectItem = 0;

	/**
	 * Second step of the load chain, also run after every like toggle. On success it rebuilds
	 * likeList and starts the comment request, leaving the dialog open for that step. On a server
	 * error it closes the dialog and the chain stops, so comments are never requested and the send
	 * bar stays hidden.
	 */
	Response.Listener<JSONObject> getPostLikeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final ResponseHelper rh = new ResponseHelper(response);
			// 请求成功
			if (rh.isResponseOK()) {
				likeList.clear();

				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						LikeInfo info = new LikeInfo();
						info.setUser_guid(jo.getString("user_guid"));
						info.setUser_logo(jo.getString("user_logo"));
						likeList.add(info);
					}
					likeAdapter.notifyDataSetChanged();

					// Reached only when every like entry parsed, since a JSONException jumps past
					// it to the catch.
					getPostDiscussList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 请求失败
			else {

				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}

				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	Response.ErrorListener getPostLikeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 提示网络链接异常
			ShowError("", error.getMessage());

			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * Last step of the load chain, also reused after a comment is sent or a like toggled. Each
	 * call replaces the whole comment list with the server's data. The dialog is closed whatever
	 * the outcome, since no request follows.
	 */
	Response.Listener<JSONObject> getPostDiscussResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				postDiscusslist.clear();
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);

						PostDiscussInfo info = new PostDiscussInfo();
						info.setForum_follow_content(jo
								.getString("forum_follow_content"));
						info.setForum_follow_dtime(jo
								.getString("forum_follow_dtime"));
						info.setNick_name(jo.getString("nick_name"));
						info.setForum_follow_id(jo.getString("forum_follow_id"));
						info.setUser_guid(jo.getString("user_guid"));
						postDiscusslist.add(info);
					}
					forumAdapter.notifyDataSetChanged();

					// The send bar starts GONE and appears only here, which is after postInfo was
					// built, so discussPost has a forum id to send.
					relativeLayout_all_post_detials_layout.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 提示错误代码和错误信息
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};
	Response.ErrorListener getPostDiscussErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 提示网络链接异常
			ShowError("", error.getMessage());

			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * After a like or unlike succeeds, it re-fetches the likers, which in turn re-fetches the
	 * comments, so both lists refresh. The icon and is_liked flag were already switched by
	 * setLikeOnclike before the request was sent.
	 */
	Response.Listener<JSONObject> setLikeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final ResponseHelper rh = new ResponseHelper(response);
			// 请求成功
			if (rh.isResponseOK()) {
				getPostLikeList();
			}
			// 请求失败
			else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
				revertLike();
			}
		}
	};
	Response.ErrorListener setLikePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 提示网络链接异常
			ShowError("", error.getMessage());
			revertLike();
		}
	};

	/**
	 * On success shows a confirmation and reloads only the comment list, not the likers; on
	 * failure shows the server's message in a long toast.
	 */
	Response.Listener<JSONObject> discussPostResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {

				SuccessTipToast successTipToast = new SuccessTipToast(activity,
						R.string.tip_comments_success);
				successTipToast.show();
				editText_all_post_detials_content.setText("");
				getPostDiscussList();
			} else {
				Toast.makeText(activity, rh.getMessage().toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Network failures here use the inherited showNetWorkErrorToast rather than ShowError as the
	 * other error listeners do.
	 */
	Response.ErrorListener discussPostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showNetWorkErrorToast(error);
		}
	};

	/**
	 * Only reads forum_id from the launching intent and builds the views; no request is sent here,
	 * as loading starts in onWindowFocusChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_post_detials);

		activity = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

		Intent intent = getIntent();
		if (intent != null) {
			forum_id = intent.getStringExtra("forum_id");
		}

		initView(); // 初始化页面
	}

	private void initView() {

		// layout
		relativeLayout_all_post_detials_layout = (RelativeLayout) findViewById(R.id.relativeLayout_all_post_detials_layout);
		// Hidden until the comment list arrives, so the send controls cannot be used during
		// loading.
		relativeLayout_all_post_detials_layout.setVisibility(View.GONE);

		// view
		headView01 = getLayoutInflater().inflate(
				R.layout.item_all_post_detials_head01, null);
		headView02 = getLayoutInflater().inflate(
				R.layout.item_all_post_detials_head02, null);

		// headview01
		imageView_post_item_head_userimage = (CircleImageView) headView01
				.findViewById(R.id.imageView_post_item_head_userimage);
		textView_post_item_head_username = (TextView) headView01
				.findViewById(R.id.textView_post_item_head_username);
		textView_post_item_head_postdate = (TextView) headView01
				.findViewById(R.id.textView_post_item_head_postdate);
		textView_post_item_head_postcontent = (TextView) headView01
				.findViewById(R.id.textView_post_item_head_postcontent);
		gridView_post_item_head_postimage = (GridView) headView01
				.findViewById(R.id.gridView_post_item_head_postimage);

		// headview02
		relativeLayout_post_item_head_like = (RelativeLayout) headView02
				.findViewById(R.id.relativeLayout_post_item_head_like);
		horizontallistview_post_item_head_likelist = (HorizontalListView) headView02
				.findViewById(R.id.horizontallistview_post_item_head_likelist);
		imageView_post_item_head_like = (ImageView) headView02
				.findViewById(R.id.imageView_post_item_head_like);

		// listview_all_post_detials_list
		listview_all_post_detials_list = (ListView) findViewById(R.id.listview_all_post_detials_list);
		// Both headers are added before setAdapter, which older ListView versions require, and are
		// marked not selectable; the post body sits above the like row.
		listview_all_post_detials_list.addHeaderView(headView01, null, false);
		listview_all_post_detials_list.addHeaderView(headView02, null, false);

		// 发表评论
		// 编辑框
		editText_all_post_detials_content = (EditText) findViewById(R.id.editText_all_post_detials_content);

		// 发送按钮
		button_all_post_detials_send = (Button) findViewById(R.id.button_all_post_detials_send);

		// 适配器
		forumAdapter = new ForumAdapter(activity, postDiscusslist); // 初始化评论适配器
		listview_all_post_detials_list.setAdapter(forumAdapter);

		likeAdapter = new LikeAdapter(activity, likeList);
		horizontallistview_post_item_head_likelist.setAdapter(likeAdapter); // 初始化点赞信息适配器

		// listener
		button_all_post_detials_send.setOnClickListener(this);
		// The whole like row, not just the icon, toggles the like.
		relativeLayout_post_item_head_like.setOnClickListener(this);
	}

	/**
	 * Reads postInfo, so it may only run after the post detail has loaded; its handler continues
	 * the chain into getPostDiscussList.
	 */
	private void getPostLikeList() {
		HashMap<String, String> postDiscussMap = new HashMap<String, String>();
		postDiscussMap.put("actioncode", "forum_likes_users");
		postDiscussMap.put("user_guid", getUserGUID());

		postDiscussMap.put("forum_id", postInfo.getForum_id());

		String timeStamp = TimeInfo.getTimeString();
		postDiscussMap.put("timestamp", timeStamp);

		// The token is derived from the same timestamp string sent in the request, then combined
		// with the user GUID; both values must come from one TimeInfo call, as here.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postDiscussMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(postDiscussMap, mActivity,
				URLString.URL_FORUM, getPostLikeResponseListener,
				getPostLikeErrorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the reference dropped, a response arriving later fails the null check and skips the
		// dismiss.
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
	};

	/**
	 * 评论列表
	 */
	private void getPostDiscussList() {
		// Requests the full comment list for the loaded post; called from the like handler during
		// loading and again after a comment is sent.
		HashMap<String, String> postDiscussMap = new HashMap<String, String>();
		postDiscussMap.put("actioncode", "forum_detail_follow");
		postDiscussMap.put("user_guid", getUserGUID());

		postDiscussMap.put("forum_id", postInfo.getForum_id());

		String timeStamp = TimeInfo.getTimeString();
		postDiscussMap.put("timestamp", timeStamp);

		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postDiscussMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(postDiscussMap, mActivity,
				URLString.URL_FORUM, getPostDiscussResponseListener,
				getPostDiscussErrorListener);
	}

	/**
	 * 接口必须实现的方法
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * 接口必须实现的方法
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_all_post_detials_send:
			discussPost();
			break;

		case R.id.relativeLayout_post_item_head_like:
			setLikeOnclike();
			break;
		}

	}

	/**
	 * 点赞按钮点击事件
	 */
	private void setLikeOnclike() {
		if (postInfo == null) {
			return;
		}
		// Decides by the server's string flag: "1" means already liked, any other value counts as
		// not liked. Icon and flag flip at once, before the server answers, so a quick second tap
		// sends the opposite command.
		if (postInfo.getIs_liked().equals("1")) // 点过，点击调用取消点赞方法
		{
			setLike("cancel", postInfo.getForum_id());
			imageView_post_item_head_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
			postInfo.setIs_liked("0");
		} else // 没点过，点击调用点赞方法
		{
			setLike("likes", postInfo.getForum_id());
			imageView_post_item_head_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
			postInfo.setIs_liked("1");
		}
	}

	private void revertLike() {
		if (postInfo.getIs_liked().equals("1")) {
			imageView_post_item_head_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
			postInfo.setIs_liked("0");
		} else {
			imageView_post_item_head_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
			postInfo.setIs_liked("1");
		}
	}

	/**
	 * 设置点赞或取消点赞
	 * 
	 * @param command
	 *            设置状态 点赞 or 取消点赞
	 */
	private void setLike(String command, String id) {
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_likes");
		setLikeMap.put("user_guid", getUserGUID());
		setLikeMap.put("forum_id", id);
		setLikeMap.put("todo", command);

		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);

		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(setLikeMap, activity, URLString.URL_FORUM,
				setLikeResponseListener, setLikePostErrorListener);
	}

	/**
	 * 发表评论
	 */
	private void discussPost() {
		String content = editText_all_post_detials_content.getText()
				.toString();
		// TextUtils.isEmpty rejects only null or zero-length text, so a comment made only of
		// spaces is still sent.
		if (TextUtils.isEmpty(content)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,
					R.string.tip_post_commont_cannot_be_empty);
			errorTipToast.show();
		} else {
			// The field is cleared only once the post succeeds, so the typed text is kept if it
			// fails.
			HashMap<String, String> postDiscussMap = new HashMap<String, String>();
			postDiscussMap.put("actioncode", "forum_follow_new");
			postDiscussMap.put("user_guid", getUserGUID());
			postDiscussMap.put("forum_id", postInfo.getForum_id());

			postDiscussMap.put("follow_content", content);

			String timeStamp = TimeInfo.getTimeString();
			postDiscussMap.put("timestamp", timeStamp);

			String tokenString = MessageTokenEncode
					.getTimeStampToken(timeStamp);
			postDiscussMap.put(
					"token",
					MessageTokenEncode
							.getUserGuidToken(tokenString, getUserGUID()));

			mUtilVolley.onRequestPost(postDiscussMap, mActivity,
					URLString.URL_FORUM, discussPostResponseListener,
					discussPostErrorListener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnMessage = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// On the Up arrow, calls the inherited keyboardForces before finishing; other items go
			// to the base class.
			keyboardForces();
			finish();
			returnMessage = true;
			break;

		default:
			returnMessage = super.onOptionsItemSelected(item);
			break;
		}

		return returnMessage;
	}

	// 第一次加载
	private boolean fristInfo = true;

	/**
	 * fristInfo makes the load chain start once, not every time the window regains focus, such as
	 * on return from the image viewer.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The dialog is built, the first request queued, then the dialog shown; the response
		// handlers close it when the chain ends.
		if (hasFocus && fristInfo) {
			fristInfo = false;

			buildLoadingView(); // 启动加载框

			postDetials();

			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}

	/**
	 * 动画加载view
	 */
	private void buildLoadingView() {
		// The dialog is rebuilt from a fresh inflated layout, replacing any earlier instance.
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(view, activity);

	}

	/**
	 * 贴子详情
	 */
	private void postDetials() {
		// First step of the load chain; uses forum_id from the intent because postInfo does not
		// exist yet.
		HashMap<String, String> postDetialsMap = new HashMap<String, String>();
		postDetialsMap.put("actioncode", "forum_detail");
		postDetialsMap.put("user_guid", getUserGUID());

		postDetialsMap.put("forum_id", forum_id);

		String timeStamp = TimeInfo.getTimeString();
		postDetialsMap.put("timestamp", timeStamp);

		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postDetialsMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(postDetialsMap, mActivity,
				URLString.URL_FORUM, postDetialsResponseListener,
				postDetialsErrorListener);
	}

	Response.Listener<JSONObject> postDetialsResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final ResponseHelper rh = new ResponseHelper(response);

			// 请求成功
			if (rh.isResponseOK()) {

				try {
					// Only the first element of the data array is read; an empty array throws here
					// and the outer catch skips everything below, including the like request.
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);

					// A fresh object replaces any earlier postInfo; the getPostLikeList call at
					// the end of this block reads its forum id.
					postInfo = new AllPostInfo();

					postInfo.setForum_content(jo.getString("forum_content"));
					postInfo.setForum_dtime(jo.getString("forum_dtime"));
					postInfo.setForum_follows_num(jo
							.getString("forum_follows_num"));
					postInfo.setForum_id(jo.getString("forum_id"));
					postInfo.setIs_liked(jo.getString("is_liked"));
					postInfo.setLikes_num(jo.getString("likes_num"));
					postInfo.setNick_name(jo.getString("nick_name"));
					postInfo.setUser_guid(jo.getString("user_guid"));
					postInfo.setUser_logo(jo.getString("user_logo"));

					ArrayList<String> imageList = new ArrayList<String>();
					JSONArray imageArray;
					// Image parsing has its own try, so a missing or malformed forum_imgs still
					// shows the post with whatever images were read; with none, the grid is hidden
					// below.
					try {
						imageArray = jo.getJSONArray("forum_imgs");
						for (int j = 0; j < imageArray.length(); j++) {
							imageList.add(imageArray.getString(j));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					postInfo.setForum_imgs(imageList);

					// 是否点过赞
					if (postInfo.getIs_liked().equals("1")) {
						// The icon follows the server flag here so that it matches what
						// setLikeOnclike will toggle.
						imageView_post_item_head_like
								.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
					} else {
						imageView_post_item_head_like
								.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
					}

					ImageLoader.getInstance().displayImage(
							postInfo.getUser_logo(),
							imageView_post_item_head_userimage);

					textView_post_item_head_username.setText(postInfo
							.getNick_name());

					textView_post_item_head_postdate.setText(postInfo
							.getForum_dtime());
					textView_post_item_head_postcontent.setText(postInfo
							.getForum_content());

					// 图片
					if (postInfo.getForum_imgs().size() != 0) {
						PostListAdapter adapter = new PostListAdapter(activity, postInfo.getForum_imgs());
						gridView_post_item_head_postimage.setAdapter(adapter);
						
						Tool tool = new Tool(activity);
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridView_post_item_head_postimage.getLayoutParams(); 
						// Height is the number of rows of three, rounded up, times 95 dp: 4 images
						// give 4/3+1 = 2 rows, 190 dp; 6 images give exactly 2 rows, also 190 dp.
						// Width is fixed at three 95 dp columns, and both go through dip2px to
						// pixels.
						linearParams.height = tool.dip2px((postInfo.getForum_imgs().size()%3 == 0 ? postInfo.getForum_imgs().size()/3 : postInfo.getForum_imgs().size()/3+1)*95);
						linearParams.width = tool.dip2px(95*3);
						
						
						gridView_post_item_head_postimage.setLayoutParams(linearParams); 
						
						gridView_post_item_head_postimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(activity, LookImageListActivity.class);  
								// Passes the whole image list and the tapped grid position as the
								// Forum_imgs and list_position extras.
								intent.putExtra("Forum_imgs", postInfo.getForum_imgs());
								intent.putExtra("list_position", position);
								startActivity(intent);
							}
						});
					} else {
						gridView_post_item_head_postimage
								.setVisibility(View.GONE);
					}

					// 执行下一数据请求
					getPostLikeList();

				} catch (JSONException e) {
					e.printStackTrace();
					postInfo = null;
					ShowError("", e.getMessage());
					if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
						loadingGifDialog.dismiss();
					}
				}
			}
			// 请求失败
			else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());

				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}
			}

		}
	};

	/**
	 * A network failure in the first step ends the chain, so the dialog is closed here.
	 */
	Response.ErrorListener postDetialsErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 提示网络链接异常
			ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

}
