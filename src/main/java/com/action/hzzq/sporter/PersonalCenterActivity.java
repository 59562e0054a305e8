/*
 * Shows the logged-in user's profile, with two pager tabs below it. The locally stored name and
 * head picture appear first. A mine_info request then replaces them with server values, which are
 * written back to local storage and kept in fields that the QR-code, edit and share actions pass
 * on. A local UPDATE_USER_DATA broadcast repeats the request, so the page refreshes after the
 * profile is edited elsewhere.
 */
package com.action.hzzq.sporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.PersonalCenterAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心：我的资料（头像、昵称、性别、等级、城市、年龄、身高、体重），我的二维码，修改资料，
 * 下方两页：个人能力、日程管理。从抽屉的头像进入。
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView imageView_personalcenter_userimage;
	private ImageView imageView_personalcenter_usersex;
	private TextView textView_personalcenter_username;
	private TextView textView_personalcenter_userleve;
	private TextView textView_personalcenter_userloc;
	private TextView textView_personalcenter_userage;
	private TextView textView_personalcenter_userheight;
	private TextView textView_personalcenter_userweight;
	private LinearLayout linearLayout_personalcenter_qrcode;
	private RelativeLayout relativeLayout_personalcenter_modifymydata;
	private LinearLayout linearLayout_personalcenter_personal;
	private LinearLayout linearLayout_personalcenter_schedule;
	private TextView textView_personalcenter_personal;
	private TextView textView_personalcenter_schedule;
	private ViewPager viewPager_personal_center_pager;

	private LocalBroadcastManager mLocalBroadcastManager;

	// mine_info 返回的我的资料
	private String nickname = "";
	/**
	 * Like nickname, these start empty. Actions used before the reply arrives therefore pass empty
	 * strings rather than null.
	 */
	private String sex = "";
	private String city = "";
	private String born_date = "";
	private String height = "";
	private String weight = "";
	private String logo = "";

	/** 修改资料、完善资料后刷新 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast sends a fresh request; fields and views change only when its reply
			// arrives.
			getMineInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("com.action.hzzq.UPDATE_USER_DATA"));
		// The initial profile request is sent after the views exist, because the reply listener
		// writes into them.
		getMineInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so later broadcasts no longer reach this finished
		// screen.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	private void initView() {
		imageView_personalcenter_userimage = (CircleImageView) findViewById(R.id.imageView_personalcenter_userimage);
		imageView_personalcenter_usersex = (ImageView) findViewById(R.id.imageView_personalcenter_usersex);
		textView_personalcenter_username = (TextView) findViewById(R.id.textView_personalcenter_username);
		textView_personalcenter_userleve = (TextView) findViewById(R.id.textView_personalcenter_userleve);
		textView_personalcenter_userloc = (TextView) findViewById(R.id.textView_personalcenter_userloc);
		textView_personalcenter_userage = (TextView) findViewById(R.id.textView_personalcenter_userage);
		textView_personalcenter_userheight = (TextView) findViewById(R.id.textView_personalcenter_userheight);
		textView_personalcenter_userweight = (TextView) findViewById(R.id.textView_personalcenter_userweight);
		linearLayout_personalcenter_qrcode = (LinearLayout) findViewById(R.id.linearLayout_personalcenter_qrcode);
		relativeLayout_personalcenter_modifymydata = (RelativeLayout) findViewById(R.id.relativeLayout_personalcenter_modifymydata);
		linearLayout_personalcenter_personal = (LinearLayout) findViewById(R.id.linearLayout_personalcenter_personal);
		linearLayout_personalcenter_schedule = (LinearLayout) findViewById(R.id.linearLayout_personalcenter_schedule);
		textView_personalcenter_personal = (TextView) findViewById(R.id.textView_personalcenter_personal);
		textView_personalcenter_schedule = (TextView) findViewById(R.id.textView_personalcenter_schedule);
		viewPager_personal_center_pager = (ViewPager) findViewById(R.id.viewPager_personal_center_pager);

		// 先显示本机保存的资料，等 mine_info 返回再更新
		textView_personalcenter_username.setText(getUserName());
		showHead(getUserHeadUrl());

		// The adapter supplies the two pages. Both page swipes and the tab clicks in onClick reach
		// selectTab through onPageSelected.
		viewPager_personal_center_pager.setAdapter(new PersonalCenterAdapter(getSupportFragmentManager(), this));
		viewPager_personal_center_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Styles the tabs for the starting page 0, since no selection callback runs until the page
		// changes.
		selectTab(0);

		linearLayout_personalcenter_qrcode.setOnClickListener(this);
		relativeLayout_personalcenter_modifymydata.setOnClickListener(this);
		linearLayout_personalcenter_personal.setOnClickListener(this);
		linearLayout_personalcenter_schedule.setOnClickListener(this);
	}

	private void selectTab(int position) {
		// The selected tab gets the left drawable and the other tab the right one. For example,
		// position 1 gives personal the right drawable and schedule the left, and marks only the
		// schedule text as selected.
		linearLayout_personalcenter_personal.setBackgroundResource(position == 0 ? R.drawable.personalpower_tab_left : R.drawable.personalpower_tab_right);
		linearLayout_personalcenter_schedule.setBackgroundResource(position == 1 ? R.drawable.personalpower_tab_left : R.drawable.personalpower_tab_right);
		textView_personalcenter_personal.setSelected(position == 0);
		textView_personalcenter_schedule.setSelected(position == 1);
	}

	private void showHead(String url) {
		// An empty or null URL shows the built-in no-head picture instead of asking ImageLoader to
		// load nothing.
		if (TextUtils.isEmpty(url)) {
			imageView_personalcenter_userimage.setImageResource(R.drawable.no_user_head);
		} else {
			ImageLoader.getInstance().displayImage(url, imageView_personalcenter_userimage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_personal_center, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.action_share) {
			// 用系统的分享把我的昵称发出去
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// nickname stays empty until mine_info has succeeded, so sharing early sends only the
			// app name and the colon.
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "：" + nickname);
			startActivity(Intent.createChooser(share, getString(R.string.action_share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_personalcenter_qrcode:
			Intent qrIntent = new Intent(this, MyQRCodeActivity.class);
			// The QR screen gets the guid plus the server nickname and logo held in the fields.
			qrIntent.putExtra("user_id", getUserGUID());
			qrIntent.putExtra("nickname", nickname);
			qrIntent.putExtra("user_logo", logo);
			startActivity(qrIntent);
			break;
		case R.id.relativeLayout_personalcenter_modifymydata:
			Intent updateIntent = new Intent(this, UpdateUserDataActivity.class);
			updateIntent.putExtra("city", city);
			updateIntent.putExtra("nickname", nickname);
			updateIntent.putExtra("sex", sex);
			// The birth date travels under the key bron_data, not born_date.
			updateIntent.putExtra("bron_data", born_date);
			updateIntent.putExtra("weight", weight);
			updateIntent.putExtra("height", height);
			updateIntent.putExtra("user_logo", logo);
			startActivity(updateIntent);
			break;
		case R.id.linearLayout_personalcenter_personal:
			// Changing the page triggers onPageSelected, which restyles the tabs. Clicking the tab
			// that is already selected changes nothing.
			viewPager_personal_center_pager.setCurrentItem(0);
			break;
		case R.id.linearLayout_personalcenter_schedule:
			viewPager_personal_center_pager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我的资料
	 */
	private void getMineInfo() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Request body for URL_MINEINFORMATION: actioncode, user guid, timestamp, and a token
		// derived from the timestamp and then from the guid.
		dataMap.put("actioncode", "mine_info");
		dataMap.put("user_guid", getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(dataMap, this, URLString.URL_MINEINFORMATION, mineInfoListener, mineInfoErrorListener);
	}

	Response.Listener<JSONObject> mineInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// Only the first element of the data array is read. nickname, sex, city and
					// logo use getString, which throws JSONException when a key is missing. In
					// that case, fields assigned before the throw keep their new values, but no
					// view or local copy is updated. The remaining keys use optString and become
					// empty strings when absent.
					JSONObject object = rh.getDataJsonArray().getJSONObject(0);
					nickname = object.getString("nickname");
					sex = object.getString("sex");
					city = object.getString("city");
					logo = object.getString("logo");
					born_date = object.optString("born_date");
					height = object.optString("height");
					weight = object.optString("weight");

					textView_personalcenter_username.setText(nickname);
					// Only the exact string "1" picks the male icon; any other value, empty
					// included, shows the female icon.
					imageView_personalcenter_usersex.setImageResource("1".equals(sex) ? R.drawable.personalpower_head_man : R.drawable.personalpower_head_woman);
					textView_personalcenter_userleve.setText(object.optString("level"));
					textView_personalcenter_userloc.setText(city);
					String age = object.optString("age");
					// Units are appended only to non-empty values. Age "25" shows as 25 plus the
					// age suffix and height "180" as 180 plus the cm suffix, while an empty value
					// shows nothing. Weight is shown raw.
					textView_personalcenter_userage.setText(TextUtils.isEmpty(age) ? "" : age + getString(R.string.activity_personal_center_age));
					textView_personalcenter_userheight.setText(TextUtils.isEmpty(height) ? "" : height + getString(R.string.cm));
					textView_personalcenter_userweight.setText(weight);
					showHead(logo);
					// 本机保存的资料与服务器一致
					setUserName(nickname);
					setUserGender(sex);
					setUserHeadUrl(logo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A server-side failure leaves the previous fields and views untouched and only
				// shows the error.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener mineInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport errors have no server code, so an empty one is passed with Volley's
			// message.
			ShowError("", error.getMessage());
		}
	};
}
