/*
 * Serves a screen that either registers a new account or binds a phone number to the signed-in
 * user, picked by the launching intent's "state" boolean extra, which defaults to registration.
 * The verify button asks the server for an SMS code. A successful reply starts a 30-second
 * countdown, which a Timer feeds to a Handler that relabels the button. The create button runs
 * checkInputValid and then posts either the register or the bind request. After registration a
 * dialog leads to login(), whose callback stores the user's guid and role, requests profile data,
 * broadcasts update intents and finishes. The network callbacks share errorListener and the
 * loading dialog.
 */
package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.Spannable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.UserInfoModel;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.Md5Util;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.PhoneInfo;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous listeners can pass it as the context for toasts and
	 * dialogs, because inside them `this` is the listener.
	 */
	private Activity activity;

	/**
	 * Built once in buildLoadingView and shown before most requests; callbacks dismiss it.
	 * onDestroy sets it to null, which is why the callbacks check for null first.
	 */
	private LoadingDialog loadingGifDialog;
	private LocalBroadcastManager mLocalBroadcastManager;

	private LinearLayout linearLayout_register_new_backgroud;
	private LinearLayout linearLayout_register_new_showpassword;
	private ImageView imageview_register_new_showpassword;

	private Button button_register_new_verify;
	private Button button_register_new_creat;
	private TextView textView_register_new_officialstatement;

	private EditText editText_register_new_phoneNumber;
	private EditText editText_register_new_password;
	private EditText editText_register_new_verify;

	/**
	 * Overwritten by every request builder that uses it; login() and getUserData() use local
	 * variables with the same name instead.
	 */
	private String tokenString;

	// 是否允许获取验证码
	private boolean state = true;
	// 是否为注册
	private boolean is_Register = true;

	private Intent intent;

	/**
	 * 是否显示密码
	 */
	private boolean showPassword = false;

	/**
	 * Set only by the dialog's positive button after registration; loginResponseListener reads it
	 * to decide whether to open PerfectInformationActivity.
	 */
	private boolean updateInformation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		activity = this;

		// With no "state" extra the default true keeps the screen in registration mode; false
		// switches every later branch to phone binding.
		Intent mIntent = getIntent();
		if (mIntent != null) {
			is_Register = mIntent.getBooleanExtra("state", true);
		}

		// The title is the only action-bar difference between the two modes.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (is_Register) {
			actionBar.setTitle(getResources().getString(R.string.app_register));
		} else {
			actionBar.setTitle(getResources().getString(R.string.app_phone));
		}

		// Kept for myDataResponseListener, which sends two local broadcasts after the profile is
		// loaded.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		keyboardForces();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so its task stops posting countdown messages to the handler
		// once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
	}

	private void initView() {
		linearLayout_register_new_backgroud = (LinearLayout) findViewById(R.id.linearLayout_register_new_backgroud);
		linearLayout_register_new_showpassword = (LinearLayout) findViewById(R.id.linearLayout_register_new_showpassword);
		imageview_register_new_showpassword = (ImageView) findViewById(R.id.imageview_register_new_showpassword);

		button_register_new_creat = (Button) findViewById(R.id.button_register_new_creat);
		button_register_new_verify = (Button) findViewById(R.id.button_register_new_verify);
		textView_register_new_officialstatement = (TextView) findViewById(R.id.textView_register_new_officialstatement);

		editText_register_new_phoneNumber = (EditText) findViewById(R.id.editText_register_new_phoneNumber);
		editText_register_new_password = (EditText) findViewById(R.id.editText_register_new_password);
		editText_register_new_verify = (EditText) findViewById(R.id.editText_register_new_verify);

		// The same layout and fields serve both modes; in bind mode only this button's text
		// changes.
		if (!is_Register) {
			button_register_new_creat.setText(getResources().getString(R.string.RegisterActivity_button_register_new_bunding));
		}
		// initAction attaches listeners to the views found above, so it must run after them.
		initAction();
	}

	private void initAction() {
		button_register_new_creat.setOnClickListener(this);
		button_register_new_verify.setOnClickListener(this);
		// Starts with the hidden-password icon, matching showPassword's initial false.
		imageview_register_new_showpassword.setImageResource(R.drawable.password_blank_icon);
		textView_register_new_officialstatement.setOnClickListener(this);
		linearLayout_register_new_backgroud.setOnClickListener(this);
		linearLayout_register_new_showpassword.setOnClickListener(this);

		// The dialog is created once here and reused by register, bind and login.
		buildLoadingView();
	}

	private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);

		loadingGifDialog = new LoadingDialog(view, activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 判断是否全部为数字
	 * 
	 * @return
	 */
	private Boolean isPhoneNumber() {
		// 验证手机号的正确性
		String phoneNumberString = editText_register_new_phoneNumber.getText().toString();
		// "[0-9]*" also matches an empty string; checkInputValid checks for exactly 11 characters
		// first, so empty input never reaches this test. For example "1380013800a" passes the
		// length check but fails here.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(phoneNumberString);
		return isNum.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_register_new_backgroud:
			keyboardForces();
			break;
		case R.id.linearLayout_register_new_showpassword:
			// Switches between plain and masked display, and the icon follows the new mode.
			if (!showPassword) {

				editText_register_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				imageview_register_new_showpassword.setImageResource(R.drawable.password_show_icon);
			} else {
				editText_register_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				imageview_register_new_showpassword.setImageResource(R.drawable.password_blank_icon);
			}
			// Flips the flag after the branch above has used its old value.
			showPassword = !showPassword ? true : false;
			editText_register_new_password.postInvalidate();
			// Puts the cursor after the last character once the display mode has changed, so
			// typing continues at the end.
			CharSequence charSequence = editText_register_new_password.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		case R.id.button_register_new_verify:
			// 判断各项内容是否填写完成
			boolean phoneLengthValid = editText_register_new_phoneNumber.getText().length() == 11 ? true : false;
			if (!phoneLengthValid) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_the_phone_wrong_length);
				errorTipToast.show();
				break;
			}
			// While a countdown runs, state is false and taps do nothing. The button is disabled
			// at once so repeated taps can't send duplicate requests. It comes back through
			// verifyResponseListener's failure branch, through errorListener, or when the
			// countdown reaches zero.
			if (state) {
				getVerifyCode();
				button_register_new_verify.setEnabled(false);
				button_register_new_verify.setClickable(false);
			}
			break;
		case R.id.button_register_new_creat:
			// The mode fixed in onCreate decides which request the button sends.
			if (is_Register) {
				register();
			} else {
				connectPhone();
			}
			keyboardForces();
			break;
		case R.id.textView_register_new_officialstatement:
			intent = new Intent(mActivity, WebActivity.class);
			intent.putExtra("title", getResources().getString(R.string.intent_title_yinsishengming));
			intent.putExtra("url", URLString.URL_YINSISHENGMING);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册帐号
	 */
	private void register() {
		// 判断各项内容是否填写完成
		if (!checkInputValid()) {
			return;
		}
		// The same time string fills the timestamp field and seeds the token.
		String time = TimeInfo.getTimeString();
		loadingGifDialog.showAtLocation(linearLayout_register_new_backgroud, Gravity.CENTER, 0, 0);
		// Registration starts from PhoneInfo's map of device fields with Object values and sends
		// it with onRequestPost2; the other requests build String maps and use onRequestPost.
		HashMap<String, Object> infoMap = PhoneInfo.phoneInfoHashMap(mActivity);
		infoMap.put("actioncode", "register");
		infoMap.put("phonenumber", editText_register_new_phoneNumber.getText().toString());
		infoMap.put("verificationcode", editText_register_new_verify.getText().toString());
		// The password is sent as an MD5 hash. login() hashes it the same way, so the login that
		// follows registration sends the same value.
		String passwordString = Md5Util.getMD5(editText_register_new_password.getText().toString());
		infoMap.put("password", passwordString);

		infoMap.put("timezone", "");
		infoMap.put("timestamp", time);
		infoMap.put("city", getUserCity());
		tokenString = MessageTokenEncode.getTimeStampToken(time);
		// The token combines the timestamp token with the phone number.
		infoMap.put("token", MessageTokenEncode.getToken(tokenString, editText_register_new_phoneNumber.getText().toString()));
		mUtilVolley.onRequestPost2(infoMap, mActivity, URLString.URL_USER, createResponseListener, errorListener);
	}

	/**
	 * 绑定手机
	 */
	private void connectPhone() {
		// 判断各项内容是否填写完成
		if (!checkInputValid()) {
			return;
		}
		String time = TimeInfo.getTimeString();
		loadingGifDialog.showAtLocation(linearLayout_register_new_backgroud, Gravity.CENTER, 0, 0);
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "user_bind_mobile");
		infoMap.put("phonenumber", editText_register_new_phoneNumber.getText().toString());
		infoMap.put("verificationcode", editText_register_new_verify.getText().toString());
		String passwordString = Md5Util.getMD5(editText_register_new_password.getText().toString());
		infoMap.put("password", passwordString);

		// Binding identifies the signed-in user by guid, and its token is derived from that guid
		// rather than from the phone number.
		infoMap.put("user_guid", getUserGUID());
		infoMap.put("timestamp", time);
		tokenString = MessageTokenEncode.getTimeStampToken(time);
		infoMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(infoMap, mActivity, URLString.URL_USER, bindMobileListener, errorListener);
	}

	/**
	 * 创建注册监听
	 */
	Response.Listener<JSONObject> createResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The loading dialog is dismissed before the follow-up dialog appears; login() shows
			// it again.
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Both buttons call login(); only the positive one also sets updateInformation,
				// which later opens profile completion.
				DialogHelper dh = new DialogHelper(activity);
				dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
				dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						login();
						updateInformation = true;
						dialog.cancel();
					}
				});
				dh.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						login();
						dialog.cancel();
					}
				});
				dh.show(getResources().getString(R.string.dialog_perfect_personal_data_text));
			} else {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, rh.getErrorMessage());
				errorTipToast.show();
			}
		}
	};

	/**
	 * 网络请求错误
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by every request in this class. The verify button is re-enabled only when no
			// countdown is running (state true), so a failed register during a countdown doesn't
			// cut the countdown short.
			ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			if (state) {
				button_register_new_verify.setEnabled(true);
				button_register_new_verify.setClickable(true);
			}
		}
	};

	/**
	 * 绑定手机
	 */
	Response.Listener<JSONObject> bindMobileListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// A successful bind only shows a toast; the screen stays open.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_LONG).show();
			} else {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, rh.getErrorMessage());
				errorTipToast.show();
			}
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * 获取短信验证码
	 */
	private void getVerifyCode() {
		HashMap<String, String> verfiyMap = new HashMap<String, String>();

		verfiyMap.put("actioncode", "send_verification_code");
		verfiyMap.put("phonenumber", editText_register_new_phoneNumber.getText().toString());
		// "is_reg" is sent as "1" in both registration and bind mode.
		verfiyMap.put("is_reg", "1");
		String timeStamp = TimeInfo.getTimeString();
		verfiyMap.put("timestamp", timeStamp);
		Log.i("verfiyTime", timeStamp);
		tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		verfiyMap.put("token", MessageTokenEncode.getToken(tokenString, editText_register_new_phoneNumber.getText().toString()));
		mUtilVolley.onRequestPost(verfiyMap, mActivity, URLString.URL_SETTING, verifyResponseListener, errorListener);
	}

	/**
	 * 获取短信验证码回调
	 */
	Response.Listener<JSONObject> verifyResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// The countdown starts only after the server confirms; on failure the button is
				// re-enabled at once.
				startCount();
				SuccessTipToast successTipToast = new SuccessTipToast(RegisterActivity.this, R.string.tip_verify_code_get_success);
				successTipToast.show();
			} else {

				ErrorTipToast errorTipToast = new ErrorTipToast(activity, rh.getErrorMessage());
				errorTipToast.show();

				button_register_new_verify.setEnabled(true);
				button_register_new_verify.setClickable(true);
			}
		}
	};

	/**
	 * 登录
	 */
	private void login() {
		// The phone and password are read again from the fields, which still hold what was
		// registered.
		loadingGifDialog.showAtLocation(linearLayout_register_new_backgroud, Gravity.CENTER, 0, 0);

		String passwordString = Md5Util.getMD5(editText_register_new_password.getText().toString());

		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "login");
		// The request includes the push client id that PushManager returns for this device.
		infoMap.put("getui_clientid", PushManager.getInstance().getClientid(mActivity));
		infoMap.put("phonenumber", editText_register_new_phoneNumber.getText().toString());
		infoMap.put("password", passwordString);

		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		// This local tokenString hides the field of the same name.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getToken(tokenString, editText_register_new_phoneNumber.getText().toString()));

		mUtilVolley.onRequestPost(infoMap, mActivity, URLString.URL_USER, loginResponseListener, errorListener);
	}

	/**
	 * 登录回调
	 */
	Response.Listener<JSONObject> loginResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// The login flag is set before the data is parsed, so a JSON error still leaves
				// the user logged in and the screen finishing.
				setLogin(true);
				try {
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					setUserGuid(jo.getString("user_guid"));
					setUserRole(jo.getString("user_role"));
					getUserData();
				} catch (JSONException e) {
					ShowError("json error", e.getMessage());
				}
				// finish() runs right after getUserData() sends its request;
				// myDataResponseListener calls finish() again when the profile arrives.
				finish();
				if (updateInformation) {
					Intent likeSporterIntent = new Intent(mActivity, PerfectInformationActivity.class);
					startActivity(likeSporterIntent);
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
				if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
					loadingGifDialog.dismiss();
				}
			}
		}

	};

	/**
	 * 获取用户资料
	 */
	private void getUserData() {

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "mine_info");
		// Reads the guid that loginResponseListener stored just before calling this method, so
		// this must run after setUserGuid.
		dataMap.put("user_guid", mActivity.getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
		mUtilVolley.onRequestPost(dataMap, mActivity, URLString.URL_MINEINFORMATION, myDataResponseListener, errorListener);

	}

	/**
	 * 获取我的资料信息回调
	 */

	Response.Listener<JSONObject> myDataResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// 获取用户信息
				setMyData(rh.getDataJsonArray());
				Intent mIntent = new Intent();
				// Two separate local broadcasts go out, one for user data and one for fragments;
				// their receivers aren't in this class.
				mIntent.setAction("com.action.hzzq.UPDATE_USER_DATA");
				mLocalBroadcastManager.sendBroadcast(mIntent);

				Intent upIntent = new Intent();
				upIntent.setAction("com.action.hzzq.UPDATE_FRAGMENT");
				mLocalBroadcastManager.sendBroadcast(upIntent);

				finish();
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}

	};

	/**
	 * 设置我的资料
	 * 
	 * @param ja
	 */
	private void setMyData(JSONArray ja) {
		UserInfoModel myInfo = new UserInfoModel();
		try {
			// Only the first array element is read. If any key is missing, a JSONException skips
			// setUserData and setUserActionCity, so nothing is stored, and the exception is only
			// printed.
			JSONObject object = (JSONObject) ja.get(0);

			myInfo.mName = object.get("nickname").toString();
			myInfo.mGender = object.get("sex").toString();
			myInfo.mLocation = object.get("city").toString();
			myInfo.mLogoURL = object.getString("logo");
			mActivity.setUserData(myInfo);
			mActivity.setUserActionCity(myInfo.mLocation);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seconds left in the code countdown. startCount resets it to 30, and the Timer thread
	 * decrements it after each message.
	 */
	int countdown = 30;

	/**
	 * The Handler is created in a field initializer on the main thread, so handleMessage runs
	 * there and may update views; the TimerTask only sends messages from its own thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the remaining seconds, posted as 30, 29 … 0, which is 31 messages
			// over 30 seconds. Zero restores the button's label and clickability, sets state back
			// to true and stops the timer.
			if (msg.what == 0) {
				button_register_new_verify.setEnabled(true);
				button_register_new_verify.setClickable(true);
				state = true;
				button_register_new_verify.setText(R.string.FindPasswordActivity_button_findpassword_verify);
				timer.cancel();
			} else {
				// The "{0}" placeholder in the wait text is replaced with the seconds left, e.g.
				// 12.
				button_register_new_verify.setText(getString(R.string.RegisterActivity_button_register_verify_wait).replace("{0}", msg.what + ""));
			}
		};
	};

	/**
	 * A new Timer is created on each startCount and cancelled at zero or in onDestroy.
	 */
	private Timer timer;

	public void startCount() {

		countdown = 30;
		state = false;
		button_register_new_verify.setEnabled(false);
		button_register_new_verify.setClickable(false);

		// The first run happens at once, so 30 shows immediately; after that one message goes out
		// every 1000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(countdown--);
			}
		}, 0, 1000);
	}

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();
	}

	/**
	 * 判断各项内容是否正确
	 * 
	 * @return
	 */
	private boolean checkInputValid() {
		// The rules are: phone exactly 11 characters, code exactly 4, password at least 6. The
		// checks run in the order below and the first failure picks the toast.
		boolean phoneLengthValid = editText_register_new_phoneNumber.getText().length() == 11 ? true : false;
		boolean codeLengthValid = editText_register_new_verify.getText().length() == 4 ? true : false;
		boolean passwordLengthValid = editText_register_new_password.getText().length() >= 6 ? true : false;

		if (!phoneLengthValid) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_the_phone_wrong_length);
			errorTipToast.show();
			return false;
		}

		if (!isPhoneNumber()) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_the_phone_wrong);
			errorTipToast.show();
			return false;
		}

		// An empty code with no countdown running means no code has been requested yet, so the
		// user is told to get one; during a countdown an empty code falls through to the length
		// error instead.
		if (editText_register_new_verify.getText().length() == 0 && state) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_get_verification_code);
			errorTipToast.show();
			return false;
		}

		if (!codeLengthValid) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_get_verification_code_length);
			errorTipToast.show();
			return false;
		}

		if (!passwordLengthValid) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_the_password_wrong_length);
			errorTipToast.show();
			return false;
		}

		return true;
	}
}
