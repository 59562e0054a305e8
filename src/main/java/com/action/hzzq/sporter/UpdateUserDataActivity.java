/*
 * Lets the user edit their profile (avatar, nickname, city, gender, birth date, height and
 * weight), starting from values passed in the launching Intent, and sends each confirmed change to
 * the server straight away. Each field is edited through a pop-up picker or a child screen started
 * for result, and every path ends in upData. upData reads the current text of the on-screen
 * TextViews plus the height and weight fields and posts them all in one request. The avatar takes
 * a separate chain: getToken fetches an upload token, then postImage uploads the image and
 * receives the new image URL. The is_modify flag is set when either chain succeeds, and it decides
 * whether leaving through the Up button saves the nickname and sends an update broadcast.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.MyPopupWindows;
import com.action.hzzq.util.CustomNumberPicker;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 更新用户资料Activity
public class UpdateUserDataActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 接收上个页面带来的数据值
	 */
	// 所在地区
	private String city = "";
	// 昵称
	private String nickname = "";
	// 出生日期
	private String bron_data = "";
	// 体重
	private String weight = "";
	// 性别
	private String sex = "";
	// 身高
	private String height = "";
	// 头像
	private String logo = "";

	/**
	 * The same object as this, kept as the Context for inflaters, the loading dialog, child
	 * Intents and Volley requests.
	 */
	private Activity activity;
	/**
	 * Both pop-ups are built once during initView and reused for every tap; dismissPopWindow
	 * closes whichever one is showing.
	 */
	private MyPopupWindows chooseGenderView;
	private MyPopupWindows chooseAgeView;

	private LinearLayout linearLayout_updateuserdata_popview_male;
	private LinearLayout linearLayout_updateuserdata_popview_female;
	private LinearLayout linearLayout_updateuserdata_popview_cancel;
	private Button button_updateuserdata_popview_cancel;
	private Button button_updateuserdata_popview_cpnfirm;

	/**
	 * Year, month and day pickers of the birth-date pop-up; the month and year listeners reset the
	 * day picker's maximum so it matches the chosen month.
	 */
	private CustomNumberPicker numberPicker_updateuserdata_popview_year;
	private CustomNumberPicker numberPicker_updateuserdata_popview_month;
	private CustomNumberPicker numberPicke_updateuserdata_popview_day;

	// 头像
	private CircleImageView imageView_update_user_userimage;
	// 昵称
	private TextView textview_updatepersonaldata_nickname;
	// 所在地区
	private TextView textview_updatepersonaldata_mylocation;
	// 性别
	private TextView textview_updatepersonaldata_mygender;
	// 年龄
	private TextView textview_updatepersonaldata_myage;
	// 相册拍照
	private LinearLayout linearLayout_update_user_take;
	// 昵称
	private LinearLayout linearLayout_updatepersonaldata_nickname_background;
	// 所在地区
	private LinearLayout linearLayout_updatepersonaldata_location_background;
	// 性别
	private LinearLayout linearLayout_updatepersonaldata_gender_background;
	// 年龄
	private LinearLayout linearLayout_updatepersonaldata_age_background;
	// 身高体重
	private LinearLayout linearLayout_updatepersonaldata_height_background;

	// 昵称请求码
	private final static int RETRUE_SELECT_NAME = 5000;
	/**
	 * Request code for the location screen, whose result carries the city in the "Location" extra.
	 */
	private final static int GET_LOCATION = 100;
	// 身高体重请求码
	private final static int GET_MY_HEIGHT_WEIGHT = 101;
	// 更新页面
	private final static int UPDATE_VIEW = 0x0001;

	/**
	 * Shown by getToken and upData while a request runs; it is dismissed when each request or
	 * upload succeeds or fails, but not when an upload reply fails to parse.
	 */
	private LoadingDialog loadingGifDialog; // 等待动画对话框

	/**
	 * All request codes differ so onActivityResult can tell the results apart by code alone.
	 */
	private final static int RETRUE_IMAGE_LIST = 109;// 相册和拍照图片选择后的信息

	/**
	 * Built in onCreate from the chunk-size and timeout Configuration; postImage uses it for every
	 * avatar upload.
	 */
	private UploadManager uploadManager;
	private LocalBroadcastManager mLocalBroadcastManager;

	// 上传图片文件列表
	private ArrayList<String> listfile = new ArrayList<String>();

	/**
	 * The upload callback posts UPDATE_VIEW here instead of touching the view itself, so the
	 * avatar refresh runs on the thread that created this Handler, which is the main thread for an
	 * Activity field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_VIEW:
				// Loads getUserHeadUrl() into the round avatar view; postImage sends UPDATE_VIEW
				// right after it passes the new URL to mActivity.setUserHeadUrl.
				ImageLoader.getInstance().displayImage(getUserHeadUrl(),
						imageView_update_user_userimage);
				break;
			default:
				break;
			}
		}
	};

	// 是否已修改
	private boolean is_modify = false;

	/**
	 * The extras are read before initView because initView fills the views and the date pickers
	 * from them; an extra that is absent replaces the "" default with null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_data_new);
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			city = intent.getStringExtra("city");
			nickname = intent.getStringExtra("nickname");
			sex = intent.getStringExtra("sex");
			bron_data = intent.getStringExtra("bron_data");
			weight = intent.getStringExtra("weight");
			height = intent.getStringExtra("height");
			logo = intent.getStringExtra("user_logo");
		}
		// 获得上传图片的manager，准备上传到七牛
		Configuration config = new Configuration.Builder().zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu"))).chunkSize(256 * 1024)
				.putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60)
				.build();
		// Uploads use 256 KB chunks, with 512 KB as the put threshold, a 10 second connect timeout
		// and a 60 second response timeout.
		uploadManager = new UploadManager(config);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// initView runs first because it also builds the two pop-ups; the loading dialog is needed
		// only once a request starts.
		initView();
		buildLoadingView();
	}

	/**
	 * 初始化异步请求动画界面
	 */
	private void buildLoadingView() {
		// 异步请求加载动画界面
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(view, activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// keyboardForces is called on resume, again on Up and again at the start of upData.
		keyboardForces();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog and clears its reference when the screen is destroyed; the upload
		// callback checks it for null before dismissing.
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// On Up, the nickname is passed to mActivity.setUserName and the update broadcast is sent
		// only when a save has succeeded on this screen; otherwise the screen just closes.
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			if(is_modify){
				mActivity.setUserName(textview_updatepersonaldata_nickname.getText().toString());
				sendBroadcast();
			}
			finish();
			handled = true;
		} else {
			// Other menu items go to the base class unchanged.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		imageView_update_user_userimage = (CircleImageView) findViewById(R.id.imageView_update_user_userimage);
		textview_updatepersonaldata_nickname = (TextView) findViewById(R.id.textview_updatepersonaldata_nickname);
		textview_updatepersonaldata_mylocation = (TextView) findViewById(R.id.textview_updatepersonaldata_mylocation);
		textview_updatepersonaldata_mygender = (TextView) findViewById(R.id.textview_updatepersonaldata_mygender);
		textview_updatepersonaldata_myage = (TextView) findViewById(R.id.textview_updatepersonaldata_myage);
		linearLayout_update_user_take = (LinearLayout) findViewById(R.id.linearLayout_update_user_take);
		linearLayout_updatepersonaldata_nickname_background = (LinearLayout) findViewById(R.id.linearLayout_updatepersonaldata_nickname_background);
		linearLayout_updatepersonaldata_location_background = (LinearLayout) findViewById(R.id.linearLayout_updatepersonaldata_location_background);
		linearLayout_updatepersonaldata_gender_background = (LinearLayout) findViewById(R.id.linearLayout_updatepersonaldata_gender_background);
		linearLayout_updatepersonaldata_age_background = (LinearLayout) findViewById(R.id.linearLayout_updatepersonaldata_age_background);
		linearLayout_updatepersonaldata_height_background = (LinearLayout) findViewById(R.id.linearLayout_updatepersonaldata_height_background);

		// The views are filled from the Intent values; later edits read back from these views, not
		// from the fields.
		textview_updatepersonaldata_nickname.setText(nickname);
		textview_updatepersonaldata_mylocation.setText(city);
		// A sex value of "1" shows the male label and any other value shows the female label,
		// which matches the "1"/"2" mapping in upData.
		if (sex.equals("1")) {
			textview_updatepersonaldata_mygender.setText(getResources()
					.getString(R.string.pop_window_textview_choosegender_male));
		} else {
			textview_updatepersonaldata_mygender
					.setText(getResources()
							.getString(
									R.string.pop_window_textview_choosegender_female));
		}
		// The birth date is shown as the raw string, which initTimeTick and the date confirm
		// button both treat as year-month-day separated by "-".
		textview_updatepersonaldata_myage.setText(bron_data);
		ImageLoader.getInstance().displayImage(logo,
				imageView_update_user_userimage);

		// All rows share this Activity as their click listener; onClick dispatches on the view id.
		linearLayout_update_user_take.setOnClickListener(this);
		linearLayout_updatepersonaldata_nickname_background
				.setOnClickListener(this);
		linearLayout_updatepersonaldata_location_background
				.setOnClickListener(this);
		linearLayout_updatepersonaldata_gender_background
				.setOnClickListener(this);
		linearLayout_updatepersonaldata_age_background.setOnClickListener(this);
		linearLayout_updatepersonaldata_height_background
				.setOnClickListener(this);

		// Must run after the fields are loaded, because initChooseAgePopView calls initTimeTick,
		// which parses bron_data.
		initChooseGenderPopView();
		initChooseAgePopView();
	}

	/**
	 * 获取七牛的token
	 */
	private void getToken() {
		// The dialog stays up across both steps of the avatar chain and is dismissed when the
		// chain ends, unless the upload reply fails to parse.
		loadingGifDialog.showAtLocation(
				linearLayout_updatepersonaldata_nickname_background,
				Gravity.CENTER, 0, 0);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "img_get_upload_token_qiniu");
		dataMap.put("need_callback", "1");
		dataMap.put("user_guid", getUserGUID());
		// The timestamp is hashed first, and that result is combined with the user GUID to make
		// the request token; upData and postImage build their tokens the same way.
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		// The reply goes to getTokenResponseListerner, which starts the upload, or to
		// getTokenErrorListener.
		mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_UPLOAD,
				getTokenResponseListerner, getTokenErrorListener);
	}

	Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure shows the Volley message with an empty error code.
			ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// The upload token is read from the first object of the data array; on a
					// JSONException no upload is attempted.
					String tokenString = ((JSONObject) rh.getDataJsonArray()
							.get(0)).getString("uploadToken");
					postImage(tokenString);
				} catch (JSONException e) {
					e.printStackTrace();
					ShowError("", e.getMessage());
					if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
						loadingGifDialog.dismiss();
					}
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
	 * 使用七牛提供的token向七牛上传
	 * 
	 * @param qiNiuTokenString 七牛上传token
	 */
	private void postImage(String qiNiuTokenString) {
		Tool tool = new Tool(activity);
		// The key is "user/" plus a time-based name plus "_android"; it is both the storage key
		// and the x:img value, so the callback can link the image to this user.
		String key = "user/" + tool.getFileNameTime12() + "_android";
		byte[] data;
		// When no file was chosen, a bundled drawable is uploaded instead.
		if (listfile.size() == 0) {
			// 默认图
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.launchactivity_backgroundframe03);
			data = tool.bitmap2Bytes(bmp);
		} else {
			// Only the first selected path is used, passed to tool.ratio with 800f by 800f.
			data = tool.ratio(listfile.get(0), 800f, 800f);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Parameters prefixed with "x:" are custom variables that the Qiniu SDK sends with the
		// upload for the upload callback; here they carry the action code, the owner GUID, the
		// target kind and its id, the image key and its index.
		map.put("x:actioncode", "img_upload_callback_qiniu");
		// user_guid
		map.put("x:user_guid", getUserGUID());
		// 来自用户的图片使用：user
		map.put("x:target", "user");
		map.put("x:target_id", getUserGUID());
		// 图片key及序号
		map.put("x:img", key);
		map.put("x:img_index_id", "1");
		// x:token
		String timeStamp = TimeInfo.getTimeString();
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("x:timestamp", timeStamp);
		map.put("x:token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		// UploadOptions takes the custom parameter map, no MIME type, no CRC check, and no
		// progress or cancellation handlers.
		uploadManager.put(data, key, qiNiuTokenString,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// info.isOK() covers the upload request itself; the JSON body is then
						// checked for the application's own success flag.
						if (info.isOK()) {
							ResponseHelper rh = new ResponseHelper(response);
							if (rh.isResponseOK()) {
								try {
									// The image URL returned by the callback becomes the new head
									// URL, and the avatar view is refreshed through the Handler.
									String headUrl = ((JSONObject) rh
											.getDataJsonArray().get(0))
											.getString("img_url");
									mActivity.setUserHeadUrl(headUrl);
									handler.sendEmptyMessage(UPDATE_VIEW);
									if (loadingGifDialog != null
											&& loadingGifDialog.isShowing()) {
										loadingGifDialog.dismiss();
									}
									// is_modify is set only on this full-success path, so a failed
									// upload does not trigger the save-and-broadcast on Up.
									is_modify = true;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ShowError(rh.getErrorCode(),
										rh.getErrorMessage());
								if (loadingGifDialog != null
										&& loadingGifDialog.isShowing()) {
									loadingGifDialog.dismiss();
								}
							}
						} else {
							// The error code "1" is used for any non-OK upload response.
							ShowError("1", "上传图片失败");
							if (loadingGifDialog != null
									&& loadingGifDialog.isShowing()) {
								loadingGifDialog.dismiss();
							}
						}
					}
				}, new UploadOptions(map, null, false, null, null));
	}

	/**
	 * 初始化选择性别popView
	 */
	private void initChooseGenderPopView() {
		// The pop-up offers male, female and cancel rows, all routed to onClick.
		View addView = getLayoutInflater().inflate(
				R.layout.pop_updateuserdata_choosegender, null, false);
		linearLayout_updateuserdata_popview_male = (LinearLayout) addView
				.findViewById(R.id.linearLayout_updateuserdata_popview_male);
		linearLayout_updateuserdata_popview_female = (LinearLayout) addView
				.findViewById(R.id.linearLayout_updateuserdata_popview_female);
		linearLayout_updateuserdata_popview_cancel = (LinearLayout) addView
				.findViewById(R.id.linearLayout_updateuserdata_popview_cancel);

		linearLayout_updateuserdata_popview_male.setOnClickListener(this);
		linearLayout_updateuserdata_popview_female.setOnClickListener(this);
		linearLayout_updateuserdata_popview_cancel.setOnClickListener(this);

		chooseGenderView = new MyPopupWindows(addView, mActivity);
		// The window is given a background and made outside-touchable, touchable and focusable.
		chooseGenderView.setBackgroundDrawable(new BitmapDrawable());
		chooseGenderView.setOutsideTouchable(true);
		chooseGenderView.setTouchable(true);
		chooseGenderView.setFocusable(true);
	}

	/**
	 * 初始化选择出生日期popView
	 */
	private void initChooseAgePopView() {

		// The pop-up holds the three date pickers and the cancel and confirm buttons.
		View ageView = getLayoutInflater().inflate(
				R.layout.pop_upateuserdata_chooiceage, null, false);
		numberPicker_updateuserdata_popview_year = (CustomNumberPicker) ageView
				.findViewById(R.id.numberPicker_updateuserdata_popview_year);
		numberPicker_updateuserdata_popview_month = (CustomNumberPicker) ageView
				.findViewById(R.id.numberPicker_updateuserdata_popview_month);
		numberPicke_updateuserdata_popview_day = (CustomNumberPicker) ageView
				.findViewById(R.id.numberPicke_updateuserdata_popview_day);
		button_updateuserdata_popview_cancel = (Button) ageView
				.findViewById(R.id.button_updateuserdata_popview_cancel);
		button_updateuserdata_popview_cpnfirm = (Button) ageView
				.findViewById(R.id.button_updateuserdata_popview_cpnfirm);

		button_updateuserdata_popview_cancel.setOnClickListener(this);
		button_updateuserdata_popview_cpnfirm.setOnClickListener(this);

		chooseAgeView = new MyPopupWindows(ageView, mActivity);
		chooseAgeView.setBackgroundDrawable(new BitmapDrawable());
		chooseAgeView.setOutsideTouchable(true);
		chooseAgeView.setTouchable(true);
		chooseAgeView.setFocusable(true);

		// Runs after the pickers are found, because it sets their ranges, listeners and starting
		// values.
		initTimeTick();
	}

	/**
	 * 初始化各组件的值
	 */
	private void initTimeTick() {
		// Today's date is the fallback when no birth date was passed; Calendar.MONTH is
		// zero-based, so 1 is added.
		Calendar mDate = Calendar.getInstance();
		int year = mDate.get(Calendar.YEAR);
		int month = mDate.get(Calendar.MONTH)+1;
		int day = mDate.get(Calendar.DAY_OF_MONTH);

		// The first child of each picker is cast to EditText and made unfocusable, so values
		// change only by scrolling and typing cannot enter a value.
		EditText editText_day = (EditText) numberPicke_updateuserdata_popview_day
				.getChildAt(0);
		EditText editText_month = (EditText) numberPicker_updateuserdata_popview_month
				.getChildAt(0);
		EditText editText_year = (EditText) numberPicker_updateuserdata_popview_year
				.getChildAt(0);
		editText_day.setFocusable(false);
		editText_month.setFocusable(false);
		editText_year.setFocusable(false);

		// The day range starts at 1 to 31 and is narrowed at the end of this method once the month
		// is known.
		numberPicke_updateuserdata_popview_day.setMaxValue(31);
		numberPicke_updateuserdata_popview_day.setMinValue(1);
		numberPicke_updateuserdata_popview_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
					}
				});

		numberPicker_updateuserdata_popview_month.setMaxValue(12);
		numberPicker_updateuserdata_popview_month.setMinValue(1);
		numberPicker_updateuserdata_popview_month
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// On a month change the day maximum follows the month under the Gregorian
						// leap rule: February 2000 gives 29, February 1900 gives 28, February 2023
						// gives 28, April gives 30 and May gives 31.
						int year = numberPicker_updateuserdata_popview_year
								.getValue();

						if (newVal == 2) {
							if (((year % 4) == 0 && (year % 100) != 0)
									|| (year % 400) == 0) {
								numberPicke_updateuserdata_popview_day
										.setMaxValue(29);
								numberPicke_updateuserdata_popview_day
										.setMinValue(1);
							} else {
								numberPicke_updateuserdata_popview_day
										.setMaxValue(28);
								numberPicke_updateuserdata_popview_day
										.setMinValue(1);
							}
						} else if (newVal == 1 || newVal == 3 || newVal == 5
								|| newVal == 7 || newVal == 8 || newVal == 10
								|| newVal == 12) {
							numberPicke_updateuserdata_popview_day
									.setMaxValue(31);
							numberPicke_updateuserdata_popview_day
									.setMinValue(1);
						} else {
							numberPicke_updateuserdata_popview_day
									.setMaxValue(30);
							numberPicke_updateuserdata_popview_day
									.setMinValue(1);
						}
					}
				});

		// Years are limited to 1800 through 3000.
		numberPicker_updateuserdata_popview_year.setMaxValue(3000);
		numberPicker_updateuserdata_popview_year.setMinValue(1800);
		numberPicker_updateuserdata_popview_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// A year change adjusts the day maximum only when February is selected,
						// since only February's length depends on the year.
						int month = numberPicker_updateuserdata_popview_month
								.getValue();

						if (month == 2) {
							if (((newVal % 4) == 0 && (newVal % 100) != 0)
									|| (newVal % 400) == 0) {
								numberPicke_updateuserdata_popview_day
										.setMaxValue(29);
								numberPicke_updateuserdata_popview_day
										.setMinValue(1);
								
							} else {
								numberPicke_updateuserdata_popview_day
										.setMaxValue(28);
								numberPicke_updateuserdata_popview_day
										.setMinValue(1);
							}
						}
					}
				});
		
		// bron_data is split on "-" and each part parsed as an int; for example "1990-05-07" sets
		// the pickers to 1990, 5 and 7.
		if (!bron_data.equals("") && !TextUtils.isEmpty(bron_data)){
			String[] s = bron_data.split("-");
			numberPicker_updateuserdata_popview_year.setValue(Integer.parseInt(s[0]));
			numberPicker_updateuserdata_popview_month.setValue(Integer
					.parseInt(s[1]));
			numberPicke_updateuserdata_popview_day.setValue(Integer
					.parseInt(s[2]));
		} else {
			// With no stored date, the pickers start at today's date.
			numberPicker_updateuserdata_popview_year.setValue(year);
			numberPicker_updateuserdata_popview_month.setValue(month);
			numberPicke_updateuserdata_popview_day.setValue(day);
		}

		// 按选中的年月设置当月天数
		year = numberPicker_updateuserdata_popview_year.getValue();
		// The day range is recomputed from the values just set, because NumberPicker.setValue does
		// not fire OnValueChangeListener; for example 2001 and 2 gives a maximum of 28.
		month = numberPicker_updateuserdata_popview_month.getValue();
		if (month == 2) {
			if (((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0) {
				numberPicke_updateuserdata_popview_day.setMaxValue(29);
				numberPicke_updateuserdata_popview_day.setMinValue(1);
			} else {
				numberPicke_updateuserdata_popview_day.setMaxValue(28);
				numberPicke_updateuserdata_popview_day.setMinValue(1);
				
			}
		} else if (month == 1 || month == 3 || month == 5 || month == 7
				|| month == 8 || month == 10 || month == 12) {
			numberPicke_updateuserdata_popview_day.setMaxValue(31);
			numberPicke_updateuserdata_popview_day.setMinValue(1);
		} else {
			numberPicke_updateuserdata_popview_day.setMaxValue(30);
			numberPicke_updateuserdata_popview_day.setMinValue(1);
		}
		
	}

	/**
	 * Only one window is dismissed per call, and the gender pop-up is checked first.
	 */
	private void dismissPopWindow() {
		if (chooseGenderView != null && chooseGenderView.isShowing()) {
			chooseGenderView.dismiss();
		} else if (chooseAgeView != null && chooseAgeView.isShowing()) {
			chooseAgeView.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The image picker is opened for a single image, with camera and cropping to 400 by 400;
		// the result arrives under RETRUE_IMAGE_LIST.
		case R.id.linearLayout_update_user_take:
			Intent intent1 = new Intent(activity, ImgFileListActivity.class);
			intent1.putExtra("choiseMore", false);
			intent1.putExtra("hasCamera", true);
			intent1.putExtra("cropPicture", true);
			intent1.putExtra("outputX", 400);
			intent1.putExtra("outputY", 400);
			startActivityForResult(intent1, RETRUE_IMAGE_LIST);
			break;
		// The current nickname is passed to the edit screen, with the flag marking this as a user
		// name and not a team name.
		case R.id.linearLayout_updatepersonaldata_nickname_background:
			String name = textview_updatepersonaldata_nickname.getText()
					.toString();
			Intent editintent = new Intent(activity, EditNameActivity.class);
			editintent.putExtra("name", name);
			editintent.putExtra("is_modify_team_name", false);
			startActivityForResult(editintent, RETRUE_SELECT_NAME);
			break;
		case R.id.linearLayout_updatepersonaldata_location_background:
			// The location screen gets the current city text and returns the new one under
			// GET_LOCATION.
			Intent intent_loc = new Intent(mActivity, GpsLocationActivity.class);
			intent_loc.putExtra("isSelectGps", true);
			intent_loc.putExtra("LocationgString", textview_updatepersonaldata_mylocation.getText().toString());
			startActivityForResult(intent_loc, GET_LOCATION);
			break;
		case R.id.linearLayout_updatepersonaldata_gender_background:
			chooseGenderView.showAtLocation(
					linearLayout_updatepersonaldata_gender_background,
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.linearLayout_updatepersonaldata_age_background:
			// The birth-date pop-up is anchored on the gender row at the bottom of the screen.
			chooseAgeView.showAtLocation(
					linearLayout_updatepersonaldata_gender_background,
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.linearLayout_updatepersonaldata_height_background:
			// The height and weight screen gets the stored weight, height and sex; its result
			// updates only the height and weight fields.
			Intent intent_height = new Intent(mActivity,
					PerfectInformationActivity.class);
			intent_height.putExtra("state", true);
			intent_height.putExtra("selectItem", 3);
			// 体重
			intent_height.putExtra("weight", weight);
			// 身高
			intent_height.putExtra("height", height);
			// 性别
			intent_height.putExtra("gender", sex);
			startActivityForResult(intent_height, GET_MY_HEIGHT_WEIGHT);
			break;
		case R.id.button_updateuserdata_popview_cancel:
			dismissPopWindow();
			break;
		case R.id.button_updateuserdata_popview_cpnfirm:
			// The date is built without zero padding, so 1990, 5 and 7 give "1990-5-7", which
			// initTimeTick can parse back on the next visit.
			String bornDate = String.valueOf(
					numberPicker_updateuserdata_popview_year.getValue())
					+ '-'
					+ String.valueOf(numberPicker_updateuserdata_popview_month
							.getValue())
					+ '-'
					+ String.valueOf(numberPicke_updateuserdata_popview_day
							.getValue());
			textview_updatepersonaldata_myage.setText(bornDate);
			upData();
			dismissPopWindow();
			break;
		case R.id.linearLayout_updateuserdata_popview_male:
			// The label must be set before upData, because upData works out sex from the label
			// text.
			textview_updatepersonaldata_mygender.setText(getResources()
					.getString(
							R.string.pop_window_textview_choosegender_male));
			upData();
			dismissPopWindow();
			break;
		case R.id.linearLayout_updateuserdata_popview_female:
			textview_updatepersonaldata_mygender.setText(getResources()
					.getString(
							R.string.pop_window_textview_choosegender_female));
			upData();
			dismissPopWindow();
			break;
		case R.id.linearLayout_updateuserdata_popview_cancel:
			dismissPopWindow();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked; each branch skips only when data is null.
		switch (requestCode) {
		case GET_LOCATION:
			if (data != null) {
				String loc = data.getStringExtra("Location");
				textview_updatepersonaldata_mylocation.setText(loc);
				upData();
			}
			break;
		case GET_MY_HEIGHT_WEIGHT:
			if (data != null) {
				weight = data.getStringExtra("weight");
				height = data.getStringExtra("height");
				upData();
			}
			break;
		case RETRUE_IMAGE_LIST:
			if (data != null) {
				Bundle bundle = data.getExtras();
				// The chosen file list replaces the previous one, then getToken starts the
				// token-then-upload chain.
				listfile.clear();
				listfile.addAll(bundle.getStringArrayList("files"));
				getToken();
			}
			break;
		case RETRUE_SELECT_NAME:
			if (data != null) {
				// The returned name is stored in the field and shown, then the full profile is
				// sent again.
				nickname = data.getStringExtra("name");
				textview_updatepersonaldata_nickname.setText(nickname);
				upData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新用户数据广播
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		// A local broadcast reaches only receivers registered in this app's process for this
		// action.
		intent.setAction("com.action.hzzq.UPDATE_USER_DATA");
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 更新用户信息 提交给服务器
	 */
	public void upData() {
		// Each call sends every profile field, not just the one that changed.
		keyboardForces();
		String name = textview_updatepersonaldata_nickname.getText().toString();
		String loc = textview_updatepersonaldata_mylocation.getText()
				.toString();
		String sex_temp = textview_updatepersonaldata_mygender.getText()
				.toString();
		// The gender label text is compared with the literal "男"; any other text, including the
		// female label, gives "2".
		if (sex_temp.equals("男")) {
			sex = "1";
		} else {
			sex = "2";
		}
		String borthDate = textview_updatepersonaldata_myage.getText()
				.toString();
		// The only checks are that nickname and city are non-empty; either one blocks the request
		// and shows a toast, with no loading dialog.
		if (TextUtils.isEmpty(name)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "名称不能为空！");
			errorTipToast.show();
		} else if (TextUtils.isEmpty(loc)) {
			ErrorTipToast errorTipToast = new ErrorTipToast(activity, "地址不能为空！");
			errorTipToast.show();
		} else {
			loadingGifDialog
					.showAtLocation(
							linearLayout_updatepersonaldata_nickname_background,
							Gravity.CENTER, 0, 0);
			HashMap<String, String> upDataMap = new HashMap<String, String>();
			upDataMap.put("actioncode", "mine_update_info");
			upDataMap.put("user_guid", getUserGUID());
			upDataMap.put("nickname", name);
			upDataMap.put("sex", sex);
			upDataMap.put("born_date", borthDate);
			upDataMap.put("city", loc);
			// Height and weight come from the fields set by the Intent or by the height and weight
			// screen, since no view on this screen shows them.
			upDataMap.put("height", height);
			upDataMap.put("weight", weight);
			// token
			String timeStamp = TimeInfo.getTimeString();
			upDataMap.put("timestamp", timeStamp);
			String tokenString = MessageTokenEncode
					.getTimeStampToken(timeStamp);
			upDataMap.put("token", MessageTokenEncode.getUserGuidToken(
					tokenString, getUserGUID()));

			// The result goes to upDataResponseListener or upDataErrorListener.
			mUtilVolley.onRequestPost(upDataMap, mActivity,
					URLString.URL_MINEINFORMATION, upDataResponseListener,
					upDataErrorListener);
		}
	}

	Response.Listener<JSONObject> upDataResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// On success the shown city is passed to setUserCity and is_modify is set; the loading
			// dialog is dismissed whether or not the save succeeded.
			if (rh.isResponseOK()) {
				setUserCity(textview_updatepersonaldata_mylocation.getText()
						.toString());
					is_modify = true;
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	Response.ErrorListener upDataErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure shows the Volley message with an empty error code.
			ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

}
