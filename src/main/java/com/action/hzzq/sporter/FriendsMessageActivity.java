/*
 * Shows another user's profile, identified by the "userId" extra of the launching intent. On the
 * first window focus it posts a get_user_info request, and the response listener fills in the page
 * before revealing the main layout, which initView hid. The page shows sex, city, name, age,
 * height, weight, a level badge, the avatar, up to three tags and a six-axis spider chart. The
 * add-friend button posts a new_friends_apply request, and its success listener greys out and
 * disables the button; both requests share errorListener. There are two loading dialogs: a gif
 * dialog for the profile load, built on first focus, and a centred dialog for the add-friend
 * request, built in onCreate. onDestroy dismisses both and nulls them.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.TitleValueEntity;
import cn.limc.androidcharts.view.SpiderWebChart;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.SpiderInfo;
import com.action.hzzq.model.UserInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 好友 信息
 * 
 * FriendsMessageActivity
 * 
 */
public class FriendsMessageActivity extends BaseActivity implements View.OnClickListener {

	// 用户等级背景
	private LinearLayout linearLayout_newsfriends_userleve;
	// 用户图片
	private CircleImageView imageView_newsfriends_userimage;
	// 用户性别
	private ImageView imageView_newsfriends_usersex;
	// 运动成绩
	private SpiderWebChart spiderwebchart_newsfriends_user;
	// PK
	private LinearLayout linearLayout_newsfriends_pkfriends;
	// 用户所在位置
	private TextView textView_newsfriends_userloc;
	// 用户姓名
	private TextView textView_newsfriends_username;
	// 用户等级
	private TextView textView_newsfriends_userleve;
	// 用户标签
	private LinearLayout linearLayout_newsfriends_label;
	/**
	 * Three tag slots, shown from left to right according to how many comma-separated tags the
	 * profile response carries.
	 */
	private LinearLayout linearLayout_newsfriends_label01;
	private LinearLayout linearLayout_newsfriends_label02;
	private LinearLayout linearLayout_newsfriends_label03;
	private TextView textView_newsfriends_label01;
	private TextView textView_newsfriends_label02;
	private TextView textView_newsfriends_label03;
	private TextView textView_newsfriends_height;
	private TextView textView_newsfriends_age;
	private TextView textView_newsfriends_weight;
	// 添加好友
	private LinearLayout linearLayout_newsfriends_addfriends;
	private TextView textview_newsfriends_addfriends;
	private LinearLayout linearLayout_newsfriends_mainView;

	/**
	 * Filled only by a successful profile response; stays null until then.
	 */
	private UserInfo userInfo;
	private Activity activity;
	/**
	 * Replaced with a fresh instance on each successful profile response before its attributes are
	 * read.
	 */
	private SpiderInfo spiderInfo = new SpiderInfo();
	/**
	 * Id of the profile shown, read from the "userId" intent extra and sent as target_user_guid in
	 * both requests; initView compares it with the current user's id to hide the add-friend button
	 * on one's own profile.
	 */
	private String guiId;
	/**
	 * Friendship state from the profile response: "1" hides the add-friend button, "2" shows it
	 * greyed as already applied, and any other value leaves it clickable.
	 */
	private String isFriend;

	/** 用户标签，逗号分隔 */
	private String user_tags = "";
	/** 显示等级背景 */
	private int[] imageList = { R.drawable.lv_background_01, R.drawable.lv_background_02, R.drawable.lv_background_03, R.drawable.lv_background_04, R.drawable.lv_background_05, };

	// 等待对话框
	private LoadingDialog loadingdataDialog;
	/**
	 * Built on the first focus change rather than in onCreate, so it is null before then; every
	 * use checks for null.
	 */
	private LoadingGifDialogView loadingGifDialog;

	/** 首次 进入页面 */
	private boolean fristInfo = true;

