/*
 * Shows a paged list of hot forum posts in a pull-to-refresh XListView. The first load starts the
 * first time the window gains focus, with a loading popup. Later loads come from the list's
 * refresh and load-more callbacks. Each request posts "hot_forum_list" to URL_CIRCLE with
 * return_num 10 and an offset_id. The shared OFFSET_ID field decides whether the response replaces
 * the list ("0") or is appended to it. Both the success and the error listener stop the list's
 * refresh and load-more indicators and close the popup.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.action.hzzq.adapter.CirclePageListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageActivity extends BaseActivity implements XListView.IXListViewListener {
	public LoadingGifDialogView loadingGifDialog;
	private CirclePageListAdapter adapter;
	private XListView listview_circlepage_list;
	private ArrayList<AllPostInfo> list = new ArrayList<AllPostInfo>();
	private Activity activity;
	/**
	 * "0" asks for the first page and makes the response clear the list. Any other value is the
	 * forum_id of the last post already shown.
	 */
	private String OFFSET_ID = "0";
	/**
	 * Stays true until the first focus gain, so later focus changes, such as returning from a
	 * dialog, do not reload the list.
	 */
	private boolean fristInfo = true;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading popup is built and shown from here rather than from onCreate, after the
		// request has been sent; it is shown only if building it succeeded.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			buildLoadingView();
			circlePageList();
			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}
	
	private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(view, activity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_circlepage);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the activity pauses.
		keyboardForces();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed and cleared before super.onDestroy, so it does not stay open on a
		// finished activity.
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBoolean = false;
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			returnBoolean = true;
		} else {
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}
	
	private void initView() {
		listview_circlepage_list = (XListView) findViewById(R.id.listview_circlepage_list);
		adapter = new CirclePageListAdapter(activity, list);
		listview_circlepage_list.setAdapter(adapter);
		// Turns on both pull gestures, which call onRefresh and onLoadMore below.
		listview_circlepage_list.setPullLoadEnable(true);
		listview_circlepage_list.setPullRefreshEnable(true);
		listview_circlepage_list.setXListViewListener(this);
	}

//获取社区列表
	private void circlePageList() {
		HashMap<String, String> postListMap = new HashMap<String, String>();
		postListMap.put("actioncode", "hot_forum_list");
		postListMap.put("user_guid", getUserGUID());
		postListMap.put("return_num", "10");
		postListMap.put("offset_id", OFFSET_ID);
		String timeStamp = TimeInfo.getTimeString();//获取timeStamp
		postListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(postListMap, mActivity,
				URLString.URL_CIRCLE, postListResponseListener,
				postListErrorListener);
	}
	
	Response.Listener<JSONObject> postListResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if(rh.isResponseOK()){
				// The list is cleared only after a successful response on the first-page offset. A
				// failed refresh keeps the old posts on screen.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						// Each field is read with getString, so a post missing any key throws and
						// ends the loop. Posts parsed before it stay in the list and the adapter
						// is still notified.
						JSONObject jo = ja.getJSONObject(i);
						AllPostInfo info = new AllPostInfo();

						info.setTarget_id(jo.getString("target_id"));
						info.setForum_type(jo.getString("forum_type"));
						info.setForum_content(jo.getString("forum_content"));
						info.setForum_dtime(jo.getString("forum_dtime"));
						info.setForum_follows_num(jo.getString("forum_follows_num"));
						info.setForum_id(jo.getString("forum_id"));
						info.setIs_liked(jo.getString("is_liked"));
						info.setLikes_num(jo.getString("likes_num"));
						info.setNick_name(jo.getString("nick_name"));
						info.setUser_guid(jo.getString("user_guid"));
						info.setUser_logo(jo.getString("user_logo"));
						// The server key "from" is stored as target_from.
						info.setTarget_from(jo.getString("from"));
						ArrayList<String> imageList = new ArrayList<String>();
						try {
							// A post without a usable "forum_imgs" array keeps an empty image list
							// and is still added.
							JSONArray imageArray = jo.getJSONArray("forum_imgs");
							for(int j=0;j<imageArray.length();j++){
								imageList.add(imageArray.getString(j));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						info.setForum_imgs(imageList);
						
						list.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}else{
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// Both indicators are stopped whatever the outcome, because only one of refresh or
			// load-more is running at a time.
			listview_circlepage_list.stopRefresh();
			listview_circlepage_list.stopLoadMore();
			
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	}; 
	
	Response.ErrorListener postListErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
			listview_circlepage_list.stopRefresh();
			listview_circlepage_list.stopLoadMore();
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};
	
	/**
	 * 刷新 Pull  
	 */
	@Override
	public void onRefresh() {
		// Resetting to "0" makes the next response replace the list instead of extending it.
		OFFSET_ID = "0";
		circlePageList();
	}
	
	/**
	 * 加载更多 Pull
	 */
	@Override
	public void onLoadMore() {
		// With no posts there is no last forum_id to page from, so the load-more spinner is just
		// stopped.
		if(list.size()==0){
			listview_circlepage_list.stopLoadMore();
		}else{
			// Pages by the last post's id. For example, with ten posts whose last forum_id is
			// "57", the request sends offset_id 57 and appends the returned posts.
			OFFSET_ID = list.get(list.size() - 1).getForum_id();
			circlePageList();
		}
	}

}
