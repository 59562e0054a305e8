/*
 * Runs a login screen that signs a user in with a phone number and password, or through a social
 * platform's OAuth. It then fetches the user's profile and tells the rest of the app. Phone login
 * checks field lengths, hashes the password with MD5, signs the request with a timestamp token and
 * posts it. Social login runs doOauthVerify and then getPlatformInfo, and posts the platform data
 * with actioncode auth_callback. Both paths share loginResponseListener, which stores guid and
 * role and requests the profile; myDataResponseListener stores it, sends three local broadcasts
 * and closes the screen. One LoadingDialog spans each attempt.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.UserInfoModel;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.Md5Util;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.PhoneInfo;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Obtained under the descriptor "com.umeng.login" and used for both social steps: the OAuth
	 * verification in loginOther and the profile lookup in getUserInfo.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	RequestQueue mRequestQueue;

	private Activity activity;
	private LoadingDialog loadingGifDialog;
	/**
	 * Reused by the register and forgot-password branches of onClick; each branch overwrites it
	 * before starting the next screen.
	 */
	private Intent intent;
	private LocalBroadcastManager mLocalBroadcastManager;

	private LinearLayout linearLayout_login_new_backgroud, linearLayout_login_new_showpassword, linearLayout_login_new_creat;
	private Button button_login_new_enter;
	private ImageView imageview_login_new_showpassword_icon;
	private LinearLayout linearLayout_login_new_forgetpassword;
	private EditText editText_login_new_phone, editText_login_new_passerword;
	private LinearLayout linearLayout_login_new_wechat, linearLayout_login_new_sina, linearLayout_login_new_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		activity = this;
		// Shows the up arrow, which onOptionsItemSelected answers by finishing the activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// 添加qq支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registers QQ single sign-on with the social SDK so that loginOther(SHARE_MEDIA.QQ) can
		// authorize; the WeChat handler below is registered the same way for SHARE_MEDIA.WEIXIN.
		qqSsoHandler.addToSocialSDK();
		// 添加微信
		UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();
		// Used only in myDataResponseListener, to notify other components in this process once
		// login data is stored.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// initView binds the views and then calls initAction, which wires the listeners and builds
		// the loading dialog, so the dialog exists before any click can show it.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Calls keyboardForces before leaving the foreground, the same call made on a background
		// tap and at the start of login.
		keyboardForces();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so its window does not outlive the activity; nulling it makes late
		// network callbacks skip their dismiss through their null checks.
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		linearLayout_login_new_backgroud = (LinearLayout) findViewById(R.id.linearLayout_login_new_backgroud);
		linearLayout_login_new_showpassword = (LinearLayout) findViewById(R.id.linearLayout_login_new_showpassword);
		linearLayout_login_new_creat = (LinearLayout) findViewById(R.id.linearLayout_login_new_creat);
		button_login_new_enter = (Button) findViewById(R.id.button_login_new_enter);
		imageview_login_new_showpassword_icon = (ImageView) findViewById(R.id.imageview_login_new_showpassword_icon);
		linearLayout_login_new_forgetpassword = (LinearLayout) findViewById(R.id.linearLayout_login_new_forgetpassword);
		editText_login_new_phone = (EditText) findViewById(R.id.editText_login_new_phone);
		editText_login_new_passerword = (EditText) findViewById(R.id.editText_login_new_passerword);
		linearLayout_login_new_wechat = (LinearLayout) findViewById(R.id.linearLayout_login_new_wechat);
		linearLayout_login_new_sina = (LinearLayout) findViewById(R.id.linearLayout_login_new_sina);
		linearLayout_login_new_qq = (LinearLayout) findViewById(R.id.linearLayout_login_new_qq);
		initAction();
	}

	private void initAction() {
		// Starts with the hidden-password icon, which matches showPassword being false and the
		// field masking its text.
		imageview_login_new_showpassword_icon.setImageResource(R.drawable.password_blank_icon);
		linearLayout_login_new_backgroud.setOnClickListener(this);
		linearLayout_login_new_showpassword.setOnClickListener(this);
		linearLayout_login_new_creat.setOnClickListener(this);
		button_login_new_enter.setOnClickListener(this);
		linearLayout_login_new_forgetpassword.setOnClickListener(this);
		linearLayout_login_new_wechat.setOnClickListener(this);
		linearLayout_login_new_sina.setOnClickListener(this);
		linearLayout_login_new_qq.setOnClickListener(this);
		buildLoadingView();
	}

	private void buildLoadingView() {
		// Inflated with no parent and wrapped once in a LoadingDialog that every login attempt
		// reuses.
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(view, activity);
	}
	
	/**
	 * True while the password field shows plain text; each tap on the show-password area flips it
	 * after swapping the transformation method and icon.
	 */
	private boolean showPassword = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_login_new_backgroud:
			keyboardForces();
			break;
		case R.id.linearLayout_login_new_showpassword:
			if (!showPassword) {
				// HideReturnsTransformationMethod displays the characters;
				// PasswordTransformationMethod in the else branch masks them again.
				editText_login_new_passerword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				imageview_login_new_showpassword_icon.setImageResource(R.drawable.password_show_icon);
			} else {
				editText_login_new_passerword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				imageview_login_new_showpassword_icon.setImageResource(R.drawable.password_blank_icon);
			}
			showPassword = !showPassword;
			editText_login_new_passerword.postInvalidate();
			// Puts the cursor back after the last character, since swapping the transformation
			// method can move it; the cast is guarded because only a Spannable accepts a
			// selection.
			CharSequence charSequence = editText_login_new_passerword.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		case R.id.button_login_new_enter:
			// Only lengths are checked, and the phone comes first: a 10-character phone shows the
			// phone tip even when the password is also short, and 11 or more characters with at
			// least 6 for the password goes on to login.
			boolean phoneTooShort = editText_login_new_phone.getText().length() < 11 ? true : false;
			boolean passwordTooShort = editText_login_new_passerword.getText().length() < 6 ? true : false;
			if (phoneTooShort) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_enter_the_phone_number_is_wrong);
				errorTipToast.show();
			} else if (passwordTooShort) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_password_must_be_at_least_six);
				errorTipToast.show();
			} else {
				login();
			}
			break;
		case R.id.linearLayout_login_new_creat:
			// Opens registration with the extra state=true and finishes this screen, so Back does
			// not return to the login form.
			intent = new Intent(mActivity, RegisterActivity.class);
			intent.putExtra("state", true);
			startActivity(intent);
			finish();
			break;
		case R.id.linearLayout_login_new_forgetpassword:
			intent = new Intent(mActivity, FindPasswordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.linearLayout_login_new_wechat:
			loginOther(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.linearLayout_login_new_sina:
			loginOther(SHARE_MEDIA.SINA);
			break;
		case R.id.linearLayout_login_new_qq:
			loginOther(SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * onStart shows the dialog; onComplete with a non-empty uid hands over to getUserInfo and
	 * keeps the dialog open; onError, onCancel and an empty uid show a tip and dismiss it.
	 */
	private void loginOther(SHARE_MEDIA platform) {
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				loadingGifDialog.showAtLocation(linearLayout_login_new_backgroud, Gravity.CENTER, 0, 0);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_login_platform_onunsuccess));
				errorTipToast.show();
				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The uid from the authorization bundle is what getUserInfo sends as the
				// authorization code.
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform, uid);
				} else {
					ErrorTipToast errorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_login_platform_onunsuccess));
					errorTipToast.show();
					if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
						loadingGifDialog.dismiss();
					}
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_login_platform_oncancel));
				errorTipToast.show();
				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 以授权回调的authcode获取三方信息
	 */
	private void getUserInfo(SHARE_MEDIA platform,final String authorize) {
		final String authorizeCode = authorize;
		String pingTai;
		// Maps the platform to the server's label: SINA gives "sina", QQ gives "QQ", and any other
		// platform, WEIXIN included, gives "wechat".
		if (platform == SHARE_MEDIA.SINA) {
			pingTai = "sina";
		} else if (platform == SHARE_MEDIA.QQ) {
			pingTai = "QQ";
		} else {
			pingTai = "wechat";
		}
		final String pingTaiName = pingTai;
		mController.getPlatformInfo(mActivity, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map proceeds; any other outcome is logged with
				// its status and the dialog is dismissed.
				if (status == 200 && info !=null) {
					// Starts from the device fields PhoneInfo supplies, then adds the
					// authorization code and an empty timezone.
					HashMap<String, Object> infoMap = PhoneInfo.phoneInfoHashMap(mActivity);
					infoMap.put("authorization_code", authorizeCode);
					infoMap.put("timezone", "");
					JSONObject jo = new JSONObject();
					Set<String> keys = info.keySet();
					 // Copies each profile entry as its string form into one JSON object, which is
					 // nested under authorization_info.
					 for (String key : keys) {
						 try {
							jo.put(key, info.get(key).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
					infoMap.put("authorization_info",jo);
					 upSanMessage(infoMap,pingTaiName);
				} else {
					Log.d("TestData", "发生错误："+ status);
					if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
						loadingGifDialog.dismiss();
					}
				}
			}
		});
	}
	
	private void upSanMessage(HashMap<String, Object> infoAuthMap,String pingTai) {
		HashMap<String, Object> infoMap = new HashMap<String, Object>();
		
		String getui_clientid = PushManager.getInstance().getClientid(mActivity);

		// After this assignment the request fields below are added to the map the caller built,
		// which already holds the device and authorization entries.
		infoMap = infoAuthMap;
		infoMap.put("actioncode", "auth_callback");
		infoMap.put("platform", pingTai);
		infoMap.put("getui_clientid", getui_clientid);

		// Posted with onRequestPost2 and a map of Object values, so the nested JSON object travels
		// with it; unlike phone login, no timestamp or token is added here.
		mUtilVolley.onRequestPost2(infoMap, mActivity, URLString.URL_USER, loginResponseListener, loginErrorListener);
	}

	/**
	 * 登陆
	 */
	private void login() {
		keyboardForces();
		String getui_clientid = PushManager.getInstance().getClientid(mActivity);

		// Shown before the request; the login or profile listeners dismiss it.
		loadingGifDialog.showAtLocation(linearLayout_login_new_backgroud, Gravity.CENTER, 0, 0);
		// Only the MD5 hash of the typed password is sent, never the plain text.
		String passwordString = Md5Util.getMD5(editText_login_new_passerword.getText().toString());
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "login");
		infoMap.put("getui_clientid", getui_clientid);
		infoMap.put("phonenumber", editText_login_new_phone.getText().toString());
		infoMap.put("password", passwordString);
		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		// The token is derived from the timestamp and then combined with the phone number, so the
		// timestamp sent and the one used for the token must be the same value.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getToken(tokenString, editText_login_new_phone.getText().toString()));
		mUtilVolley.onRequestPost(infoMap, mActivity, URLString.URL_USER, loginResponseListener, loginErrorListener);
	}

	/**
	 * 登陆响应
	 */
	Response.Listener<JSONObject> loginResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// On success saveMessage starts the profile request and the dialog stays up; on a
			// failed reply it is dismissed and the server's message is shown.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				saveMessage(rh.getDataJsonArray());
			} else {
				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, rh.getErrorMessage());
				errorTipToast.show();
			}
		}
	};

	/**
	 * 登陆响应出错
	 */
	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// An HTTP or network failure has no server code, so an empty code is passed with the
			// error's text.
			ShowError("", error.toString());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * 保存登录信息
	 */
	private void saveMessage(JSONArray loginJSON) {
		// The login flag is set before parsing. The guid and role come from the first element of
		// the data array, and getUserData runs only after both are stored; a JSONException is just
		// printed, which skips the profile request.
		setLogin(true);
		try {
			JSONObject jo = loginJSON.getJSONObject(0);
			setUserGuid(jo.getString("user_guid"));
			setUserRole(jo.getString("user_role"));
			getUserData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取个人资料
	 */
	private void getUserData() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "mine_info");
		dataMap.put("user_guid", mActivity.getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		// Signed like login, except the timestamp token is combined with the user guid instead of
		// the phone number.
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
		mUtilVolley.onRequestPost(dataMap, mActivity, URLString.URL_MINEINFORMATION, myDataResponseListener,
				myDataErrorListener);
	}

	Response.Listener<JSONObject> myDataResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// The profile is stored before the three broadcasts go out, and the screen closes
				// only after all three are sent.
				setMyData(rh.getDataJsonArray());
				Intent mIntent = new Intent();
				// 设置intent的action为ACTION
				mIntent.setAction("com.action.hzzq.UPDATE_USER_DATA");
				// 发送广播
				mLocalBroadcastManager.sendBroadcast(mIntent);

				Intent upIntent = new Intent();
				// 设置intent的action为ACTION
				upIntent.setAction("com.action.hzzq.UPDATE_FRAGMENT");
				// 发送广播
				mLocalBroadcastManager.sendBroadcast(upIntent);

				Intent messageIntent = new Intent();
				// 设置intent的action为ACTION
				messageIntent.setAction("com.action.hzzq.UPDATE_NEWS_IS_READ");
				// 发送广播
				mLocalBroadcastManager.sendBroadcast(messageIntent);

				// Finishes only on success; on a failed reply the error is shown and the login
				// form stays open.
				LoginActivity.this.finish();
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// Runs in both branches, so the dialog opened for the login attempt closes once the
			// profile reply arrives.
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	Response.ErrorListener myDataErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Reports error.getMessage(), whereas loginErrorListener reports error.toString().
			mActivity.ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * 填充个人资料
	 */
	private void setMyData(JSONArray ja) {
		UserInfoModel myInfo = new UserInfoModel();
		try {
			// Reads the first element. nickname, sex and city are taken with get(...).toString()
			// and logo with getString. A missing key throws before setUserData, so nothing is
			// stored.
			JSONObject object = (JSONObject) ja.get(0);
			myInfo.mName = object.get("nickname").toString();
			myInfo.mGender = object.get("sex").toString();
			myInfo.mLocation = object.get("city").toString();
			myInfo.mLogoURL = object.getString("logo");
			mActivity.setUserData(myInfo);
			// The profile's city also becomes the user's action city.
			mActivity.setUserActionCity(myInfo.mLocation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
