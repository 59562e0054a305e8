/*
 * Lets the user write a notice for one event, whose id comes from the launching intent, and post
 * it to the server. onCreate reads the id and binds the views, and the send button's click goes
 * through onClick to newNotice, which builds a signed request map and posts it. Volley's reply
 * arrives later at one of the two listener fields. On success a local broadcast asks other screens
 * to reload their notices, a toast confirms, and the screen closes; on failure the screen stays
 * open with an error shown.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 此类为比赛发布通知类
 * 
 */
public class ReleaseNoticeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this same instance and is used as the Context for the broadcast manager and the
	 * success toast.
	 */
	private Activity activity;
	private EditText editText_actionnoticeactivity_noticecontent;
	private Button button_actionnoticeactivity_send;
	/**
	 * Stays null when the intent lacks the extra; newNotice puts whatever it holds into the
	 * request unchanged.
	 */
	private String activity_id;
	private LocalBroadcastManager mLocalBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releasenotice);
		activity = this;
		Intent intent = getIntent();
		if(intent!=null){
			activity_id = intent.getStringExtra("activity_id");
		}
		// Local broadcasts reach only receivers registered inside this app's process, which is all
		// that is needed to refresh other screens after a successful send.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		this.getActionBar().setDisplayHomeAsUpEnabled(true); 
		initView(); 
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;;
		// The Up arrow enabled in onCreate just closes this screen rather than navigating to a
		// parent activity.
		if(item.getItemId() == android.R.id.home){
			finish();
			ret = true;
		}else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	private void initView() { 
		editText_actionnoticeactivity_noticecontent = (EditText) findViewById(R.id.editText_actionnoticeactivity_noticecontent);
		button_actionnoticeactivity_send = (Button) findViewById(R.id.button_actionnoticeactivity_send);
		initAction(); 
	} 
	private void initAction() { 
		button_actionnoticeactivity_send.setOnClickListener(this);
	} 
	/**
	 * 发布事件通知
	 */
	private void newNotice(){
		// The text is sent as typed; an empty notice is not checked here and still goes to the
		// server.
		String content = editText_actionnoticeactivity_noticecontent.getText().toString();
		HashMap<String, String> newNoticeMap = new HashMap<String, String>(); 
		newNoticeMap.put("actioncode", "activity_new_notice");
		newNoticeMap.put("user_guid", getUserGUID());
		newNoticeMap.put("activity_id", activity_id);
		newNoticeMap.put("notice_content", content);
		// The same timestamp is sent in the map and fed into the token, first through
		// getTimeStampToken and then combined with the user GUID, so both must come from this one
		// value.
		String timeStamp =  TimeInfo.getTimeString();
		newNoticeMap.put("timestamp", timeStamp); 
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		newNoticeMap.put("token",  MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		// The listener fields are instance initializers, so they already exist when this runs even
		// though they are declared below.
		mUtilVolley.onRequestPost(newNoticeMap, mActivity, URLString.URL_ACTIVITY, newNoticeResponseListener, newNoticeErrorListener);
	}
	Response.Listener<JSONObject> newNoticeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			//发送通知刷新动作页面
			ResponseHelper rh = new ResponseHelper(response);
			// Broadcast, toast and finish run only on a successful reply, in that order.
			if (rh.isResponseOK()){
				Intent intent = new Intent();
				// Carries no extras; a receiver registered for this exact action string only
				// learns that it should reload.
				intent.setAction("com.action.hzzq.UPDATE_ACTION_NOTICE");
				mLocalBroadcastManager.sendBroadcast(intent);
				SuccessTipToast successTipToast = new SuccessTipToast(activity, "发送成功");
				successTipToast.show();
				ReleaseNoticeActivity.this.finish();
			}else{
				// A server-side failure leaves the screen open with the typed text still in place,
				// so it can be sent again.
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	Response.ErrorListener newNoticeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures have no server error code, so an empty code is passed along with
			// Volley's message.
			mActivity.ShowError("", error.getMessage());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_actionnoticeactivity_send:
			newNotice();
			break;
		default:
			break;
		} 
	} 
}
