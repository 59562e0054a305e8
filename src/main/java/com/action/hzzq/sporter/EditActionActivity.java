/*
 * Edits an existing activity. It reuses the publish layout with the send button hidden, prefills
 * the fields from the launching Intent's extras, and posts the edited values when the menu's
 * complete item is chosen. onCreate must store data and activity_id before initView reads them. A
 * successful reply sends a local broadcast and closes the screen; a failed one stays open and
 * shows the error.
 */
package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改活动资料：沿用发布活动的页面，填入活动管理页传来的名称、介绍、地点、人数和年龄，
 * 完成后提交修改并通知活动详情页刷新。
 */
public class EditActionActivity extends BaseActivity {
	/**
	 * Launch extras, never null after onCreate; both initView and activity_id read from it.
	 */
	private Bundle data;
	/**
	 * Id of the activity being edited, sent unchanged with every modify request.
	 */
	private String activity_id;
	private EditText editText_publishaction_name;
	private EditText editText_publishaction_introduce;
	private EditText editText_publishaction_address;
	private EditText editText_publishaction_teammunber_max;
	private EditText editText_publishaction_age_min;
	private EditText editText_publishaction_age_max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		setTitle(R.string.app_modifyMyAction);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		data = getIntent().getExtras();
		if (data == null) {
			data = new Bundle();
		}
		activity_id = data.getString("activity_id");
		initView();
	}

	private void initView() {
		editText_publishaction_name = (EditText) findViewById(R.id.editText_publishaction_name);
		editText_publishaction_introduce = (EditText) findViewById(R.id.editText_publishaction_introduce);
		editText_publishaction_address = (EditText) findViewById(R.id.editText_publishaction_address);
		editText_publishaction_teammunber_max = (EditText) findViewById(R.id.editText_publishaction_teammunber_max);
		editText_publishaction_age_min = (EditText) findViewById(R.id.editText_publishaction_age_min);
		editText_publishaction_age_max = (EditText) findViewById(R.id.editText_publishaction_age_max);
		// 发布按钮由菜单的“完成”代替
		View send = findViewById(R.id.button_launchactivity_send);
		// The null check lets the shared publish layout be used whether or not it contains the
		// send button.
		if (send != null) {
			send.setVisibility(View.GONE);
		}
		// The keys here differ from the request keys: the introduction is read from
		// activity_content but sent as activity_intro.
		editText_publishaction_name.setText(data.getString("activity_name"));
		editText_publishaction_introduce.setText(data.getString("activity_content"));
		editText_publishaction_address.setText(data.getString("activity_address"));
		editText_publishaction_teammunber_max.setText(data.getString("activity_max_num"));
		editText_publishaction_age_min.setText(data.getString("min_age"));
		editText_publishaction_age_max.setText(data.getString("max_age"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_modifyactivity_complete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both Up and the complete item consume the event by reaching return true; any other item
		// goes to the superclass.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.modifyMyActionactivity_menu_completeModify) {
			modifyAction();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 提交修改，名称不能为空
	 */
	private void modifyAction() {
		// Only the name is trimmed and checked, so an all-space name such as "   " trims to empty
		// and is rejected. The other fields are sent exactly as typed, empty strings included.
		String name = editText_publishaction_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(mActivity, R.string.tip_modify_content_cannot_be_empty);
			errorTipToast.show();
			return;
		}
		HashMap<String, String> modifyMap = new HashMap<String, String>();
		// Request body posted to URL_ACTIVITY; actioncode selects the server operation.
		modifyMap.put("actioncode", "activity_modify");
		modifyMap.put("user_guid", getUserGUID());
		modifyMap.put("activity_id", activity_id);
		modifyMap.put("activity_name", name);
		modifyMap.put("activity_intro", editText_publishaction_introduce.getText().toString());
		modifyMap.put("activity_address", editText_publishaction_address.getText().toString());
		modifyMap.put("activity_max_num", editText_publishaction_teammunber_max.getText().toString());
		modifyMap.put("min_age", editText_publishaction_age_min.getText().toString());
		modifyMap.put("max_age", editText_publishaction_age_max.getText().toString());
		// The token is built in two steps: a token from this same timestamp, then combined with
		// the user guid. The timestamp sent and the one used for the token must therefore be the
		// same value.
		String timeStamp = TimeInfo.getTimeString();
		modifyMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		modifyMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(modifyMap, mActivity, URLString.URL_ACTIVITY, modifyResponseListener, errorListener);
	}

	Response.Listener<JSONObject> modifyResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// isResponseOK chooses between success and showing the server's error code and
			// message. On failure the screen stays open, so the edits are kept.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(mActivity, R.string.tip_modify_success);
				successTipToast.show();
				// 活动详情页重新获取资料，再把新资料广播给活动管理页
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_ACTION_DETAILS");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				finish();
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures carry no server error code, so an empty code is passed along with
			// Volley's message.
			ShowError("", error.getMessage());
		}
	};
}
