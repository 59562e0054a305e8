/*
 * Shows the management screen for one activity. The creator's avatar, the activity banner and the
 * title come from the launching intent's extras, and six tappable rows each open another screen
 * with those same extras or, for the dissolve row, post a delete request. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, refreshes the title and banner when
 * details change elsewhere, and also swaps the bundle that later navigation forwards. A successful
 * delete announces itself with another local broadcast and closes the screen. The loading dialog
 * is shown before the request and dismissed by both the success listener and the error listener.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动管理页
 */
public class ActionManagementActivity extends BaseActivity implements
		View.OnClickListener {
	private CircleImageView imageView_managment_action_userhead_logo;
	private ImageView imageView_actdet_background;
	private TextView textView_managment_action_tite;
	private LinearLayout linearlayout_managment_action_modifydetail;
	private LinearLayout linearlayout_managment_action_dissolution;
	private LinearLayout linearlayout_managment_action_member_managment;
	private LinearLayout linearlayout_managment_action_schedule;
	private LinearLayout linearlayout_managment_action_message;
	private LinearLayout linearlayout_managment_action_score;
	private Activity activity;
	private LoadingDialog loadwindows;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Extras forwarded unchanged to every child screen. They start as the launching intent's
	 * extras and are replaced wholesale by each update broadcast, so after an edit the children
	 * receive the broadcast's extras rather than the original ones.
	 */
	private Bundle data;
	private String activity_id;
	private String activity_logo;
	private String activity_name;
	private String creator_logo;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the details-update action is registered, so this check matches every delivery;
			// activity_id and creator_logo are not read here and keep their launch values.
			if (intent.getAction().equals(
					"com.action.hzzq.UPDATE_ACTION_DETAILS_DATA")) {
				data = intent.getExtras();
				activity_logo = data.getString("activity_logo");
				activity_name = data.getString("activity_name");
				textView_managment_action_tite.setText(activity_name);
				ImageLoader.getInstance().displayImage(activity_logo,
						imageView_actdet_background);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managment_action);
		mActivity = this;
		activity = this;
		// When the intent carries no extras, the four strings stay null and initViewAction passes
		// those nulls to the title view and the image loader.
		data = getIntent().getExtras();
		if (data != null) {
			activity_id = data.getString("activity_id");
			creator_logo = data.getString("creator_logo");
			activity_name = data.getString("activity_name");
			activity_logo = data.getString("activity_logo");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_DETAILS_DATA");
		// The receiver stays registered until onDestroy, so updates sent while another screen is
		// on top still reach this one and are visible when the user comes back.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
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
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		imageView_managment_action_userhead_logo = (CircleImageView) findViewById(R.id.imageView_managment_action_userhead_logo);
		imageView_actdet_background = (ImageView) findViewById(R.id.imageView_actdet_background);
		textView_managment_action_tite = (TextView) findViewById(R.id.textView_managment_action_tite);
		linearlayout_managment_action_modifydetail = (LinearLayout) findViewById(R.id.linearlayout_managment_action_modifydetail);
		linearlayout_managment_action_member_managment = (LinearLayout) findViewById(R.id.linearlayout_managment_action_member_managment);
		linearlayout_managment_action_schedule = (LinearLayout) findViewById(R.id.linearlayout_managment_action_schedule);
		linearlayout_managment_action_message = (LinearLayout) findViewById(R.id.linearlayout_managment_action_message);
		linearlayout_managment_action_dissolution = (LinearLayout) findViewById(R.id.linearlayout_managment_action_dissolution);
		linearlayout_managment_action_score = (LinearLayout) findViewById(R.id.linearlayout_managment_action_score);
		initLoadingView();
		initViewAction();
	}

	private void initLoadingView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		// Inflated once and reused for every delete request; it is cleared again in onDestroy.
		loadwindows = new LoadingDialog(view, activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		// Clearing the dialog makes the listeners' null checks skip dismiss if a delete response
		// arrives after the screen is destroyed.
		if (loadwindows != null && loadwindows.isShowing()) {
			loadwindows.dismiss();
		}
		loadwindows = null;

	}

	private void initViewAction() {
		// These are the launch extras; later changes arrive only through mReceiver.
		ImageLoader.getInstance().displayImage(creator_logo,
				imageView_managment_action_userhead_logo);
		ImageLoader.getInstance().displayImage(activity_logo,
				imageView_actdet_background);
		textView_managment_action_tite.setText(activity_name);
		linearlayout_managment_action_modifydetail.setOnClickListener(this);
		linearlayout_managment_action_member_managment.setOnClickListener(this);
		linearlayout_managment_action_schedule.setOnClickListener(this);
		linearlayout_managment_action_message.setOnClickListener(this);
		linearlayout_managment_action_dissolution.setOnClickListener(this);
		linearlayout_managment_action_score.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each row id maps to one navigation method: the score row opens the score-editing group
		// picker, and the schedule row opens the plain group picker.
		switch (v.getId()) {
		case R.id.linearlayout_managment_action_modifydetail:
			gotoEditActionActivity();
			break;
		case R.id.linearlayout_managment_action_member_managment:
			gotoMemberManagment();
			break;
		case R.id.linearlayout_managment_action_schedule:

			/**
			 * 设计日程页面跳转
			 */
			gotoSelectScheduleGroupActivity();
			break;
		case R.id.linearlayout_managment_action_score:
			gotoSelectScheduleGroupEditActivity();
			break;
		case R.id.linearlayout_managment_action_message:
			gotoActionNotice();
			break;
		case R.id.linearlayout_managment_action_dissolution:
			/**
			 * 解散活动
			 */
			dissolutionAction();
			break;

		default:
			break;
		}

	}

	private void gotoSelectScheduleGroupEditActivity() {
		Intent intent = new Intent(mActivity,
				SelectScheduleGroupEditScoreActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	private void gotoSelectScheduleGroupActivity() {
		Intent intent = new Intent(mActivity, SelectScheduleGroupActivity.class);
		intent.putExtras(data);
		startActivity(intent);

	}

	private void gotoSetupScheduleActivity() {
		Intent intent;
		intent = new Intent(mActivity, SetupScheduleActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Sends the delete at once on tap; the dialog is guaranteed to exist here because initView
	 * creates it before any click listener is set.
	 */
	private void dissolutionAction() {
		// 显示提示框
		if (loadwindows != null) {
			loadwindows.showAtLocation(
					imageView_managment_action_userhead_logo, Gravity.CENTER,
					0, 0);
		}
		HashMap<String, String> deteleMap = new HashMap<String, String>();
		deteleMap.put("actioncode", "activity_delete");
		deteleMap.put("user_guid", mActivity.getUserGUID());
		deteleMap.put("activity_id", activity_id);
		// The token is built in two steps, first from the timestamp and then combined with the
		// user GUID, so the timestamp sent and the one encoded must be the same string; that is
		// why it is read once into timeStamp.
		String timeStamp = TimeInfo.getTimeString();
		deteleMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		deteleMap
				.put("token", MessageTokenEncode.getUserGuidToken(tokenString,
						mActivity.getUserGUID()));
		// Both outcomes return through the listener fields below, and each of them dismisses the
		// dialog.
		mUtilVolley.onRequestPost(deteleMap, mActivity, URLString.URL_ACTIVITY,
				deleteResponseListener, errorListener);

	}

	/**
	 * 删除活动返回监听
	 */
	Response.Listener<JSONObject> deleteResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// Dismisses before checking the result so the dialog also closes on server-side
			// failures.
			if (loadwindows != null && loadwindows.isShowing()) {
				loadwindows.dismiss();
			}
			if (rh.isResponseOK()) {
				// 显示解散成功
				SuccessTipToast successTipToast = new SuccessTipToast(
						mActivity, R.string.tip_delete_action_success);
				successTipToast.show();
				// The local broadcast lets receivers in this process that listen for the dissolve
				// action react, and finish then closes this screen.
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.DISSOLUTION_ACTION");
				mLocalBroadcastManager.sendBroadcast(intent);
				finish();
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

		}

	};

	/**
	 * 网络访问错误监听
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure carries no server error code, so an empty string is passed as the
			// code.
			ShowError("", error.getMessage());
			if (loadwindows != null && loadwindows.isShowing()) {
				loadwindows.dismiss();
			}
		}
	};

	/**
	 * 成员管理
	 */
	private void gotoMemberManagment() {
		Intent memberIntent = new Intent(mActivity, EntrantActivity.class);
		memberIntent.putExtras(data);
		startActivity(memberIntent);
	}

	private void gotoActionNotice() {
		Intent myIntent = new Intent(mActivity, ActionNoticeActivity.class);
		myIntent.putExtras(data);
		startActivity(myIntent);

	}

	private void gotoEditActionActivity() {
		Intent intent = new Intent(activity, EditActionActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
}
