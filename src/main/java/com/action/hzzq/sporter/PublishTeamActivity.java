/*
 * Collects a new team's sport, city and introduction, uploads its logo and asks the server to
 * create the team. Team name and logo path arrive as intent extras. The sport comes from a bottom
 * popup of six sports, and the city from GpsLocationActivity. Sending runs a chain of callbacks:
 * request an upload token, upload the scaled logo to Qiniu, post team_create with the returned
 * key, then broadcast a team-list refresh and open TeamDetailActivity. The loading dialog shown at
 * the start is dismissed on each reported failure and on success.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.MyPopupWindows;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTeamActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code matching the GpsLocationActivity launch to its result in onActivityResult.
	 */
	private final static int GET_LOCATION = 100;
	private ActionBar actionBar;
	private Button button_team_send;
	private RelativeLayout relativeLayout_pub_team_item01;
	private RelativeLayout relativeLayout_pub_team_item02;
	private RelativeLayout relativeLayout_pub_team_item03;
	private TextView textView_pub_team_item01;
	private TextView textView_pub_team_item02;
	private EditText editText_pub_team_item03;
	private EditText editText_pub_team_item04;
	private CheckSwitchButton checkSwitchButton_publishteam_agree;

	/**
	 * chooseView is the inflated sport list and chooseSporteView the popup wrapping it; both are
	 * built once in onCreate and reused on every tap.
	 */
	private View chooseView;
	private MyPopupWindows chooseSporteView;

	private Button button_updateuserdata_popview_cancel;
	private Button button_updateuserdata_popview_cpnfirm;
	private RelativeLayout relativeLayout_selectsport_basketball;
	private RelativeLayout relativeLayout_selectsport_football;
	private RelativeLayout relativeLayout_selectsport_running;
	private RelativeLayout relativeLayout_selectsport_badminton;
	private RelativeLayout relativeLayout_selectsport_fitness;
	private RelativeLayout relativeLayout_selectsport_cycling;

	private ImageView imageView_selectsport_01;
	private ImageView imageView_selectsport_02;
	private ImageView imageView_selectsport_03;
	private ImageView imageView_selectsport_04;
	private ImageView imageView_selectsport_05;
	private ImageView imageView_selectsport_06;

	private Activity activity;
	private LoadingDialog loadwindows;
	private UploadManager uploadManager;

	/**
	 * Name and logo path come from the intent, the rest from the form when sending. The upload and
	 * create callbacks read them later, so cheakPost must fill them before the chain starts.
	 */
	private String teamName;
	private String teamLogo;
	private String teamSporte;
	private String teamCity;
	private String teamInter;
	private String teamSize;
	private LocalBroadcastManager mLocalBroadcastManager;

	private void initView() {
		relativeLayout_pub_team_item01 = (RelativeLayout) findViewById(R.id.relativeLayout_pub_team_item01);
		relativeLayout_pub_team_item02 = (RelativeLayout) findViewById(R.id.relativeLayout_pub_team_item02);
		relativeLayout_pub_team_item03 = (RelativeLayout) findViewById(R.id.relativeLayout_pub_team_item03);
		textView_pub_team_item01 = (TextView) findViewById(R.id.textView_pub_team_item01);
		textView_pub_team_item02 = (TextView) findViewById(R.id.textView_pub_team_item02);
		editText_pub_team_item03 = (EditText) findViewById(R.id.editText_pub_team_item03);
		editText_pub_team_item04 = (EditText) findViewById(R.id.editText_pub_team_item04);
		checkSwitchButton_publishteam_agree = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishteam_agree);
		button_team_send = (Button) findViewById(R.id.button_team_send);

		relativeLayout_pub_team_item01.setOnClickListener(this);
		relativeLayout_pub_team_item02.setOnClickListener(this);
		relativeLayout_pub_team_item03.setOnClickListener(this);
		button_team_send.setOnClickListener(this);

		// The loading dialog inflates through activity, which onCreate sets before calling
		// initView.
		initLoadingView();
	}

	private void initLoadingView() {
		View loading = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);

		loadwindows = new LoadingDialog(loading, activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish_team);
		// activity must be set before initView and initChooseSporteView run, since both use it or
		// views created from it.
		activity = this;

		Intent intent = getIntent();
		if (intent != null) {
			teamName = intent.getStringExtra("teamName");
			teamLogo = intent.getStringExtra("teamLogo");
		}
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// With these sizes, data over 512 KB is sent in 256 KB pieces. For example, a 1 MB logo
		// becomes four chunks, while a 300 KB one goes in a single put.
		Configuration config = new Configuration.Builder().zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu"))).chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024)// 启用分片上传阀值
				.connectTimeout(10) // 链接超时（秒）
				.responseTimeout(60) // 服务器响应超时（秒）
				.build();

		uploadManager = new UploadManager(config);
		// Used after a successful create to tell other screens in this process to reload their
		// team lists.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		initView();
		// The popup is built after initView; both register this activity as click listener, so one
		// onClick serves the form and the popup.
		initChooseSporteView();
	}

	private void initChooseSporteView() {
		chooseView = getLayoutInflater().inflate(
				R.layout.pop_team_chooicesporte, null, false);

		button_updateuserdata_popview_cancel = (Button) chooseView
				.findViewById(R.id.button_updateuserdata_popview_cancel);
		button_updateuserdata_popview_cpnfirm = (Button) chooseView
				.findViewById(R.id.button_updateuserdata_popview_cpnfirm);

		relativeLayout_selectsport_basketball = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_basketball);
		relativeLayout_selectsport_football = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_football);
		relativeLayout_selectsport_running = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_running);
		relativeLayout_selectsport_badminton = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_badminton);
		relativeLayout_selectsport_fitness = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_fitness);
		relativeLayout_selectsport_cycling = (RelativeLayout) chooseView
				.findViewById(R.id.relativeLayout_selectsport_cycling);

		imageView_selectsport_01 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_01);
		imageView_selectsport_02 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_02);
		imageView_selectsport_03 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_03);
		imageView_selectsport_04 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_04);
		imageView_selectsport_05 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_05);
		imageView_selectsport_06 = (ImageView) chooseView
				.findViewById(R.id.imageView_selectsport_06);

		relativeLayout_selectsport_basketball.setOnClickListener(this);
		relativeLayout_selectsport_football.setOnClickListener(this);
		relativeLayout_selectsport_running.setOnClickListener(this);
		relativeLayout_selectsport_badminton.setOnClickListener(this);
		relativeLayout_selectsport_fitness.setOnClickListener(this);
		relativeLayout_selectsport_cycling.setOnClickListener(this);
		// onClick has no case for these two ids, so taps on them fall through the switch without
		// effect.
		button_updateuserdata_popview_cancel.setOnClickListener(this);
		button_updateuserdata_popview_cpnfirm.setOnClickListener(this);

		chooseSporteView = new MyPopupWindows(chooseView, mActivity);

		// A PopupWindow only dismisses on an outside touch when it has a background, so an empty
		// BitmapDrawable is set along with outside-touchable and focusable.
		chooseSporteView.setBackgroundDrawable(new BitmapDrawable());
		chooseSporteView.setOutsideTouchable(true);
		chooseSporteView.setTouchable(true);
		chooseSporteView.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		// Ids from both the form and the popup arrive here. Each sport row resets all icons,
		// highlights its own, writes its label and closes the popup.
		switch (v.getId()) {
		case R.id.relativeLayout_pub_team_item01:// sporte
			chooseSporteView.showAtLocation(relativeLayout_pub_team_item01,
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.relativeLayout_pub_team_item02:// city
			gotoSelectCity();
			break;
		case R.id.button_team_send:// 创建
			cheakPost();
			break;

		case R.id.relativeLayout_selectsport_basketball:
			initSelectSportImage();
			imageView_selectsport_01
					.setImageResource(R.drawable.launchactivity_icon_sports_basketball_selected);
			gotoPublishAction("篮球");

			break;

		case R.id.relativeLayout_selectsport_football:
			initSelectSportImage();
			imageView_selectsport_02
					.setImageResource(R.drawable.launchactivity_icon_sports_football_selected);
			gotoPublishAction("足球");

			break;

		case R.id.relativeLayout_selectsport_running:
			initSelectSportImage();
			imageView_selectsport_03
					.setImageResource(R.drawable.launchactivity_icon_sports_running_selected);
			gotoPublishAction("跑步");
			break;

		case R.id.relativeLayout_selectsport_badminton:
			initSelectSportImage();
			imageView_selectsport_04
					.setImageResource(R.drawable.launchactivity_icon_sports_badminton_selected);
			gotoPublishAction("羽毛球");
			break;

		case R.id.relativeLayout_selectsport_fitness:
			initSelectSportImage();
			imageView_selectsport_05
					.setImageResource(R.drawable.launchactivity_icon_sports_fitness_selected);
			gotoPublishAction("健身");
			break;

		case R.id.relativeLayout_selectsport_cycling:
			initSelectSportImage();
			imageView_selectsport_06
					.setImageResource(R.drawable.launchactivity_icon_sports_cycling_selected);
			gotoPublishAction("骑行");
			break;
		}
	}

	/**
	 * Only sport and city are required; the introduction may be empty. When both checks pass, the
	 * loading dialog stays up until a callback later in the chain dismisses it.
	 */
	private void cheakPost() {
		teamSporte = textView_pub_team_item01.getText().toString();
		teamCity = textView_pub_team_item02.getText().toString();
		teamSize = editText_pub_team_item03.getText().toString();
		teamInter = editText_pub_team_item04.getText().toString();
		if (TextUtils.isEmpty(teamSporte)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请填写团队类型");
			errorTipToast.show();
			return;
		}
		if (TextUtils.isEmpty(teamCity)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请填写团队活动地点");
			errorTipToast.show();
			return;
		}

		loadwindows.showAtLocation(button_team_send, Gravity.CENTER, 0, 0);
		getToken();
	}

	/**
	 * Both server requests are signed the same way: a fresh timestamp, a token derived from it,
	 * and that token combined with the user GUID.
	 */
	private void getToken() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", "img_get_upload_token_qiniu");
		map.put("user_guid", getUserGUID());
		String timestamp = TimeInfo.getTimeString();
		map.put("timestamp", timestamp);
		String timestamptoken = MessageTokenEncode.getTimeStampToken(timestamp);
		map.put("token",
				MessageTokenEncode.getUserGuidToken(timestamptoken,
						getUserGUID()));
		mUtilVolley.onRequestPost(map, activity, URLString.URL_UPLOAD,
				getTokenResponseListerner, getTokenErrorListener);
	}

	/**
	 * A network failure here ends the chain before any upload starts.
	 */
	Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadwindows.dismiss();
			ShowError("", error.getMessage());

		}
	};

	Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// The token is the "uploadToken" field of the first element in the data array
					// and is passed straight to postImage.
					JSONObject jojo = (JSONObject) rh.getDataJsonArray().get(0);
					String token = jojo.getString("uploadToken");
					postImage(token);
				} catch (JSONException e) {
					e.printStackTrace();
					loadwindows.dismiss();
					ShowError("", e.getMessage());
				}
			} else {
				loadwindows.dismiss();
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

		}
	};

	private void postImage(String token) {
		Tool tool = new Tool(activity);
		// The object key is "team/" plus a time-based name from Tool, so each upload gets its own
		// key.
		String key = "team/" + tool.getFileNameTime12();
		// The logo is rescaled through Tool.ratio with 800 by 800 bounds before upload.
		byte[] data = tool.ratio(teamLogo, 800.0F, 800.0F);
		// params is empty, so no custom upload variables are sent with the file.
		HashMap<String, String> params = new HashMap<String, String>();
		uploadManager.put(data, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				if (info.isOK() == true) {
					// The key reported by the upload, not a URL, is what postCreateTeam stores as
					// team_logo.
					postCreateTeam(key);
				} else {
					loadwindows.dismiss();
					ShowError("1", "上传图片失败");
				}
			}

		}, new UploadOptions(params, null, false, null, null));
	}

	private void postCreateTeam(String imagefile) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", "team_create");
		map.put("user_guid", getUserGUID());
		map.put("team_name", teamName);
		map.put("team_logo", imagefile);
		map.put("team_sport_name", teamSporte);
		map.put("team_city", teamCity);
		map.put("team_intro", teamInter);
		// A checked switch sends "0" for team_is_need2check and an unchecked one sends "1".
		String agree = "0";
		if (checkSwitchButton_publishteam_agree.isChecked()) {
			agree = "0";
		} else {
			agree = "1";
		}
		map.put("team_is_need2check", agree);
		String timestamp = TimeInfo.getTimeString();
		map.put("timestamp", timestamp);
		String timestamptoken = MessageTokenEncode.getTimeStampToken(timestamp);
		map.put("token",
				MessageTokenEncode.getUserGuidToken(timestamptoken,
						getUserGUID()));
		mUtilVolley.onRequestPost(map, activity, URLString.URL_TEAM,
				postCreateTeamResponseListener, postCreateTeamErrorListener);
	}

	Response.Listener<JSONObject> postCreateTeamResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// team_id from the first data element is the only field read from the reply.
					JSONObject jojo = (JSONObject) rh.getDataJsonArray().get(0);
					String teamId = jojo.getString("team_id");
					loadwindows.dismiss();
					SuccessTipToast successTipToast = new SuccessTipToast(
							activity, "成功");
					successTipToast.show();
					// One intent serves twice: with the update action it is broadcast locally,
					// then its explicit class opens TeamDetailActivity with the same team_id
					// extra.
					Intent intent = new Intent(activity,
							TeamDetailActivity.class);
					intent.putExtra("team_id", teamId);
					intent.setAction("com.action.hzzq.UPDATE_TEAM_LIST");
					mLocalBroadcastManager.sendBroadcast(intent);
					startActivity(intent);
					// finish removes this form, so going back from the detail screen does not
					// return here.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					loadwindows.dismiss();
					ShowError("", e.getMessage());
				}
			} else {
				loadwindows.dismiss();
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

		}
	};

	Response.ErrorListener postCreateTeamErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadwindows.dismiss();
			ShowError("", error.getMessage());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			keyboardForces();
			this.finish();
		} else {
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}

	private void gotoSelectCity() {
		Intent intent = new Intent(activity, GpsLocationActivity.class);
		intent.putExtra("LocationgString", textView_pub_team_item02.getText()
				.toString());
		intent.putExtra("isSelectGps", true);
		startActivityForResult(intent, GET_LOCATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: any returned data replaces the city text, and null data leaves it
		// as it was.
		switch (requestCode) {
		case GET_LOCATION:
			if (data != null) {
				textView_pub_team_item02.setText(data
						.getStringExtra("Location"));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Writes the chosen sport label into the form and closes the popup; no other screen is
	 * started.
	 */
	private void gotoPublishAction(String sportname) {
		textView_pub_team_item01.setText(sportname);
		chooseSporteView.dismiss();
	}

	/**
	 * Resets all six icons to their unselected images, so after a tap only the one highlighted by
	 * onClick remains.
	 */
	private void initSelectSportImage() {
		imageView_selectsport_01
				.setImageResource(R.drawable.launchactivity_icon_sports_basketball);
		imageView_selectsport_02
				.setImageResource(R.drawable.launchactivity_icon_sports_football);
		imageView_selectsport_03
				.setImageResource(R.drawable.launchactivity_icon_sports_running);
		imageView_selectsport_04
				.setImageResource(R.drawable.launchactivity_icon_sports_badminton);
		imageView_selectsport_05
				.setImageResource(R.drawable.launchactivity_icon_sports_fitness);
		imageView_selectsport_06
				.setImageResource(R.drawable.launchactivity_icon_sports_cycling);

	}
}
