/*
 * Collects the fields for a new sports event, checks them, uploads a cover image and then posts
 * the event to the server. Child screens for the intro, address and dates return values through
 * onActivityResult, which stores them in the string fields that validation and the request read.
 * Sending is a chain: cheakPost shows the loading dialog and calls getToken, whose listener calls
 * postImage, whose upload callback calls postCreateActivity, whose listener opens the detail
 * screen. Every failure along the chain dismisses the same loading dialog, so initView must create
 * it before any send. Two status dots turn green when the required basic fields, or the three
 * extra numeric fields, are all filled.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.choiseimage.Util;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.LoadingDialog;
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

import in.srain.cube.image.CubeImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own views; onClick routes them by view id to child screens, the options
 * toggle or the send chain.
 */
public class PublishActionActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Same object as this, kept so the anonymous listeners can pass an Activity to toasts, tools
	 * and intents.
	 */
	private Activity activity;
	private ActionBar actionBar;
	// 打包选项 查询更多 遮盖背景
	private LinearLayout linearLayout_launchactivity_poptions;
	// 打包更多 选项
	private ImageView imageView_launchactivity_packupoptions,
			imageView_launchactivity_moreoptions, imageView_publishaction_selectimage,
			imageView_publishaction_basis_confirm, imageView_publishaction_more_options_comfirm, imageView_launchactivity_icon_gps;
	// 基础选项未完善的时候
	private LinearLayout linearLayout_publishaction_basis_options,
			linearLayout_publishaction_more_options,linearLayout_publishaction_id_other, linearLayout_publishaction_date;
	private RelativeLayout relativeLayout_publishaction_time;
	// 选择活动背景图

	private CubeImageView imageView_publishaction_background;
	/**
	 * Show the chosen dates: start alone or a start ~ end range, plus a deadline label and value
	 * that are hidden when no deadline is set.
	 */
	private TextView textView_publishaction_from, textView_publishaction_endtitle, textView_publishaction_end;
	// 图片选择切换控件 选择开关 更多选项开关
	private CheckSwitchButton checkSwitchButton_publishaction_team,
			checkSwitchButton_publishaction_agree, checkSwitchButton_publishaction_id,
			checkSwitchButton_publishaction_id_image, checkSwitchButton_publishaction_insurance_image,
			checkSwitchButton_publishaction_student_image, checkSwitchButton_publishaction_other_image;
	// 图片选择
	private int[] resImage = { R.drawable.launchactivity_backgroundframe04,
			R.drawable.launchactivity_backgroundframe03 };

	private Button button_launchactivity_send;
	// 内部控件 文本控件
	private EditText editText_publishaction_title_hint05,
			editText_publishaction_time, editText_publishaction_introduce,
			editText_publishaction_name, editText_publishaction_teammunber_max, editText_publishaction_age_max,
			editText_publishaction_age_min, editText_publishaction_teammunber,
			editText_publishaction_address;

	/**
	 * True while the extra options panel is open; openMoreOptions flips it together with the panel
	 * visibility.
	 */
	private boolean moreOptions = false;
	private SelectActionSporterActivity selectAction;

	/**
	 * Values returned by child screens or read at send time. The three times start as empty
	 * strings and hold the yyyy-MM-dd HH:mm form that cheakPost parses. City, address and intro
	 * stay null until their screens return, and TextUtils.isEmpty treats that null as empty.
	 */
	private String activityCity, activityAddress, startTime = "",
			endTime = "", closeTime = "", activity_intro, activityJoinNumMax,
			activityJoinAgeMax, activityJoinAgeMin, sportName, pk_team_id;

	/**
	 * Index into resImage of the default background, fixed once in initView; postImage uploads
	 * this same drawable when no image was picked, so the preview and the upload match.
	 */
	int resId;
	/**
	 * Compared with the result code a child screen finishes with, not the request code, so each
	 * child must return the matching constant for its branch in onActivityResult to run.
	 */
	private static final int RETRUE_SELECT_INTRO = 5, RETRUE_SELECT_ADDRESS = 8, RETRUE_SELECT_TIME = 9
			, RETRUE_IMAGE_LIST = 109;

	/**
	 * Built once in onCreate with the upload settings and reused for every send.
	 */
	private UploadManager uploadManager;

	/**
	 * Used after a successful create to tell in-process receivers that the event list changed.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish);
		activity = this;
		selectAction = new SelectActionSporterActivity();

		// sportName is sent as sport_name; a non-empty pk_team_id turns the event into a challenge
		// against that team, sent as is_pk 1.
		Intent intent = getIntent();
		if (intent != null) {
			sportName = intent.getStringExtra("sportName");
			pk_team_id = intent.getStringExtra("pk_team_id");
		}

		// actionBar 设置左上角
		actionBar = getActionBar();
		// Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Qiniu upload settings: 256 KiB (262144 byte) chunks, payloads above 512 KiB (524288
		// bytes) take the chunked path, 10 second connect and 60 second response timeouts.
		Configuration config = new Configuration.Builder().zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu"))).chunkSize(
				256 * 1024).putThreshhold(512 * 1024).connectTimeout(10)
				.responseTimeout(60).build();

		uploadManager = new UploadManager(config);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

		// Runs last because it needs activity set and wires listeners that use the fields assigned
		// above.
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	// actionBar 左上角按钮 相应事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		// The up arrow runs keyboardForces, closes the screen and returns true to consume the
		// click; any other item falls through to the base class.
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			b = true;
		} else {
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}

	/**
	 * Looks up every view and sets the starting state: basic panel open, extra panel closed, all
	 * requirement switches on, other-proof panel hidden. It then picks a random default background
	 * and registers the listeners.
	 */
	private void initView() {
		// 打包选项
		linearLayout_launchactivity_poptions = (LinearLayout) findViewById(R.id.linearLayout_launchactivity_poptions);
		imageView_launchactivity_packupoptions = (ImageView) findViewById(R.id.imageView_launchactivity_packupoptions);
		imageView_launchactivity_moreoptions = (ImageView) findViewById(R.id.imageView_launchactivity_moreoptions);
		// 基础选项
		linearLayout_publishaction_basis_options = (LinearLayout) findViewById(R.id.linearLayout_publishaction_basis_options);
		// 更多选项
		linearLayout_publishaction_more_options = (LinearLayout) findViewById(R.id.linearLayout_publishaction_more_options);
		// This starting state matches openMoreOptions with moreOptions false, so the first toggle
		// opens the extra panel.
		linearLayout_publishaction_basis_options.setVisibility(View.VISIBLE);
		linearLayout_publishaction_more_options.setVisibility(View.GONE);
		imageView_launchactivity_packupoptions.setVisibility(View.INVISIBLE);
		imageView_launchactivity_moreoptions.setVisibility(View.VISIBLE);
		// 活动背景图片
		imageView_publishaction_background = (CubeImageView) findViewById(R.id.imageView_publishaction_background);
		// 图片选择 打钩图标
		imageView_publishaction_selectimage = (ImageView) findViewById(R.id.imageView_publishaction_selectimage);
		// 基础信息完成提示
		imageView_publishaction_basis_confirm = (ImageView) findViewById(R.id.imageView_publishaction_basis_confirm);
		// 更多信息完成提示
		imageView_publishaction_more_options_comfirm = (ImageView) findViewById(R.id.imageView_publishaction_more_options_comfirm);
		// 开关按钮
		checkSwitchButton_publishaction_team = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_team);
		// 确认参加赛事开关
		checkSwitchButton_publishaction_agree = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_agree);
		// 需要提供身份信息开关
		checkSwitchButton_publishaction_id = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id);

		checkSwitchButton_publishaction_id_image = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_id_image);
		checkSwitchButton_publishaction_insurance_image = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_insurance_image);
		checkSwitchButton_publishaction_student_image = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_student_image);
		checkSwitchButton_publishaction_other_image = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_publishaction_other_image);

		// All requirement switches start on, which postCreateActivity sends as 0. Since the id
		// switch starts on, the other-proof panel is hidden below to match what its listener would
		// do.
		checkSwitchButton_publishaction_id.setChecked(true);
		checkSwitchButton_publishaction_id_image.setChecked(true);
		checkSwitchButton_publishaction_insurance_image.setChecked(true);
		checkSwitchButton_publishaction_student_image.setChecked(true);
		checkSwitchButton_publishaction_other_image.setChecked(true);
		checkSwitchButton_publishaction_agree.setChecked(true);

		editText_publishaction_introduce = (EditText) findViewById(R.id.editText_publishaction_introduce);
		editText_publishaction_time = (EditText) findViewById(R.id.editText_publishaction_time);
		editText_publishaction_teammunber_max = (EditText) findViewById(R.id.editText_publishaction_teammunber_max);
		editText_publishaction_age_max = (EditText) findViewById(R.id.editText_publishaction_age_max);
		editText_publishaction_age_min = (EditText) findViewById(R.id.editText_publishaction_age_min);
		relativeLayout_publishaction_time = (RelativeLayout) findViewById(R.id.relativeLayout_publishaction_time);
		editText_publishaction_name = (EditText) findViewById(R.id.editText_publishaction_name);
		editText_publishaction_title_hint05 = (EditText) findViewById(R.id.editText_publishaction_title_hint05);
		editText_publishaction_teammunber = (EditText) findViewById(R.id.editText_publishaction_teammunber);
		linearLayout_publishaction_id_other = (LinearLayout) findViewById(R.id.linearLayout_publishaction_id_other);
		linearLayout_publishaction_id_other.setVisibility(View.GONE);
		linearLayout_publishaction_date = (LinearLayout) findViewById(R.id.linearLayout_publishaction_date);
		textView_publishaction_from = (TextView) findViewById(R.id.textView_publishaction_from);
		textView_publishaction_endtitle = (TextView) findViewById(R.id.textView_publishaction_endtitle);
		textView_publishaction_end = (TextView) findViewById(R.id.textView_publishaction_end);
		button_launchactivity_send = (Button) findViewById(R.id.button_launchactivity_send);
		editText_publishaction_address = (EditText) findViewById(R.id.editText_publishaction_address);
		imageView_launchactivity_icon_gps = (ImageView) findViewById(R.id.imageView_launchactivity_icon_gps);
		// Math.random returns a value in [0, 1), so this yields 0 or 1, a valid index into the
		// two-element resImage; for example 0.73 * 2 = 1.46 truncates to 1.
		resId = (int) (Math.random() * 2);
		imageView_publishaction_background.setImageResource(resImage[resId]);

		// All clicks go to onClick; clicking the intro, address or time field opens a child
		// screen.
		editText_publishaction_introduce.setOnClickListener(this);
		imageView_launchactivity_icon_gps.setOnClickListener(this);
		editText_publishaction_address.setOnClickListener(this);
		editText_publishaction_time.setOnClickListener(this);
		linearLayout_launchactivity_poptions.setOnClickListener(this);
		imageView_publishaction_selectimage.setOnClickListener(this);
		relativeLayout_publishaction_time.setOnClickListener(this);
		button_launchactivity_send.setOnClickListener(this);
		linearLayout_publishaction_date.setOnClickListener(this);

		// The listeners are added after the switches were set checked above, so those setChecked
		// calls do not trigger the resizing in the id switch listener.
		initWitchButtonChangeListen();

		initOnChageListen();

		initLoadingView();
	}

	// 加载菊花的控件
	private LoadingDialog loadwindows;

	/**
	 * The dialog wraps the inflated waiting layout; cheakPost shows it and every end of the send
	 * chain dismisses it.
	 */
	private void initLoadingView() {
		View loadprogressbar = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingDialog(loadprogressbar, activity);
	}

	// 监听输入
	private void initOnChageListen() {
		editText_publishaction_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the live field, not activityName, because activityName is only set in
				// cheakPost.
				if (TextUtils.isEmpty(editText_publishaction_name.getText())
						|| TextUtils.isEmpty(activityAddress)
						|| TextUtils.isEmpty(activityCity)
						|| TextUtils.isEmpty(startTime)) {
					imageView_publishaction_basis_confirm
							.setImageResource(R.drawable.launchactivity_dot_grey);
				} else {
					imageView_publishaction_basis_confirm
							.setImageResource(R.drawable.launchactivity_dot_green);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editText_publishaction_teammunber_max
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String teammunber_max = editText_publishaction_teammunber_max
								.getText().toString();
						String age_max = editText_publishaction_age_max
								.getText().toString();
						String age_min = editText_publishaction_age_min
								.getText().toString();
						if (TextUtils.isEmpty(teammunber_max)
								|| TextUtils.isEmpty(age_max)
								|| TextUtils.isEmpty(age_min)) {
							imageView_publishaction_more_options_comfirm
									.setImageResource(R.drawable.launchactivity_dot_grey);
						} else {
							imageView_publishaction_more_options_comfirm
									.setImageResource(R.drawable.launchactivity_dot_green);

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		// Same check as the team-size watcher, so an edit to any one of the three fields
		// re-evaluates all three.
		editText_publishaction_age_max.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String teammunber_max = editText_publishaction_teammunber_max
						.getText().toString();
				String age_max = editText_publishaction_age_max.getText()
						.toString();
				String age_min = editText_publishaction_age_min.getText()
						.toString();
				if (TextUtils.isEmpty(teammunber_max)
						|| TextUtils.isEmpty(age_max)
						|| TextUtils.isEmpty(age_min)) {
					imageView_publishaction_more_options_comfirm
							.setImageResource(R.drawable.launchactivity_dot_grey);
				} else {
					imageView_publishaction_more_options_comfirm
							.setImageResource(R.drawable.launchactivity_dot_green);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editText_publishaction_age_min.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String teammunber_max = editText_publishaction_teammunber_max
						.getText().toString();
				String age_max = editText_publishaction_age_max.getText()
						.toString();
				String age_min = editText_publishaction_age_min.getText()
						.toString();
				if (TextUtils.isEmpty(teammunber_max)
						|| TextUtils.isEmpty(age_max)
						|| TextUtils.isEmpty(age_min)) {
					imageView_publishaction_more_options_comfirm
							.setImageResource(R.drawable.launchactivity_dot_grey);
				} else {
					imageView_publishaction_more_options_comfirm
							.setImageResource(R.drawable.launchactivity_dot_green);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 第一步获取token
	private void getToken() {

		// First step: asks the server for a Qiniu upload token. The request is signed by deriving
		// a token from a fresh timestamp and then combining it with the user GUID;
		// postCreateActivity signs its request the same way.
		HashMap<String, String> dataMap = new HashMap<String, String>();

		dataMap.put("actioncode", "img_get_upload_token_qiniu");
		dataMap.put("user_guid", getUserGUID());

		// 时间戳
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);

		// 令牌
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String userTokenCode = MessageTokenEncode.getUserGuidToken(
				tokenString, getUserGUID());
		dataMap.put("token", userTokenCode);

		// Success goes to getTokenResponseListerner, which continues with postImage; a network
		// error dismisses the dialog.
		mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_UPLOAD,
				getTokenResponseListerner, getTokenErrorListener);

	}

	// 第一步获取token的监听错误
	Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the loading dialog that cheakPost showed, then reports Volley's message with
			// an empty error code.
			loadwindows.dismiss();
			ShowError("", error.getMessage());
		}
	};
	// 第一步获取token的监听相应
	Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// On success the token is read from the first element of the data array under
			// uploadToken; a server-side failure dismisses the dialog and shows the server's code
			// and message.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONArray jsonArray = rh.getDataJsonArray();
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					String tokenString = jsonObject.getString("uploadToken");
					postImage(tokenString);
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

	// 第二步上传图片
	private void postImage(String tokenString) {
		Tool tool = new Tool(activity);
		// The object key is activity/ plus a time-based name plus _android; the upload callback
		// receives this key and passes it on as activity_img_url.
		String key = "activity/" + tool.getFileNameTime12() + "_android";
		byte[] data;
		// With no picked image, uploads the built-in drawable that is shown as the preview
		// (resImage[resId]); otherwise only the first picked file is sent, passed through
		// tool.ratio with 800 by 800 bounds.
		if (listfile.size() == 0) {
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res,
					resImage[resId]);
			data = tool.bitmap2Bytes(bmp);

		} else {
			data = tool.ratio(listfile.get(0), 800, 800);
		}
		// Empty custom parameters for UploadOptions.
		HashMap<String, String> map = new HashMap<String, String>();
		uploadManager.put(data, key, tokenString, new UpCompletionHandler() {

			@Override
			public void complete(String arg0, ResponseInfo arg1,
					JSONObject arg2) {
				// complete receives the stored key as its first argument. On success that key
				// becomes the event's image reference in postCreateActivity; on failure the chain
				// stops with code 1.
				if (arg1.isOK()) {
					postCreateActivity(arg0);
				} else {
					loadwindows.dismiss();
					ShowError("1", "上传图片失败");
				}
			}
		}, new UploadOptions(map, null, false, null, null));
	}

	// 第三步 创建对应的活动
	Response.Listener<JSONObject> postCreateActivityResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// On success the first data element must carry activity_id. The same intent is first
			// broadcast under the UPDATE_ACTION_LIST action for in-process listeners, then used
			// through its explicit class to open ActionDetailsActivity for the new event before
			// this screen closes.
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONArray data = rh.getDataJsonArray();
					JSONObject jsonObject = (JSONObject) data.get(0);

					loadwindows.dismiss();
					SuccessTipToast successTipToast = new SuccessTipToast(activity, "成功");
					successTipToast.show();
					String activity_id = jsonObject.getString("activity_id");
					Intent actionIntent = new Intent(
							PublishActionActivity.this,
							ActionDetailsActivity.class);
					actionIntent.putExtra("activity_id", activity_id);
					actionIntent
							.setAction("com.action.hzzq.UPDATE_ACTION_LIST");
					mLocalBroadcastManager.sendBroadcast(actionIntent);
					startActivity(actionIntent);
					finish();
					selectAction.finish();
				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else {
				loadwindows.dismiss();
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Snapshot of the name field, taken in cheakPost and read by postCreateActivity.
	 */
	private String activityName;

	// 检查创建参数
	private void cheakPost() {
		// Checks in order and stops at the first failure with a toast. Name, city, address and
		// start time are required; end must not be before start; a deadline must not be after
		// start; ages must be both filled or both empty, with max not below min. The snapshots are
		// taken first so postCreateActivity sends exactly what was checked.
		activityName = editText_publishaction_name.getText().toString();
		activityJoinNumMax = editText_publishaction_teammunber_max.getText()
				.toString();
		activityJoinAgeMax = editText_publishaction_age_max.getText()
				.toString();
		activityJoinAgeMin = editText_publishaction_age_min.getText()
				.toString();
		if (TextUtils.isEmpty(activityName)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请填写活动名称");
			errorTipToast.show();
		} else if (TextUtils.isEmpty(activityCity)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请选择城市");
			errorTipToast.show();
		} else if (TextUtils.isEmpty(activityAddress)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请选择地点");
			errorTipToast.show();
		} else if (TextUtils.isEmpty(startTime)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请选择活动开始时间");
			errorTipToast.show();
		} else {

			// Times use yyyy-MM-dd HH:mm, the form the date screen returns. If either string fails
			// to parse, this check is skipped and validation goes on.
			if (!TextUtils.isEmpty(endTime)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date d1 = sdf.parse(startTime);
					Date d2 = sdf.parse(endTime);
					if (d1.getTime() > d2.getTime()) {
						ErrorTipToast errorTipToast = new ErrorTipToast(activity, "开始时间不可大于结束时间");
						errorTipToast.show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(closeTime)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date d1 = sdf.parse(startTime);
					Date d2 = sdf.parse(closeTime);
					// Rejects a deadline later than the start. For example, a start at 09:00 and a
					// deadline at 10:00 on the same day give d1 < d2, so sending stops; equal
					// times pass.
					if (d1.getTime() < d2.getTime()) {
						ErrorTipToast errorTipToast = new ErrorTipToast(activity, "截止时间不可大于开始时间");
						errorTipToast.show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Exactly one age bound filled counts as incomplete; both empty is allowed and sends
			// empty min_age and max_age.
			if ((!TextUtils.isEmpty(activityJoinAgeMax) && TextUtils
					.isEmpty(activityJoinAgeMin))
					|| (TextUtils.isEmpty(activityJoinAgeMax) && !TextUtils
							.isEmpty(activityJoinAgeMin))) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, "年龄要求信息填写不完整");
				errorTipToast.show();
			} else if (!TextUtils.isEmpty(activityJoinAgeMax)
					&& !TextUtils.isEmpty(activityJoinAgeMin)
					&& Integer.parseInt(activityJoinAgeMax) < Integer
							.parseInt(activityJoinAgeMin)) {
				ErrorTipToast errorTipToast = new ErrorTipToast(activity, "年龄要求区间有误");
				errorTipToast.show();
			} else {
				// The dialog is shown before the first request so every listener further down the
				// chain has a dialog to dismiss.
				loadwindows.showAtLocation(button_launchactivity_send,
						Gravity.CENTER, 0, 0);// 显示
				getToken();
			}
		}
	}

	// 第三部调用创建活动
	void postCreateActivity(String imageFile) {
		// Third step: builds the create request from the snapshots and the key of the uploaded
		// image. An unset end or deadline goes as an empty string, and an intro that was never
		// chosen stays null.
		String urlString = URLString.URL_HOMEPAGEAD;

		HashMap<String, String> dataMap = new HashMap<String, String>();

		dataMap.put("actioncode", "activity_new");
		dataMap.put("user_guid", getUserGUID());
		dataMap.put("activity_name", activityName);
		String teamOrSingle = "";
		// Team switch on sends match_type 1, off sends 2.
		if (checkSwitchButton_publishaction_team.isChecked()) {
			teamOrSingle = "1";
		} else {
			teamOrSingle = "2";
		}
		dataMap.put("match_type", teamOrSingle);
		dataMap.put("activity_img_url", imageFile);
		dataMap.put("sport_name", sportName);
		dataMap.put("activity_start_time", startTime);
		dataMap.put("activity_deadline", closeTime);
		dataMap.put("activity_end_time", endTime);
		dataMap.put("activity_city", activityCity);
		dataMap.put("activity_address", activityAddress);
		dataMap.put("activity_intro", activity_intro);
		// An empty or missing pk_team_id makes a normal event with an empty target id.
		if (TextUtils.isEmpty(pk_team_id)) {
			dataMap.put("is_pk", "0");
			dataMap.put("pk_target_team_id", "");
		} else {
			dataMap.put("is_pk", "1");
			dataMap.put("pk_target_team_id", pk_team_id);
		}
		String needtoverify = "";
		// Every requirement switch maps checked to 0 and unchecked to 1, the reverse of the team
		// switch; with the defaults from initView all six send 0.
		if (checkSwitchButton_publishaction_agree.isChecked()) {
			needtoverify = "0";
		} else {
			needtoverify = "1";
		}
		dataMap.put("need_to_verify", needtoverify);
		String needproof = "";
		if (checkSwitchButton_publishaction_id.isChecked()) {
			needproof = "0";
		} else {
			needproof = "1";
		}
		dataMap.put("activity_need_proof", needproof);
		String ids = "";
		if (checkSwitchButton_publishaction_id_image.isChecked()) {
			ids = "0";
		} else {
			ids = "1";
		}
		dataMap.put("need_idcard", ids);
		String insurance = "";
		if (checkSwitchButton_publishaction_insurance_image.isChecked()) {
			insurance = "0";
		} else {
			insurance = "1";
		}
		dataMap.put("need_insurance", insurance);
		String studentid = "";
		if (checkSwitchButton_publishaction_student_image.isChecked()) {
			studentid = "0";
		} else {
			studentid = "1";
		}
		dataMap.put("need_studentid", studentid);
		String other = "";
		if (checkSwitchButton_publishaction_other_image.isChecked()) {
			other = "0";
		} else {
			other = "1";
		}
		dataMap.put("need_other", other);
		dataMap.put("activity_max_num", activityJoinNumMax);
		dataMap.put("min_age", activityJoinAgeMin);
		dataMap.put("max_age", activityJoinAgeMax);
		// 时间戳
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		// 令牌
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String userTokenCode = MessageTokenEncode.getUserGuidToken(
				tokenString, getUserGUID());
		dataMap.put("token", userTokenCode);

		mUtilVolley.onRequestPost(dataMap, activity, urlString,
				postCreateActivityResponseListener,
				postCreateActivityErrorListener);
	}

	/**
	 * Network failure of the create request: closes the dialog and reports Volley's message with
	 * an empty code.
	 */
	Response.ErrorListener postCreateActivityErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadwindows.dismiss();
			ShowError("", error.getMessage());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code the child finished with; requestCode is not checked, and
		// super runs last for every result.
		if (resultCode == RETRUE_IMAGE_LIST) {

			if (data != null) {
				Bundle bundle = data.getExtras();
				// Replaces any earlier pick with the returned files list and previews the first
				// one; getImage returns null when the file is missing.
				listfile.clear();
				listfile.addAll(bundle.getStringArrayList("files"));
				imageView_publishaction_background
						.setImageBitmap(getImage(listfile.get(0)));
			}
		} else if (resultCode == RETRUE_SELECT_INTRO) {
			// The intro is shown as white hint text rather than as field text, so the field stays
			// empty and the value lives only in activity_intro.
			activity_intro = data.getStringExtra("intro");
			editText_publishaction_introduce.setHintTextColor(getResources()
					.getColor(R.color.white));
			editText_publishaction_introduce.setHint(activity_intro);
		} else if (resultCode == RETRUE_SELECT_ADDRESS) {
			// City and address are likewise shown as a white hint, joined by a space.
			activityCity = data.getStringExtra("city");
			activityAddress = data.getStringExtra("address");

			editText_publishaction_address.setHintTextColor(getResources()
					.getColor(R.color.white));
			editText_publishaction_address
					.setHint(activityCity + " " + activityAddress);

			// The name watcher only fires on name edits, so the basic dot is re-checked here and
			// again after a time result.
			if (TextUtils.isEmpty(editText_publishaction_name.getText())
					|| TextUtils.isEmpty(activityAddress)
					|| TextUtils.isEmpty(activityCity)
					|| TextUtils.isEmpty(startTime)) {
				imageView_publishaction_basis_confirm
						.setImageResource(R.drawable.launchactivity_dot_grey);
			} else {
				imageView_publishaction_basis_confirm
						.setImageResource(R.drawable.launchactivity_dot_green);

			}

		} else if (resultCode == RETRUE_SELECT_TIME) {
			// The date screen returns 空 for an unset end or deadline. Each branch stores the full
			// yyyy-MM-dd HH:mm values for sending, stores 空 as an empty string, and shortens the
			// copies used for display.
			String start = data.getStringExtra("start");
			String closing = data.getStringExtra("closing");
			String end = data.getStringExtra("end");
			editText_publishaction_time.setVisibility(View.INVISIBLE);
			linearLayout_publishaction_date.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params;
			Tool tool = new Tool(activity);
			// End set, no deadline: shows start ~ end, hides the deadline row and keeps the panel
			// at 208dp.
			if (closing.equals("空") && !end.equals("空")) {
				startTime = start;
				endTime = end;
				closeTime = "";
				// Dropping the first five characters removes the yyyy- prefix, and dashes become
				// slashes, so yyyy-MM-dd HH:mm is displayed as MM/dd HH:mm.
				start = start.subSequence(5, start.length()).toString()
						.replace("-", "/");
				end = end.subSequence(5, end.length()).toString()
						.replace("-", "/");
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						tool.dip2px(208));
				linearLayout_publishaction_basis_options.setLayoutParams(params);
				textView_publishaction_from.setText(start + " ~ " + end);
				textView_publishaction_endtitle.setVisibility(View.GONE);
				textView_publishaction_end.setVisibility(View.GONE);
				textView_publishaction_end.setText(closing);
			} else if (end.equals("空") && !closing.equals("空")) {
				startTime = start;
				endTime = "";
				closeTime = closing;
				start = start.subSequence(5, start.length()).toString()
						.replace("-", "/");
				closing = closing.subSequence(5, closing.length()).toString()
						.replace("-", "/");
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						tool.dip2px(258));
				linearLayout_publishaction_basis_options.setLayoutParams(params);
				textView_publishaction_from.setText(start);
				textView_publishaction_endtitle.setVisibility(View.VISIBLE);
				textView_publishaction_end.setVisibility(View.VISIBLE);
				textView_publishaction_end.setText(closing);
			} else if (closing.equals("空") && end.equals("空")) {
				startTime = start;
				endTime = "";
				closeTime = "";
				start = start.subSequence(5, start.length()).toString()
						.replace("-", "/");
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						tool.dip2px(208));
				linearLayout_publishaction_basis_options.setLayoutParams(params);
				textView_publishaction_from.setText(start);
				textView_publishaction_endtitle.setVisibility(View.GONE);
				textView_publishaction_end.setVisibility(View.GONE);
				textView_publishaction_end.setText(closing);
			} else {
				// Both set: start ~ end plus the deadline row, panel at 258dp.
				startTime = start;
				endTime = end;
				closeTime = closing;
				start = start.subSequence(5, start.length()).toString()
						.replace("-", "/");
				end = end.subSequence(5, end.length()).toString()
						.replace("-", "/");
				closing = closing.subSequence(5, closing.length()).toString()
						.replace("-", "/");
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						tool.dip2px(258));
				linearLayout_publishaction_basis_options.setLayoutParams(params);
				textView_publishaction_from.setText(start + " ~ " + end);
				textView_publishaction_endtitle.setVisibility(View.VISIBLE);
				textView_publishaction_end.setVisibility(View.VISIBLE);
				textView_publishaction_end.setText(closing);
			}

			if (TextUtils.isEmpty(editText_publishaction_name.getText())
					|| TextUtils.isEmpty(activityAddress)
					|| TextUtils.isEmpty(activityCity)
					|| TextUtils.isEmpty(startTime)) {
				imageView_publishaction_basis_confirm
						.setImageResource(R.drawable.launchactivity_dot_grey);
			} else {
				imageView_publishaction_basis_confirm
						.setImageResource(R.drawable.launchactivity_dot_green);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Paths returned by the image picker. Only index 0 is previewed and uploaded, and an empty
	 * list means the built-in background is uploaded.
	 */
	private ArrayList<String> listfile = new ArrayList<String>();

	// 开关按钮 监听
	private void initWitchButtonChangeListen() {
		// The team switch swaps the hints of two fields between two string resources. The id
		// switch shows or hides the other-proof panel and resizes the extra options panel. The
		// remaining listeners are empty because those switches are only read at send time.
		checkSwitchButton_publishaction_team
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							editText_publishaction_title_hint05
									.setHint(R.string.activity_publicaction_title_hint05);
							editText_publishaction_teammunber
									.setHint(R.string.activity_publicaction_title_hint14);
						} else {
							editText_publishaction_title_hint05
									.setHint(R.string.activity_publicaction_title_hint13);
							editText_publishaction_teammunber
									.setHint(R.string.activity_publicaction_title_hint15);
						}
					}
				});

		checkSwitchButton_publishaction_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		checkSwitchButton_publishaction_id
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked hides the other-proof panel and sets 258dp; unchecked shows it
						// and sets 450dp so the panel fits the extra rows.
						if (isChecked) {
							linearLayout_publishaction_id_other
									.setVisibility(View.GONE);
							Tool tool = new Tool(activity);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									tool.dip2px(258));
							linearLayout_publishaction_more_options.setLayoutParams(params);
						} else {
							linearLayout_publishaction_id_other
									.setVisibility(View.VISIBLE);
							Tool tool = new Tool(activity);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									tool.dip2px(450));
							linearLayout_publishaction_more_options.setLayoutParams(params);
						}

					}
				});

		checkSwitchButton_publishaction_id_image
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		checkSwitchButton_publishaction_insurance_image
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
		checkSwitchButton_publishaction_student_image
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
		checkSwitchButton_publishaction_other_image
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		// The address field and the GPS icon both open the address screen, and three different
		// views open the date screen.
		switch (v.getId()) {
		case R.id.imageView_publishaction_selectimage:
			openImgFileListActivity();
			break;
		case R.id.editText_publishaction_address:
			gotoPublishActionSelectAddressActivity();
			break;
		case R.id.imageView_launchactivity_icon_gps:
			gotoPublishActionSelectAddressActivity();
			break;			
		case R.id.editText_publishaction_introduce:
			gotoPublishActionIntroActivity();
			break;
		case R.id.relativeLayout_publishaction_time:
			gotoPublishActionSelectDateActivity();
			break;
		case R.id.editText_publishaction_time:
			gotoPublishActionSelectDateActivity();
			break;
		case R.id.linearLayout_publishaction_date:
			gotoPublishActionSelectDateActivity();
			break;
		case R.id.linearLayout_launchactivity_poptions:
			openMoreOptions();
			break;
		case R.id.button_launchactivity_send:
			cheakPost();
			break;

		default:
			break;
		}
	}

	// 跳出活动介绍
	private void gotoPublishActionIntroActivity() {
		// Passes the current intro, null before one is chosen, and sends is_team_modify as false.
		Intent intent = new Intent(activity, PublishActionIntroActivity.class);
		intent.putExtra("intro", activity_intro);
		intent.putExtra("is_team_modify", false);
		startActivityForResult(intent, RETRUE_SELECT_INTRO);
	}

	// 跳出地址列表
	private void gotoPublishActionSelectAddressActivity() {
		Intent intent = new Intent(activity,
				PublishActionSelectAddressActivity.class);
		// Passes the current city and address; the result is handled by the RETRUE_SELECT_ADDRESS
		// branch when the screen finishes with that code.
		intent.putExtra("city", activityCity);
		intent.putExtra("address", activityAddress);
		startActivityForResult(intent, RETRUE_SELECT_ADDRESS);
	}

	// 打开时间选择 activity
	private void gotoPublishActionSelectDateActivity() {
		Intent intent = new Intent(activity,
				PublishActionSelectDateActivity.class);
		// Sends the stored full times, empty when unset. The request code is 0, which works
		// because onActivityResult branches on the result code.
		intent.putExtra("start", startTime);
		intent.putExtra("end", endTime);
		intent.putExtra("closing", closeTime);
		startActivityForResult(intent, 0);
	}

	// 打开图片选择
	private void openImgFileListActivity() {
		// Asks for a single image, with the camera allowed and cropping to 400 by 400 output; the
		// result is handled by the RETRUE_IMAGE_LIST branch.
		Intent intent = new Intent(activity, ImgFileListActivity.class);
		intent.putExtra("choiseMore", false);
		intent.putExtra("hasCamera", true);
		intent.putExtra("cropPicture", true);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns null when the file does not exist, or prints the stack trace and returns null if
	 * loading throws; otherwise asks Util for a bitmap of the file with 800 by 800 arguments.
	 */
	public Bitmap getImage(String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				Util util = new Util(activity);
				return util.getPathBitmap(Uri.fromFile(f), 800, 800);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Toggles the extra panel. The basic panel stays visible in both states, and the two arrow
	 * icons swap so only one shows at a time.
	 */
	private void openMoreOptions() {
		if (moreOptions) {
			moreOptions = false;
			linearLayout_publishaction_basis_options.setVisibility(View.VISIBLE);
			linearLayout_publishaction_more_options.setVisibility(View.GONE);
			imageView_launchactivity_packupoptions
					.setVisibility(View.INVISIBLE);
			imageView_launchactivity_moreoptions.setVisibility(View.VISIBLE);

		} else {
			moreOptions = true;
			linearLayout_publishaction_basis_options.setVisibility(View.VISIBLE);
			linearLayout_publishaction_more_options.setVisibility(View.VISIBLE);
			imageView_launchactivity_packupoptions.setVisibility(View.VISIBLE);
			imageView_launchactivity_moreoptions.setVisibility(View.INVISIBLE);
		}
	}

}
