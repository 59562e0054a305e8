/*
 * Shows one forum post passed in through the intent: the author, date, text and image grid sit in
 * two list headers, with the post's comments listed below them and a horizontal strip of the users
 * who liked it. Every server call builds a POST map of actioncode, user_guid, timestamp and token
 * and sends it through mUtilVolley to URLString.URL_FORUM. The answers arrive in the listener
 * fields, which refill the shared lists and notify their adapters. Posting or deleting a comment or
 * changing a like triggers a fresh fetch of the matching list.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.action.hzzq.util.DialogHelper;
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
 * @description 所以帖子详情界面
 */
public class AllPostDetialsActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	
	/**
	 * Always equal to this; used as the Context inside the anonymous listeners below.
	 */
	private Activity  activity;
	
	/**
	 * The post on screen, taken from the "info" extra; initView dereferences it at once, so that
	 * extra is required. setLikeOnclike flips its is_liked value locally.
	 */
	private AllPostInfo      postInfo;
	private ListView         listview_all_post_detials_list;
	/**
	 * Backs likeAdapter; cleared and refilled in place, never reassigned, before the adapter is
	 * notified.
	 */
	private ArrayList<LikeInfo>   likeList = new ArrayList<LikeInfo>();
	/**
	 * Backs forumAdapter; index i here is list row i + 2 because of the two header views.
	 */
	private ArrayList<PostDiscussInfo> postDiscusslist = new ArrayList<PostDiscussInfo>();
	
	private EditText editText_all_post_detials_content;
	private Button   button_all_post_detials_send;

	//头部布局参数
	private CircleImageView      imageView_post_item_head_userimage;   //用户头像
	private TextView             textView_post_item_head_username;   //用户名字
	private TextView             textView_post_item_head_postdate;	   //发帖时间
	private TextView             textView_post_item_head_postcontent;	 //发帖内容
	private GridView             gridView_post_item_head_postimage;	  //发帖图片
	private LinearLayout        linearLayout_post_item_head_user_background;
	
	private HorizontalListView   horizontallistview_post_item_head_likelist;
	private RelativeLayout     relativeLayout_post_item_head_like;
	private ImageView    imageView_post_item_head_like;
	
	/**
	 * Inflated without a parent and added as non-selectable headers, so taps and long presses on
	 * them give list positions 0 and 1.
	 */
	private View headView01,headView02;
	
	private ForumAdapter  forumAdapter;
	
	private LikeAdapter likeAdapter;
	
	private String position;
	
	// 传递过来的参数
	private boolean is_member;      //是否是成员
	/**
	 * Only is_leader gates anything in this class: it enables deleting comments by long press.
	 */
	private boolean is_leader;      //是否是管理员，可删除评论

	/**
	 * Used to send the UPDATE_POST_LIST broadcast after the like list loads.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * Index into postDiscusslist of the comment last chosen for deletion; set on long press.
	 */
	private int selectItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_post_detials);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		
		// Boolean extras default to false when absent, so a caller that omits them gets no delete
		// rights.
		Intent intent = getIntent();
		if(intent!=null){
			postInfo = (AllPostInfo) intent.getSerializableExtra("info");
			position = intent.getStringExtra("position");
			is_member = intent.getBooleanExtra("is_member", false);
			is_leader = intent.getBooleanExtra("is_leader", false);
		}
		
		// Must run after the extras are read, since initView uses postInfo and starts both list
		// requests.
		initView();
	}

	/**
	 * 
	 * @Title: initView 
	 * @Description: 初始化UI 
	 * @return void
	 */
	private void initView(){
		
		//头部分布局
	    headView01 = getLayoutInflater().inflate(R.layout.item_all_post_detials_head01, null);
	    headView02 = getLayoutInflater().inflate(R.layout.item_all_post_detials_head02, null);
		//获取控件
		imageView_post_item_head_userimage = (CircleImageView) headView01.findViewById(R.id.imageView_post_item_head_userimage);
		textView_post_item_head_username   = (TextView)        headView01.findViewById(R.id.textView_post_item_head_username);
		textView_post_item_head_postdate  = (TextView)         headView01.findViewById(R.id.textView_post_item_head_postdate);
		textView_post_item_head_postcontent  = (TextView)     headView01.findViewById(R.id.textView_post_item_head_postcontent);
		gridView_post_item_head_postimage  = (GridView)       headView01.findViewById(R.id.gridView_post_item_head_postimage);
		linearLayout_post_item_head_user_background = (LinearLayout) headView01.findViewById(R.id.linearLayout_post_item_head_user_background);
		
		relativeLayout_post_item_head_like             = (RelativeLayout)    headView02.findViewById(R.id.relativeLayout_post_item_head_like);
		horizontallistview_post_item_head_likelist = (HorizontalListView)    headView02.findViewById(R.id.horizontallistview_post_item_head_likelist);
		imageView_post_item_head_like = (ImageView)             headView02.findViewById(R.id.imageView_post_item_head_like);
		
	    //赋值
		ImageLoader.getInstance().displayImage(postInfo.getUser_logo(), imageView_post_item_head_userimage);  
		textView_post_item_head_username.setText(postInfo.getNick_name());
		textView_post_item_head_postdate.setText(postInfo.getForum_dtime());
		textView_post_item_head_postcontent.setText(postInfo.getForum_content());
		
		//赋值
		if(postInfo.getForum_imgs().size()!=0){
			PostListAdapter adapter = new PostListAdapter(activity, postInfo.getForum_imgs());
			gridView_post_item_head_postimage.setAdapter(adapter);
			
			int itemwidth = 95;
			Tool tool = new Tool(activity);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridView_post_item_head_postimage.getLayoutParams();
			  // Height is the number of three-wide rows times 95 dp, rounding up: 4 images give 4
			  // % 3 = 1, so 4 / 3 + 1 = 2 rows = 190 dp; 6 images give exactly 2 rows = 190 dp.
			  // The 285 dp width fits three 95 dp cells.
			  linearParams.height=tool.dip2px((postInfo.getForum_imgs().size() % 3 == 0 ? (postInfo.getForum_imgs().size() / 3) : (postInfo.getForum_imgs().size() / 3 +1))*itemwidth);
			  linearParams.width=tool.dip2px(285.0F);
			  gridView_post_item_head_postimage.setLayoutParams(linearParams);
			  gridView_post_item_head_postimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the image viewer with the full image list and the tapped index, so
						// it can start on that image.
						Intent intent = new Intent(activity, LookImageListActivity.class);
						intent.putExtra("Forum_imgs", postInfo.getForum_imgs());
						intent.putExtra("list_position", position);
						startActivity(intent);
					}
				});
		}else{
			gridView_post_item_head_postimage.setVisibility(View.GONE);
		}
		
	    //获取控件
		listview_all_post_detials_list = (ListView) findViewById(R.id.listview_all_post_detials_list);
		listview_all_post_detials_list.addHeaderView(headView01,null,false);
		listview_all_post_detials_list.addHeaderView(headView02, null ,false);
		editText_all_post_detials_content  = (EditText)findViewById(R.id.editText_all_post_detials_content);
		button_all_post_detials_send       = (Button)findViewById(R.id.button_all_post_detials_send);
		
		//新建适配器
		forumAdapter = new ForumAdapter(activity, postDiscusslist);
		listview_all_post_detials_list.setAdapter(forumAdapter); 
		//生成点赞列表
		likeAdapter = new LikeAdapter(activity, likeList);
		horizontallistview_post_item_head_likelist.setAdapter(likeAdapter);
		
		listview_all_post_detials_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(is_leader){		
					// 减去两个头部布局
					position = position - 2;
					if(position>=0){
							
							selectItem = position;
							deleteDiscussPost(postDiscusslist.get(position).getForum_follow_id());
					}
				}
				// Returns true even for non-leaders, so the long press is always consumed.
				return true;
			}
		});
		
		
		// Only the exact string "1" counts as liked; any other value shows the empty praise icon.
		if(postInfo.getIs_liked().equals("1")){
			imageView_post_item_head_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
		}else{
			imageView_post_item_head_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
		}
		
		button_all_post_detials_send.setOnClickListener(this);
		relativeLayout_post_item_head_like.setOnClickListener(this);
		linearLayout_post_item_head_user_background.setOnClickListener(this);
		
		// The two fetches run independently in either order, and each listener touches only its
		// own list.
		getPostDiscussList();
		getPostLikeList();
	}
	

	/**
	 * Sends a forum_follow_delete request for one comment id; the result is handled by
	 * deleteDiscussResponseListener.
	 */
	private void deleteDiscussPost(String id) {
		HashMap<String, String> deleteDiscussMap = new HashMap<String, String>();
		deleteDiscussMap.put("actioncode", "forum_follow_delete");
		deleteDiscussMap.put("user_guid", getUserGUID());
		deleteDiscussMap.put("follow_id", id);		
		
		// The same timeStamp string is sent and also fed into the token, so both must come from
		// this single call.
		String timeStamp = TimeInfo.getTimeString();
		deleteDiscussMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);		
		deleteDiscussMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));

		mUtilVolley.onRequestPost(deleteDiscussMap,
				mActivity, URLString.URL_FORUM, deleteDiscussResponseListener,
				deleteDiscussErrorListener);
        
	}
	
	Response.Listener<JSONObject> deleteDiscussResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				// Refetches the comments so the list matches the server after the delete.
				getPostDiscussList();
				Toast.makeText(activity, "删帖成功！", Toast.LENGTH_LONG).show();
			} 
			else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener deleteDiscussErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures carry no server error code, so an empty code is passed.
			ShowError("",error.getMessage());
		}
	};

	Response.Listener<JSONObject> getPostLikeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {

				// Cleared before parsing; on a JSONException the trace is only printed, and
				// neither the adapter update nor the broadcast runs.
				likeList.clear();
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i=0;i<ja.length();i++){
						JSONObject jo = ja.getJSONObject(i);
						LikeInfo info = new LikeInfo();
						info.setUser_guid(jo.getString("user_guid"));
						info.setUser_logo(jo.getString("user_logo"));
						likeList.add(info);    //添加数据
					}
					likeAdapter.notifyDataSetChanged();
					// 通知更新列表数据
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_POST_LIST");
					mLocalBroadcastManager.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	
	Response.Listener<JSONObject> getPostDiscussResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			
			if (rh.isResponseOK()) {
				// Replaces the whole comment list with the server's copy, so repeated fetches
				// never duplicate rows.
				postDiscusslist.clear();
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i=0;i<ja.length();i++)
					{
						JSONObject jo = ja.getJSONObject(i);
						PostDiscussInfo info = new PostDiscussInfo();
						info.setForum_follow_content(jo.getString("forum_follow_content"));
						info.setForum_follow_dtime(jo.getString("forum_follow_dtime"));
						info.setNick_name(jo.getString("nick_name"));
						info.setForum_follow_id(jo.getString("forum_follow_id"));
						info.setUser_guid(jo.getString("user_guid"));
						postDiscusslist.add(info);    //添加数据
					}
					forumAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	Response.Listener<JSONObject> setLikeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if(rh.isResponseOK()){
				// A successful like change does not edit likeList directly; it refetches it, which
				// then notifies the adapter and sends the broadcast.
				getPostLikeList();
			}else{
				// On failure the icon and is_liked flipped by setLikeOnclike are turned back.
				boolean liked = postInfo.getIs_liked().equals("1");
				postInfo.setIs_liked(liked ? "0" : "1");
				imageView_post_item_head_like.setImageResource(liked ? R.drawable.teaminterface_calendar_icon_praise01 : R.drawable.teaminterface_calendar_icon_praise02);
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	
	/**
	 * 
	 * @Title: getPostLikeList 
	 * @Description: 请求点赞列表 
	 * @return void
	 */
	private void getPostLikeList()
	{
		// Asks for forum_likes_users of this post; the answer fills likeList with each user's guid
		// and logo.
		HashMap<String, String> postDiscussMap = new HashMap<String, String>();
		postDiscussMap.put("actioncode", "forum_likes_users");
		postDiscussMap.put("user_guid", getUserGUID());
		postDiscussMap.put("forum_id", postInfo.getForum_id());
		String timeStamp = TimeInfo.getTimeString();
		postDiscussMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);		
        
		postDiscussMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));
		
		
		mUtilVolley.onRequestPost(postDiscussMap,
				mActivity, URLString.URL_FORUM,getPostLikeResponseListener ,
				getPostLikeErrorListener);
	}
	
	Response.ErrorListener getPostLikeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("",error.getMessage());
		}
	};
	

	Response.ErrorListener getPostDiscussErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			
			ShowError("",error.getMessage());
		}
	};
	
	Response.ErrorListener setLikePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			boolean liked = postInfo.getIs_liked().equals("1");
			postInfo.setIs_liked(liked ? "0" : "1");
			imageView_post_item_head_like.setImageResource(liked ? R.drawable.teaminterface_calendar_icon_praise01 : R.drawable.teaminterface_calendar_icon_praise02);
			ShowError("",error.getMessage());
		}
	};
	

	Response.ErrorListener discussPostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Unlike the other error listeners, a failed comment post uses showNetWorkErrorToast
			// rather than ShowError.
			showNetWorkErrorToast(error);
		}
	};
	
	/**
	 * 
	 * @Title: getPostDiscussList 
	 * @Description: 请求评论列表 
	 * @return void
	 */
	private void getPostDiscussList(){
		// Asks for forum_detail_follow of this post; called at start and again after each
		// successful comment.
		HashMap<String, String> postDiscussMap = new HashMap<String, String>();
		postDiscussMap.put("actioncode", "forum_detail_follow");
		postDiscussMap.put("user_guid", getUserGUID());
		postDiscussMap.put("forum_id", postInfo.getForum_id());
		String timeStamp = TimeInfo.getTimeString();
		postDiscussMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);		
		postDiscussMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));
		
		mUtilVolley.onRequestPost(postDiscussMap,
				mActivity, URLString.URL_FORUM,getPostDiscussResponseListener ,
				getPostDiscussErrorListener);
		
		
	}
	
	@Override
	public void onRefresh() {

	}
	
	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the send button and the two header areas registered in
		// initView.
		switch (v.getId()) {
		case R.id.button_all_post_detials_send:    //请求评论
			discussPost();
			// keyboardForces runs after discussPost whether or not the comment was empty.
			keyboardForces();
			break;
		case R.id.linearLayout_post_item_head_user_background:    //点击背景跳转
			goToFriendsMessageActivity();
			break;
		case R.id.relativeLayout_post_item_head_like:    //点赞和取消点赞
			// No break here, but the fall-through only reaches the default break, so nothing else
			// runs.
			setLikeOnclike();
		default:
			break;  
		} 
	}

	/**
	 * 
	 * @Title: goToFriendsMessageActivity 
	 * @Description: 跳转到个人信息 
	 * @return void
	 */
	private void goToFriendsMessageActivity(){
		// An empty user GUID leads to a dialog with the login text, whose positive button opens
		// LoginActivity.
		if(!TextUtils.isEmpty(((BaseActivity)activity).getUserGUID())){
			Intent intent = new Intent(activity,FriendsMessageActivity.class);
			// Passes the post author's guid, not the viewer's, so the profile shown is the
			// author's.
			intent.putExtra("userId", postInfo.getUser_guid());
			startActivity(intent);
		}else {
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
			dh.show(activity.getResources().getString(R.string.dialog_login_text));
		}
	}
	
	/**
	 * 
	 * @Title: setLikeOnclike 
	 * @Description: 点赞和取消点赞 
	 * @return void
	 */
	private void setLikeOnclike(){
		// Optimistic toggle: the request is sent, then the icon and is_liked change at once
		// without waiting for the reply. The "cancel" or "likes" command follows the current local
		// state.
		if(postInfo.getIs_liked().equals("1")){   //取消点赞
			setLike("cancel",postInfo.getForum_id());
			imageView_post_item_head_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);   //设置是否点过赞的标识
			postInfo.setIs_liked("0");
		}else{    
			setLike("likes",postInfo.getForum_id());
			imageView_post_item_head_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);   //设置是否点过赞的标识
			postInfo.setIs_liked("1");          
		}
	}
	private void setLike(String command ,String id){
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_likes");
		setLikeMap.put("user_guid", getUserGUID());
		setLikeMap.put("forum_id", id);
		setLikeMap.put("todo", command);
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);		
		setLikeMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));
		
		mUtilVolley.onRequestPost(setLikeMap, activity, URLString.URL_FORUM, setLikeResponseListener, setLikePostErrorListener);
	}
	
	/**
	 * 
	 * @Title: discussPost 
	 * @Description: 请求评论 
	 * @return void
	 */
	private void discussPost(){
		
		String content = editText_all_post_detials_content.getText().toString();
		// TextUtils.isEmpty rejects only null or zero length, so text made only of spaces is still
		// sent.
		if(TextUtils.isEmpty(content)){
			//弹出内容不能为空提示
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,R.string.tip_post_commont_cannot_be_empty);
			errorTipToast.show();
		}else{			
			// The field is cleared only once the post succeeds, so the typed text is kept if it
			// fails.
			HashMap<String, String> postDiscussMap = new HashMap<String, String>();
			postDiscussMap.put("actioncode", "forum_follow_new");
			postDiscussMap.put("user_guid", getUserGUID());
			postDiscussMap.put("forum_id", postInfo.getForum_id());
			postDiscussMap.put("follow_content", content);
			String timeStamp = TimeInfo.getTimeString();
			postDiscussMap.put("timestamp", timeStamp);
	        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);		
			postDiscussMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));
			
			mUtilVolley.onRequestPost(postDiscussMap,
					mActivity, URLString.URL_FORUM,discussPostResponseListener ,
					discussPostErrorListener);
		}
	}
	
	Response.Listener<JSONObject> discussPostResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if(rh.isResponseOK()){
				SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_comments_success);
				successTipToast.show();
				editText_all_post_detials_content.setText("");   //清空编辑框
				// Refetches the comments so the new one appears with the data the server assigned,
				// such as its follow id.
				getPostDiscussList();
			}else{
				// On failure the server message is shown as a toast rather than through ShowError.
				Toast.makeText(activity, rh.getMessage().toString(), Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home arrow, enabled in onCreate, hides the keyboard and closes this
		// screen.
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