	/**
	 * onWindowFocusChanged fires on every focus gain and loss, so fristInfo limits the dialog and
	 * the profile request to the first call; waiting for focus means the window is already on
	 * screen when the dialog appears.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (fristInfo) {
			fristInfo = false;
			// 获取用户的信息
			buildLoadingView();
			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
			getFriendInformation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialogs from outliving the activity; nulling them makes any
		// listener that fires later skip the dialogs, since the listeners check for null first.
		if (loadingdataDialog != null && loadingdataDialog.isShowing()) {
			loadingdataDialog.dismiss();
		}
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
		loadingdataDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsfriendsmessage);
		activity = this;

		Intent intent = this.getIntent();
		if (intent != null) {
			// If the extra is absent, guiId stays null; initView's equals check is then false and
			// the add-friend button stays visible.
			guiId = intent.getStringExtra("userId");

		}

		// 支持 标题 回退
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// initView reads guiId, so it must run after the intent has been read.
		initView();

		initLoadingView();

	}

	// ^*********************************键盘 强制
	// Start*****************************************************************
	/**
	 * 系统键盘 强制隐藏
	 */
	@Override
	protected void onResume() {
		super.onResume();

		keyboardForces();

		// The immediate call hides the keyboard now; posting the runnable sends message 1, which
		// hides it again once the main loop has finished its current work.
		keaboardHandler.post(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			keaboardHandler.sendEmptyMessage(1);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and keyboardForces runs on the UI thread.
	 */
	private Handler keaboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 关闭键盘
				keyboardForces();
				break;
			default:
				break;
			}
		};
	};

	// ^*******************************************End*********************************************************************

	private void buildLoadingView() {
		// Inflates the same layout as initLoadingView but wraps it in a separate dialog instance
		// used only for the profile load.
		View view = getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(view, activity);
	}

	private void initLoadingView() {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingdataDialog = new LoadingDialog(view, activity);
	}

	private void initView() {
		linearLayout_newsfriends_mainView = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_mainView);
		// The main view stays invisible until the profile response or errorListener reveals it,
		// and the tag row stays GONE until a response carries at least one tag.
		linearLayout_newsfriends_mainView.setVisibility(View.INVISIBLE);
		linearLayout_newsfriends_label = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_label);
		linearLayout_newsfriends_label.setVisibility(View.GONE);
		linearLayout_newsfriends_userleve = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_userleve);
		linearLayout_newsfriends_pkfriends = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_pkfriends);
		textView_newsfriends_userloc = (TextView) findViewById(R.id.textView_newsfriends_userloc);
		textView_newsfriends_username = (TextView) findViewById(R.id.textView_newsfriends_username);
		textView_newsfriends_age = (TextView) findViewById(R.id.textView_newsfriends_age);
		textView_newsfriends_height = (TextView) findViewById(R.id.textView_newsfriends_height);
		textView_newsfriends_weight = (TextView) findViewById(R.id.textView_newsfriends_weight);
		textview_newsfriends_addfriends = (TextView) findViewById(R.id.textview_newsfriends_addfriends);
		textView_newsfriends_userleve = (TextView) findViewById(R.id.textView_newsfriends_userleve);
		imageView_newsfriends_userimage = (CircleImageView) findViewById(R.id.imageView_newsfriends_userimage);
		imageView_newsfriends_usersex = (ImageView) findViewById(R.id.imageView_newsfriends_usersex);
		spiderwebchart_newsfriends_user = (SpiderWebChart) findViewById(R.id.spiderwebchart_newsfriends_user);
		linearLayout_newsfriends_label01 = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_label01);
		linearLayout_newsfriends_label02 = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_label02);
		linearLayout_newsfriends_label03 = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_label03);
		// 添加好友
		linearLayout_newsfriends_addfriends = (LinearLayout) findViewById(R.id.linearLayout_newsfriends_addfriends);
		// getUserGUID() comes first in the comparison, so a null guiId gives false rather than an
		// exception.
		if (getUserGUID().equals(guiId)) {
			linearLayout_newsfriends_addfriends.setVisibility(View.GONE);
		} else {
			linearLayout_newsfriends_addfriends.setVisibility(View.VISIBLE);
		}
		textView_newsfriends_label01 = (TextView) findViewById(R.id.textView_newsfriends_label01);
		textView_newsfriends_label02 = (TextView) findViewById(R.id.textView_newsfriends_label02);
		textView_newsfriends_label03 = (TextView) findViewById(R.id.textView_newsfriends_label03);
		// The slots are INVISIBLE rather than GONE, so hidden slots keep their space and visible
		// tags keep their positions.
		linearLayout_newsfriends_label01.setVisibility(View.INVISIBLE);
		linearLayout_newsfriends_label02.setVisibility(View.INVISIBLE);
		linearLayout_newsfriends_label03.setVisibility(View.INVISIBLE);

		// 添加好友
		linearLayout_newsfriends_addfriends.setOnClickListener(this);

		// 等级
		linearLayout_newsfriends_userleve.setOnClickListener(this);

		// pk
		linearLayout_newsfriends_pkfriends.setOnClickListener(this);

		initSpiderWebChart();
	}

	/**
	 * Placeholder chart shown before the response arrives. The title order (1, 6, 5, 4, 3, 2) must
	 * match the attribute order used in the response listener (atk, out, pow, def, in, tec), or
	 * values would land on the wrong axes.
	 */
	private void initSpiderWebChart() {
		// 六项指标，初始值为 0
		List<TitleValueEntity> data1 = new ArrayList<TitleValueEntity>();
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title1), (float) 0.0));
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title6), (float) 0.0));
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title5), (float) 0.0));
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title4), (float) 0.0));
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title3), (float) 0.0));
		data1.add(new TitleValueEntity(getResources().getString(R.string.spiderwebchart_title2), (float) 0.0));
		List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
		data.add(data1);

		spiderwebchart_newsfriends_user.setData(data);
		spiderwebchart_newsfriends_user.setLatitudeNum(6);
		spiderwebchart_newsfriends_user.setLongtitudeNum(6);

	}

	/**
	 * 获取 初始信息
	 */
	private void getFriendInformation() {
		// The request asks for target_user_guid's profile on behalf of user_guid; the timestamp is
		// sent in the clear and also feeds the token.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "get_user_info");
		dataMap.put("user_guid", getUserGUID());
		dataMap.put("target_user_guid", guiId);

		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);

		// The token is built in two steps: first from the timestamp, then from that result
		// combined with the current user's id.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		// A reply goes to getUserInfoResponseListerner and a network failure goes to
		// errorListener.
		mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_USER, getUserInfoResponseListerner, errorListener);
	}

	/** 错误监听器 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Shared by the profile and add-friend requests, so it dismisses whichever dialog is
		// showing before reporting the failure.
		@Override
		public void onErrorResponse(VolleyError error) {
			// 如果正在显示，关闭
			if (null != loadingdataDialog && loadingdataDialog.isShowing()) {
				loadingdataDialog.dismiss();
			}

			if (null != loadingGifDialog && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}

			// 显示错误信息
			ShowError("", error.getMessage());

			if (null != loadingGifDialog) {
				loadingGifDialog.dismiss();
			}
			// Reveals the page even after a failed load, so the user sees the placeholders instead
			// of a blank screen.
			linearLayout_newsfriends_mainView.setVisibility(View.VISIBLE);
		}
	};

	/** 响应监听器 */
	Response.Listener<JSONObject> getUserInfoResponseListerner = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// ResponseHelper decides success and supplies the data array and error details used
			// below.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// 获取用户信息
				userInfo = new UserInfo();
				try {

					// Only the first element of the data array is read; an empty array throws
					// JSONException, and the catch below still reveals the page.
					JSONObject object = rh.getDataJsonArray().getJSONObject(0);

					// get() throws JSONException for a missing key, so one absent field skips
					// every later step of this block and leaves the rest of the page at its
					// initial state.
					userInfo.setCity(object.get("city").toString());
					userInfo.setNickname(object.get("nickname").toString());
					userInfo.setSex(object.get("sex").toString());
					userInfo.setLogo(object.get("logo").toString());
					userInfo.setAge(object.get("age").toString());
					userInfo.setUser_height(object.get("height").toString());
					userInfo.setUser_Weight(object.get("weight").toString());
					userInfo.setUser_level(object.getString("level"));
					isFriend = object.get("is_friend").toString();
					user_tags = object.getString("user_tags");

					// Only the first sport of the first attribute entry feeds the chart. A missing
					// or empty array leaves the chart at its placeholder values.
					JSONObject sport_obj;
					try {
						sport_obj = object.getJSONArray("user_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);
					} catch (JSONException e) {
						sport_obj = new JSONObject();
					}

					// 性别
					if (userInfo.getSex().equals("1")) {
						imageView_newsfriends_usersex.setImageResource(R.drawable.personalpower_head_man);
					} else {
						imageView_newsfriends_usersex.setImageResource(R.drawable.personalpower_head_woman);
					}

					// 地址
					textView_newsfriends_userloc.setText(userInfo.getCity());

					// 姓名
					textView_newsfriends_username.setText(userInfo.getNickname());

					// 年龄
					textView_newsfriends_age.setText(userInfo.getAge());
					// 体重和身高
					textView_newsfriends_height.setText(userInfo.getUser_height());
					textView_newsfriends_weight.setText(userInfo.getUser_Weight());

					// 等级设置
					int postion = 0;
					int levele = 0;
					try {
						// A level string that is not a number leaves levele at 0.
						levele = Integer.parseInt(userInfo.getUser_level());
					} catch (NumberFormatException e) {
					}
					// Level buckets are 1–9, 10–19, 20–29, 30–39 and 40–50, mapped to indexes 0–4
					// of imageList. Any level outside them, such as 0 or 51, keeps index 0 and
					// gets the first background. For example, level 27 gives index 2. A
					// non-numeric level is treated as 0.
					if (levele >= 1 && levele <= 9) {
						postion = 0;
					} else if (levele >= 10 && levele <= 19) {
						postion = 1;
					} else if (levele >= 20 && levele <= 29) {
						postion = 2;
					} else if (levele >= 30 && levele <= 39) {
						postion = 3;
					} else if (levele >= 40 && levele <= 50) {
						postion = 4;
					}
					linearLayout_newsfriends_userleve.setBackgroundResource(imageList[postion]);
					// Shows the level string as received, not the parsed number, after the
					// localized label.
					textView_newsfriends_userleve.setText(getResources().getString(R.string.textView_personalcenter_userleve_text) + " " + userInfo.getUser_level());

					// 头像
					if (!TextUtils.isEmpty(userInfo.getLogo()))
						ImageLoader.getInstance().displayImage(userInfo.getLogo(), imageView_newsfriends_userimage);
					else {
						imageView_newsfriends_userimage.setImageResource(R.drawable.no_user_head);
					}

					// 是否 是好友
					if (isFriend.equals("1")) {
						linearLayout_newsfriends_addfriends.setVisibility(View.GONE);
					} else if (isFriend.equals("2")) {
						// 申请 已经发送
						linearLayout_newsfriends_addfriends.setBackgroundColor(getResources().getColor(R.color.act_background_gray));
						textview_newsfriends_addfriends.setText(getResources().getString(R.string.textview_newsfriends_addfriends_is_exam_text));
						linearLayout_newsfriends_addfriends.setEnabled(false);
						linearLayout_newsfriends_addfriends.setClickable(false);
					}

					
					// 设置 三个 标签
					try {
						// The split drops trailing empty strings, so "run,swim," gives two tags
						// and fills slots 1 and 2. An empty string splits into one empty element,
						// which is why emptiness is checked before the count.
						String[] label = user_tags.split(",");
						if (!user_tags.isEmpty()) {
							if (label.length == 0) {
								linearLayout_newsfriends_label01.setVisibility(View.INVISIBLE);
								linearLayout_newsfriends_label02.setVisibility(View.INVISIBLE);
								linearLayout_newsfriends_label03.setVisibility(View.INVISIBLE);
							} else if (label.length == 1) {
								linearLayout_newsfriends_label01.setVisibility(View.VISIBLE);
								linearLayout_newsfriends_label02.setVisibility(View.INVISIBLE);
								linearLayout_newsfriends_label03.setVisibility(View.INVISIBLE);

								textView_newsfriends_label01.setText(label[0]);
								linearLayout_newsfriends_label.setVisibility(View.VISIBLE);
							} else if (label.length == 2) {
								linearLayout_newsfriends_label01.setVisibility(View.VISIBLE);
								linearLayout_newsfriends_label02.setVisibility(View.VISIBLE);
								linearLayout_newsfriends_label03.setVisibility(View.INVISIBLE);

								textView_newsfriends_label01.setText(label[0]);
								textView_newsfriends_label02.setText(label[1]);
								linearLayout_newsfriends_label.setVisibility(View.VISIBLE);
							} else if (label.length == 3) {
								linearLayout_newsfriends_label01.setVisibility(View.VISIBLE);
								linearLayout_newsfriends_label02.setVisibility(View.VISIBLE);
								linearLayout_newsfriends_label03.setVisibility(View.VISIBLE);

								textView_newsfriends_label01.setText(label[0]);
								textView_newsfriends_label02.setText(label[1]);
								textView_newsfriends_label03.setText(label[2]);
								linearLayout_newsfriends_label.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
					}
					// 设置蜘蛛
					spiderInfo = new SpiderInfo();
					spiderInfo.setAttr_atk(sport_obj.getString("attr_atk"));
					spiderInfo.setAttr_def(sport_obj.getString("attr_def"));
					spiderInfo.setAttr_in(sport_obj.getString("attr_in"));
					spiderInfo.setAttr_out(sport_obj.getString("attr_out"));
					spiderInfo.setAttr_pow(sport_obj.getString("attr_pow"));
					spiderInfo.setAttr_tec(sport_obj.getString("attr_tec"));
					spiderInfo.setSport_id(sport_obj.getString("sport_id"));
					spiderInfo.setSport_name(sport_obj.getString("sport_name"));

					// 指标数值(最大值为总等级值)
					List<TitleValueEntity> data1 = new ArrayList<TitleValueEntity>();
					// Each attribute string is divided by 10 for plotting, so "85" plots as 8.5. A
					// non-numeric value throws NumberFormatException, which is caught below.
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), Float.parseFloat(spiderInfo.getAttr_atk()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), Float.parseFloat(spiderInfo.getAttr_out()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), Float.parseFloat(spiderInfo.getAttr_pow()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), Float.parseFloat(spiderInfo.getAttr_def()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), Float.parseFloat(spiderInfo.getAttr_in()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), Float.parseFloat(spiderInfo.getAttr_tec()) / 10));
					List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
					data.add(data1);

					spiderwebchart_newsfriends_user.setData(data);
					spiderwebchart_newsfriends_user.setLatitudeNum(6);
					spiderwebchart_newsfriends_user.setLongtitudeNum(6);
					// setData does not redraw the chart by itself here; invalidate makes it draw
					// the new values.
					spiderwebchart_newsfriends_user.invalidate();

					linearLayout_newsfriends_mainView.setVisibility(View.VISIBLE);

				} catch (JSONException e) {
					e.printStackTrace();
					linearLayout_newsfriends_mainView.setVisibility(View.VISIBLE);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					linearLayout_newsfriends_mainView.setVisibility(View.VISIBLE);
				}
			} else {
				// The server rejected the request, so its error code and message are shown, and
				// the page is revealed with its placeholders.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
				linearLayout_newsfriends_mainView.setVisibility(View.VISIBLE);
			}

			// 关闭loading
			if (null != loadingGifDialog && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/** 请求 添加好友 响应监听器 */
	Response.Listener<JSONObject> getRequestResponseListerner = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// On success the button switches to the grey "applied" state and can no longer be
			// pressed, so a second application cannot be sent from this page. A non-OK reply only
			// closes the dialog.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// 显示验证提示框
				SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_request_success);
				successTipToast.show();
				// 按钮设置灰色
				linearLayout_newsfriends_addfriends.setBackgroundColor(getResources().getColor(R.color.act_background_gray));
				textview_newsfriends_addfriends.setText(getResources().getString(R.string.textview_newsfriends_addfriends_is_exam_text));
				linearLayout_newsfriends_addfriends.setEnabled(false);
				linearLayout_newsfriends_addfriends.setClickable(false);
			}

			// 关闭loading
			if (null != loadingdataDialog && loadingdataDialog.isShowing()) {
				loadingdataDialog.dismiss();
			}
		}
	};

	/**
	 * 请求添加好友
	 */
	private void requestAddFriends() {
		// 显示loading
		loadingdataDialog.showAtLocation(linearLayout_newsfriends_mainView, Gravity.CENTER, 0, 0);

		// The fields and token follow the same scheme as getFriendInformation, with a different
		// action code.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("actioncode", "new_friends_apply");
		requestMap.put("user_guid", getUserGUID());
		requestMap.put("target_user_guid", guiId);

		String timeStamp = TimeInfo.getTimeString();
		requestMap.put("timestamp", timeStamp);

		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		requestMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		// Shares errorListener with the profile request, which also closes this dialog on failure.
		mUtilVolley.onRequestPost(requestMap, activity, URLString.URL_USER, getRequestResponseListerner, errorListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// The action bar's up arrow hides the keyboard and then closes the page; other items go to
		// the superclass.
		if (item.getItemId() == android.R.id.home) {
			// 关闭键盘

			keyboardForces();
			finish();
			handled = true;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		// The three clickable areas registered in initView are dispatched by view id.
		switch (v.getId()) {
		case R.id.linearLayout_newsfriends_userleve:

			goToLevelActivity();
			break;

		case R.id.linearLayout_newsfriends_pkfriends:

			goToPKActivity();
			break;
		case R.id.linearLayout_newsfriends_addfriends:
			// 添加好友
			requestAddFriends();
			break;
		default:
			break;
		}
	}

	/** 等级 */
	private void goToLevelActivity() {
		// Opens the level explanation page in WebActivity, which receives the page title and
		// address as extras.
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title", "等级");
		intent.putExtra("url", "http://www.sportsite.example/appweb/level/");
		startActivity(intent);
	}

	/** 跳转 PK界面 */
	private void goToPKActivity() {
		// Starts the PK screen with no extras.
		Intent intent = new Intent(activity, Level2PkActivity.class);
		startActivity(intent);
	}
}
