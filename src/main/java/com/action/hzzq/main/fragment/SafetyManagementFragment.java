/*
 * Shows which outside accounts (QQ, WeChat, Sina, mobile phone) are bound to the signed-in user
 * and lets the user bind more of them. onCreate registers the QQ and WeChat handlers with the
 * social SDK and a local broadcast receiver. onCreateView posts a status request and looks up the
 * views, and onActivityCreated wires the clicks and builds the loading dialog. The status reply is
 * stored in jo and applied to the views through the handler. Tapping a platform icon runs OAuth,
 * and on success upAuthCallback posts the uid to the server and then fetches the status again.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.ModifyPasswordActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.RegisterActivity;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetyManagementFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Set in onCreate and cast to BaseActivity for the user GUID, the Volley helper and error
	 * display, so the host activity must be a BaseActivity, and also a MainActivity for the cast
	 * in onCreate.
	 */
	private Activity activity;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Divider shown and hidden together with the password row, both keyed to the mobile binding
	 * flag.
	 */
	private View view_main_safetymanagementfragment_modify_password_line;
	private View view;
	// 控件图标
	private LinearLayout linearLayout_main_safetymanagementfragment_bunding_qq,
			linearLayout_main_safetymanagementfragment_is_bunding_qq,
			linearLayout_main_safetymanagementfragment_bunding_wechat,
			linearLayout_main_safetymanagementfragment_is_bunding_wechat,
			linearLayout_main_safetymanagementfragment_bunding_sina,
			linearLayout_main_safetymanagementfragment_is_bunding_sina,
			linearLayout_main_safetymanagementfragment_bunding_phone,
			linearLayout_main_safetymanagementfragment_is_bunding_phone,
			linearLayout_main_safetymanagementfragment_password_background;
	private ImageView imageView_main_safetymanagementfragment_bunding_qq,
			imageView_main_safetymanagementfragment_bunding_wechat,
			imageView_main_safetymanagementfragment_bunding_sina,
			imageView_main_safetymanagementfragment_bunding_phone,
			imageView_main_safetymanagementfragment_modify_password;
	// /////////////////////////////////通信模块///////////////////////////
	private static final int UPDATE_VIEW = 30;
	// /////////////////////布局代码////////////////////////
	private LoadingDialog loadingGifDialog;
	// //////////////////////Sina、QQ等第三方平台授权////////////////////
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	/**
	 * Latest binding-status object, written by responseAuthManageListListener and read by the
	 * handler; it stays null until the first reply that carries data arrives.
	 */
	private JSONObject jo;
	// 这是本地广播 对fragment受用的一个广播
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action in onCreate, so this broadcast makes
			// the fragment request the binding status again and redraw the rows.
			if (intent.getAction().equals("com.action.hzzq.UPDATE_FRAGMENT")) {
				getAuthManageList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// 添加QQ平台
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// Adds QQ to the social SDK so that doOauthVerify with SHARE_MEDIA.QQ in toTiedAuthOther
		// has a handler to use.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
				appKey);

		qqSsoHandler.addToSocialSDK();
		// 添加微信平台
		String wxAppId = "YOUR_WECHAT_APP_ID";
		String wxAppKEY = "YOUR_WECHAT_APP_SECRET";
		// Same registration for WeChat, used when the WeChat icon starts SHARE_MEDIA.WEIXIN
		// authorisation.
		UMWXHandler wxHandler = new UMWXHandler(activity, wxAppId, wxAppKEY);
		wxHandler.addToSocialSDK();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_FRAGMENT");
		// The receiver is registered here in onCreate and removed in onDestroy, so it outlives any
		// recreation of the view in between.
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance((MainActivity) activity);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_safemanagmnet_main, null);
		// The status request goes out before initView, but the handler touches the views only
		// after the reply comes back through its listener, by which point the lookups below have
		// run.
		getAuthManageList();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the image fields that initView filled are available for the
		// click wiring.
		initAction();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog if it is still up so that it does not stay over the activity after the
		// fragment is gone.
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	/** 初始化动态窗口 */
	private void buildLoadingView() {
		// This local view shadows the field view; it is only the dialog's content.
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(view, activity);
	}

	private void initView() {
		// 第三方登录
		linearLayout_main_safetymanagementfragment_bunding_qq = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_qq);
		linearLayout_main_safetymanagementfragment_is_bunding_qq = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_qq);
		linearLayout_main_safetymanagementfragment_bunding_wechat = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_wechat);
		linearLayout_main_safetymanagementfragment_is_bunding_wechat = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_wechat);
		linearLayout_main_safetymanagementfragment_bunding_sina = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_sina);
		linearLayout_main_safetymanagementfragment_is_bunding_sina = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_sina);
		linearLayout_main_safetymanagementfragment_bunding_phone = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_phone);
		linearLayout_main_safetymanagementfragment_is_bunding_phone = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_phone);
		linearLayout_main_safetymanagementfragment_password_background = (LinearLayout) view
				.findViewById(R.id.linearLayout_main_safetymanagementfragment_password_background);
		view_main_safetymanagementfragment_modify_password_line = view
				.findViewById(R.id.view_main_safetymanagementfragment_modify_password_line);
		// 第三方登录
		imageView_main_safetymanagementfragment_bunding_qq = (ImageView) view
				.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_qq);
		imageView_main_safetymanagementfragment_bunding_wechat = (ImageView) view
				.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_wechat);
		imageView_main_safetymanagementfragment_bunding_sina = (ImageView) view
				.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_sina);
		imageView_main_safetymanagementfragment_bunding_phone = (ImageView) view
				.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_phone);
		imageView_main_safetymanagementfragment_modify_password = (ImageView) view
				.findViewById(R.id.imageView_main_safetymanagementfragment_modify_password);
	}

	private void initAction() {
		imageView_main_safetymanagementfragment_bunding_qq
				.setOnClickListener(this);
		imageView_main_safetymanagementfragment_bunding_wechat
				.setOnClickListener(this);
		imageView_main_safetymanagementfragment_bunding_sina
				.setOnClickListener(this);
		imageView_main_safetymanagementfragment_bunding_phone
				.setOnClickListener(this);
		imageView_main_safetymanagementfragment_modify_password
				.setOnClickListener(this);
		buildLoadingView();
	}

	/**
	 * 获取绑定状态
	 */
	private void getAuthManageList() {
		HashMap<String, String> getAuthMap = new HashMap<String, String>();
		getAuthMap.put("actioncode", "auth_manage");
		// The GUID is read from the host, and the same value is folded into the token below, so
		// the server can check the two against each other.
		getAuthMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		// The timestamp is sent as-is and also used to build the token, so both must come from
		// this one call.
		String timeStamp = TimeInfo.getTimeString();
		getAuthMap.put("timestamp", timeStamp);
		// Two-step token: a timestamp token is made first, then combined with the user GUID.
		// upAuthCallback uses the same recipe.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		getAuthMap.put("token", MessageTokenEncode.getUserGuidToken(
				tokenString, ((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(getAuthMap,
				(BaseActivity) activity, URLString.URL_MINEINFORMATION,
				responseAuthManageListListener, errorListener);
	}

	/**
	 * Created on the main thread during field initialisation, so handleMessage runs there and may
	 * change view visibility.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// For each flag, "1" hides the bind row and shows the bound row, and any other value
			// does the reverse. A bound phone also shows the password row and its divider. A
			// missing key makes getString throw, and the catch below then skips the remaining
			// checks, so a missing auth_qq leaves the Sina and WeChat rows as they were.
			case UPDATE_VIEW:
				// 更新界面
				try {
					// 判断手机号
					if (jo.getString("auth_mobile").equals("1")) {
						linearLayout_main_safetymanagementfragment_bunding_phone
								.setVisibility(View.GONE);
						linearLayout_main_safetymanagementfragment_is_bunding_phone
								.setVisibility(View.VISIBLE);
						linearLayout_main_safetymanagementfragment_password_background
								.setVisibility(View.VISIBLE);
						view_main_safetymanagementfragment_modify_password_line
								.setVisibility(View.VISIBLE);
					} else {
						linearLayout_main_safetymanagementfragment_bunding_phone
								.setVisibility(View.VISIBLE);
						linearLayout_main_safetymanagementfragment_is_bunding_phone
								.setVisibility(View.GONE);
						linearLayout_main_safetymanagementfragment_password_background
								.setVisibility(View.GONE);
						view_main_safetymanagementfragment_modify_password_line
								.setVisibility(View.GONE);
					}
					// 判断qq
					if (jo.getString("auth_qq").equals("1")) {
						linearLayout_main_safetymanagementfragment_bunding_qq
								.setVisibility(View.GONE);
						linearLayout_main_safetymanagementfragment_is_bunding_qq
								.setVisibility(View.VISIBLE);
					} else {
						linearLayout_main_safetymanagementfragment_bunding_qq
								.setVisibility(View.VISIBLE);
						linearLayout_main_safetymanagementfragment_is_bunding_qq
								.setVisibility(View.GONE);
					}

					// 判断sina
					if (jo.getString("auth_sina").equals("1")) {
						linearLayout_main_safetymanagementfragment_bunding_sina
								.setVisibility(View.GONE);
						linearLayout_main_safetymanagementfragment_is_bunding_sina
								.setVisibility(View.VISIBLE);
					} else {
						linearLayout_main_safetymanagementfragment_bunding_sina
								.setVisibility(View.VISIBLE);
						linearLayout_main_safetymanagementfragment_is_bunding_sina
								.setVisibility(View.GONE);
					}
					if (jo.getString("auth_wechat").equals("1")) {
						linearLayout_main_safetymanagementfragment_bunding_wechat
								.setVisibility(View.GONE);
						linearLayout_main_safetymanagementfragment_is_bunding_wechat
								.setVisibility(View.VISIBLE);
					} else {
						linearLayout_main_safetymanagementfragment_bunding_wechat
								.setVisibility(View.VISIBLE);
						linearLayout_main_safetymanagementfragment_is_bunding_wechat
								.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 错误的监听
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Shared by the status request and the bind request. It shows the Volley message with an
		// empty error code and closes the dialog, which only the bind flow opens.
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/** 获得绑定状态数据监听 */
	Response.Listener<JSONObject> responseAuthManageListListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// ResponseHelper decides success and supplies the error code, message and data array
			// used below.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// 响应正确的逻辑处理
				try {
					// Only the first element of the data array is used. An empty array makes
					// getJSONObject(0) throw, the catch swallows it, and the views are left
					// unchanged.
					JSONArray ja = rh.getDataJsonArray();
					jo = ja.getJSONObject(0);
					// The redraw goes through the handler message, which reads the jo that was
					// just set.
					handler.sendEmptyMessage(UPDATE_VIEW);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
		}
	};

	/** 绑定第三方账号 */
	private void toTiedAuthOther(SHARE_MEDIA platform) {
		// Starts authorisation for the chosen platform. The callbacks below open the loading
		// dialog, and each failure path closes it; success closes it later, in
		// responseAuthCallbackListener or errorListener.
		mController.doOauthVerify(activity, platform,
		// 直接授权
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						// The dialog is anchored to the QQ bind row whichever platform was picked,
						// and centred on screen.
						loadingGifDialog.showAtLocation(
								linearLayout_main_safetymanagementfragment_bunding_qq,
								Gravity.CENTER, 0, 0);

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						// Authorisation error: a failure toast is shown and the dialog closed, and
						// nothing is sent to the server.
						ErrorTipToast errorTipToast = new ErrorTipToast(
								activity,
								getResources()
										.getString(
												R.string.tip_login_platform_onunsuccess));
						errorTipToast.show();
						if (loadingGifDialog != null
								&& loadingGifDialog.isShowing()) {
							loadingGifDialog.dismiss();
						}
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// The platform uid is what gets bound. If it is missing or empty, the flow
						// stops with a failure toast; otherwise the dialog stays open while
						// upAuthCallback's request is in flight.
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							upAuthCallback(platform, uid);
						} else {
							ErrorTipToast errorTipToast = new ErrorTipToast(
									activity,
									getResources()
											.getString(
													R.string.tip_login_platform_onunsuccess));
							errorTipToast.show();
							if (loadingGifDialog != null
									&& loadingGifDialog.isShowing()) {
								loadingGifDialog.dismiss();
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						// A cancelled authorisation closes the dialog and shows the cancel toast,
						// and the binding status is not requested again.
						if (loadingGifDialog != null
								&& loadingGifDialog.isShowing()) {
							loadingGifDialog.dismiss();
						}
						ErrorTipToast errorTipToast = new ErrorTipToast(
								activity,
								getResources()
										.getString(
												R.string.tip_login_platform_oncancel));
						errorTipToast.show();
					}
				});
	}

	/** 向绑定服务器发送信息 */
	private void upAuthCallback(SHARE_MEDIA platform, String authorize) {
		// 平台
		String platform_Sring;

		// Maps the SDK platform to the server's name: SINA gives "sina", QQ gives "QQ", and any
		// other value, including the WEIXIN passed from onClick, gives "wechat".
		if (platform == SHARE_MEDIA.SINA) {
			platform_Sring = "sina";
		} else if (platform == SHARE_MEDIA.QQ) {
			platform_Sring = "QQ";
		} else {
			platform_Sring = "wechat";

		}
		HashMap<String, String> upAuthMap = new HashMap<String, String>();
		upAuthMap.put("actioncode", "user_auth_callback");
		upAuthMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		// is_auth is always "1" here, and authorization_code carries the platform uid taken from
		// the OAuth result.
		upAuthMap.put("is_auth", "1");
		upAuthMap.put("authorization_code", authorize);
		upAuthMap.put("platform", platform_Sring);
		String timeStamp = TimeInfo.getTimeString();
		upAuthMap.put("timestamp", timeStamp);
		// 生成token
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		upAuthMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,
				((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(upAuthMap,
				(BaseActivity) activity, URLString.URL_MINEINFORMATION,
				responseAuthCallbackListener, errorListener);
	}

	/**
	 * Handles the server's reply to the bind request sent by upAuthCallback.
	 */
	Response.Listener<JSONObject> responseAuthCallbackListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(activity,
						getResources().getString(
								R.string.tip_bunding_platform_success));
				successTipToast.show();
				// After a successful bind, the status is fetched again so the handler moves that
				// platform to its bound row.
				getAuthManageList();

			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
			// Closes the dialog after either outcome of the bind reply; network failures close it
			// in errorListener instead.
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The three platform icons start OAuth through toTiedAuthOther, while the phone and
		// password icons open other activities without contacting the server here.
		switch (v.getId()) {
		// QQ
		case R.id.imageView_main_safetymanagementfragment_bunding_qq:
			toTiedAuthOther(SHARE_MEDIA.QQ);
			break;
		// WECHAT
		case R.id.imageView_main_safetymanagementfragment_bunding_wechat:
			toTiedAuthOther(SHARE_MEDIA.WEIXIN);
			break;
		// SINA
		case R.id.imageView_main_safetymanagementfragment_bunding_sina:
			toTiedAuthOther(SHARE_MEDIA.SINA);
			break;

		// 绑定手机号
		case R.id.imageView_main_safetymanagementfragment_bunding_phone:
			Intent intent = new Intent(activity, RegisterActivity.class);
			// Passes the boolean extra "state" as false for RegisterActivity to read.
			intent.putExtra("state", false);
			startActivity(intent);
			break;

		// 修改密码
		case R.id.imageView_main_safetymanagementfragment_modify_password:
			// 跳转到修改密码界面
			Intent modifyIntent = new Intent(activity,
					ModifyPasswordActivity.class);
			// Only reachable once a phone is bound, because the handler hides the password row
			// otherwise.
			startActivity(modifyIntent);
			break;

		}
	}
}
