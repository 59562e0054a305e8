/*
 * Edits a team's name, city, introduction, logo and join-check setting, starting from values
 * passed in the launching intent. Each row opens a sub-screen under its own request code, and
 * onActivityResult copies the returned value into the matching text view. The modify button checks
 * the text views and posts a team_modify request. If a new logo was picked, it also fetches a
 * Qiniu upload token, uploads the image, and shows the returned img_url through the handler. A
 * successful modify broadcasts the new name and introduction, sets the result and finishes.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.choiseimage.Util;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改球队信息页面
 * 
 */
public class UpdateTeamDetailsActivity extends BaseActivity implements
		View.OnClickListener
{
	private Activity activity;

	private LinearLayout linearLayout_update_teamdata_modify; // 底部修改菜单
	private LinearLayout linearLayout_update_teamdata_take; // 拍摄球队头像
	private LinearLayout linearLayout_update_teamdata_teamname_background; // 修改球队名称
	private LinearLayout linearLayout_update_teamdata_location_background; // 选择球队地址

	private RelativeLayout relativeLayout_update_teamdata_introduction; // 编辑球队简介

	private TextView textview_update_teamdata_name; // 球队名称
	private TextView textview_update_teamdata_teamlocation; // 球队地址
	private TextView textview_update_teamdata_introduction; // 球队简介

	private CircleImageView imageView_update_teamdata_teamimage; // 显示球队头像

	private CheckSwitchButton checkSwitchButton_update_teamdata_agree; // 同意第三方交流圈加入球队

	/**
	 * Request codes for the sub-screens. onActivityResult tells results apart only by these
	 * values, so they must stay distinct.
	 */
	private static final int GET_LOCATION = 100; // 跳转到选择位置页面
	/**
	 * Result code handed back to the caller with the broadcast intent after a successful modify.
	 */
	private static final int MODIFY_TEAM_MESSAGE = 1010; // 修改球队信息

	private static final int RETRUE_IMAGE_LIST = 109; // 跳转到图片加载页面
	private static final int RETRUE_SELECT_INTRO = 5; // 选择简介接口
	private static final int RETRUE_SELECT_NAME = 5000; // 选择名称接口

	/**
	 * The message what value on which the handler reloads team_logo into the avatar view.
	 */
	private static final int UPDATE_VIEW = 1; // 更新View

	private String team_id;
	private String team_name;
	private String team_city;
	private String team_intro;
	private String team_logo;
	/**
	 * Arrives as a string extra and must be present, because initAction calls equals on it;
	 * modifyTeamMessage writes it back from the switch.
	 */
	private String team_is_need2check; // 0:无须验证 1:需要验证

	/**
	 * Set to true only when the image picker returns data and never reset in this class, so every
	 * later modify tap uploads the picked image again.
	 */
	private boolean state = false; // 判断用户是否重绘了球队头像，再根据此来判断是否上传球队头像

	private LocalBroadcastManager mLocalBroadcastManager; // 通知发送

	private UploadManager uploadManager; // 七牛上传图片

	/**
	 * Paths returned by the image picker. Only the first entry is read, both for the preview and
	 * for the upload.
	 */
	private ArrayList<String> listfile = new ArrayList<String>();

	/**
	 * Built once in buildLoadingView, shown only by getToken, and dismissed only by the modify
	 * listeners.
	 */
	private LoadingDialog loadingGifDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_teammessage_new);
		activity = this;

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		// A missing extra leaves its field null; the text views then show nothing and the modify
		// request carries a null team_id.
		Intent intent = getIntent();
		if (intent != null)
		{
			team_id = intent.getStringExtra("team_id");
			team_name = intent.getStringExtra("team_name");
			team_city = intent.getStringExtra("team_city");
			team_intro = intent.getStringExtra("team_intro");
			team_logo = intent.getStringExtra("team_logo");
			team_is_need2check = intent.getStringExtra("team_is_need2check");
		}

		// 初始化通知
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

		// With these settings an image over 512 KB is sent in 256 KB chunks, so a 1 MB image goes
		// up as four chunks, while smaller data goes in one request.
		Configuration config = new Configuration.Builder()
				.zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu")))
				.chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024) // 启用分片上传阀值
				.connectTimeout(10) // 链接超时（秒）
				.responseTimeout(60) // 服务器响应超时（秒）
				.build();

		// One manager is reused for every upload from this screen.
		uploadManager = new UploadManager(config);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		keyboardForces();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (loadingGifDialog != null && loadingGifDialog.isShowing())
		{
			loadingGifDialog.dismiss();
		}
	}

	private void buildLoadingView()
	{
		// Inflated with a null parent and attachToRoot false, so LoadingDialog receives a view
		// that is not yet attached.
		View localView = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(localView, activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			ret = true;
		} else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void initView()
	{
		textview_update_teamdata_name = (TextView) findViewById(R.id.textview_update_teamdata_name);
		textview_update_teamdata_teamlocation = (TextView) findViewById(R.id.textview_update_teamdata_teamlocation);
		textview_update_teamdata_introduction = (TextView) findViewById(R.id.textview_update_teamdata_introduction);

		linearLayout_update_teamdata_take = (LinearLayout) findViewById(R.id.linearLayout_update_teamdata_take);
		linearLayout_update_teamdata_teamname_background = (LinearLayout) findViewById(R.id.linearLayout_update_teamdata_teamname_background);
		linearLayout_update_teamdata_location_background = (LinearLayout) findViewById(R.id.linearLayout_update_teamdata_location_background);
		linearLayout_update_teamdata_modify = (LinearLayout) findViewById(R.id.linearLayout_update_teamdata_modify);
		
		relativeLayout_update_teamdata_introduction = (RelativeLayout) findViewById(R.id.relativeLayout_update_teamdata_introduction);

		checkSwitchButton_update_teamdata_agree = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_update_teamdata_agree);

		imageView_update_teamdata_teamimage = (CircleImageView) findViewById(R.id.imageView_update_teamdata_teamimage);
		// The views must be found before initAction fills them and registers the click listeners.
		buildLoadingView();
		initAction();
	}

	private void initAction()
	{
		// 显示球队名称
		textview_update_teamdata_name.setText(team_name);
		// 显示球队地址
		textview_update_teamdata_teamlocation.setText(team_city);
		// 显示球队介绍
		textview_update_teamdata_introduction.setText(team_intro);

		// 显示球队头像
		ImageLoader.getInstance().displayImage(team_logo,
				imageView_update_teamdata_teamimage);

		// 修改球队头像
		linearLayout_update_teamdata_take.setOnClickListener(this);
		linearLayout_update_teamdata_teamname_background.setOnClickListener(this);
		linearLayout_update_teamdata_location_background.setOnClickListener(this);
		relativeLayout_update_teamdata_introduction.setOnClickListener(this);
		linearLayout_update_teamdata_modify.setOnClickListener(this);
		
		// 显示是否第三方加入需要验证
		if (team_is_need2check.equals("1"))
		{
			// The switch means third parties may join without a check. A stored "1" (check needed)
			// turns it off and any other value turns it on; modifyTeamMessage reverses this, so
			// checked sends "0".
			checkSwitchButton_update_teamdata_agree.setChecked(false);
		} else
		{
			checkSwitchButton_update_teamdata_agree.setChecked(true);
		}

	}

	/**
	 * Activity返回时调用此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is never checked. A sub-screen that returns without data, such as a cancelled
		// one, changes nothing, because every case requires a non-null intent.
		switch (requestCode)
		{
		case RETRUE_SELECT_INTRO:
			if (data != null)
			{
				team_intro = data.getStringExtra("intro");
				textview_update_teamdata_introduction.setText(team_intro);
			}
			break;
		case RETRUE_SELECT_NAME:
			if (data != null)
			{
				team_name = data.getStringExtra("name");
				textview_update_teamdata_name.setText(team_name);
			}
			break;

		// Only the text view changes, not team_city. modifyTeamMessage reads the location back
		// from the text view, so the chosen value has to be stored there.
		case GET_LOCATION:
			if (data != null)
			{
				String loc = data.getStringExtra("Location");
				textview_update_teamdata_teamlocation.setText(loc);
			}
			break;
		case RETRUE_IMAGE_LIST:
			if (data != null)
			{
				Bundle bundle = data.getExtras();
				// The list is replaced rather than appended to, so get(0) is always the latest
				// pick. This assumes the picker returns at least one path under "files".
				listfile.clear();
				listfile.addAll(bundle.getStringArrayList("files"));
				imageView_update_teamdata_teamimage.setImageBitmap(getImage(listfile.get(0)));
				// The flag is set even when getImage returned null and the preview is empty.
				state = true;
			}
			break;
		}

	}

	/**
	 * Returns a bitmap decoded through Util with 800 by 800 passed as bounds, or null when the
	 * file does not exist or decoding throws.
	 */
	public Bitmap getImage(String file)
	{

		Bitmap photo = null;
		try
		{

			// 有file 从文件读取头像并直接显示
			File photofile = new File(file);
			if (photofile.exists())
			{
				Util util = new Util(activity);
				photo = util.getPathBitmap(Uri.fromFile(photofile), 800, 800);
				return photo;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return photo;
	}

	private void getToken()
	{
		// Anchored to the photo row and centred. Only the upload path shows it, and the modify
		// listeners, not the upload code, close it.
		loadingGifDialog.showAtLocation(
				linearLayout_update_teamdata_take, Gravity.CENTER,
				0, 0);

		HashMap<String, String> map = new HashMap<String, String>();
		// Asks the upload endpoint for a Qiniu token. getTokenResponseListerner handles the reply
		// and passes the token to postImage.
		map.put("actioncode", "img_get_upload_token_qiniu");
		map.put("need_callback", "1");
		map.put("user_guid", getUserGUID());
		// Requests are signed the same way throughout: getTimeStampToken turns a timestamp into a
		// token, getUserGuidToken combines that with the user GUID, and both the timestamp and the
		// final token are sent.
		String timeStamp = TimeInfo.getTimeString();
		map.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(map, activity, URLString.URL_UPLOAD,
				getTokenResponseListerner, getTokenErrorListener);
	}

	/**
	 * Created in a field initializer on the activity's thread, so messages sent from the upload
	 * callback are handled on that thread, where the image view may be changed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case UPDATE_VIEW: // 更新头像
				ImageLoader.getInstance().displayImage(team_logo,
						imageView_update_teamdata_teamimage);
				break;

			default:
				break;
			}
		}

	};

	Response.ErrorListener getTokenErrorListener = new Response.ErrorListener()
	{

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Reports the Volley error with an empty code; closing the loading dialog is left to
			// the modify listeners.
			ShowError("", error.getMessage());
		}
	};

	Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject s)
		{
			ResponseHelper responseHelper = new ResponseHelper(s);
			if (responseHelper.isResponseOK())
			{
				try
				{
					// The token is read under uploadToken from the first object of the data array.
					// A malformed reply is only logged, and no upload starts.
					JSONObject myVolleyDataJsonArray = (JSONObject) responseHelper
							.getDataJsonArray().get(0);
					String tokenString = myVolleyDataJsonArray
							.getString("uploadToken");
					postImage(tokenString);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else
			{
				ShowError(responseHelper.getErrorCode(),
						responseHelper.getErrorMessage());
			}
		}
	};

	private void postImage(String qiNiuTokenString)
	{
		
		Tool tool = new Tool(activity);

		// The object key is "team/" plus a time string from Tool plus "_android". It is both the
		// storage name and the img value sent to the callback.
		String key = "team/" + tool.getFileNameTime12() + "_android";
		byte[] data;

		// postImage runs only when state is true, which is set together with filling the list, so
		// the else branch scales the picked file against 800 by 800; the bundled drawable covers
		// an empty list.
		if (listfile.size() == 0)
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.launchactivity_backgroundframe03);
			data = tool.bitmap2Bytes(bmp);
		} else
		{
			data = tool.ratio(listfile.get(0), (float) 800, (float) 800);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Keys prefixed with "x:" are Qiniu custom variables, which are forwarded to the upload
		// callback. They name the team as the target and carry a signed timestamp like the other
		// requests.
		map.put("x:" + "actioncode", "img_upload_callback_qiniu");
		map.put("x:" + "user_guid", getUserGUID());
		map.put("x:" + "target", "team");
		map.put("x:" + "target_id", team_id);
		map.put("x:" + "img", key);
		map.put("x:" + "img_index_id", "1");
		String timeStamp = TimeInfo.getTimeString();
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("x:" + "timestamp", timeStamp);
		map.put("x:" + "token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		uploadManager.put(data, key, qiNiuTokenString,
				new UpCompletionHandler()
				{
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response)
					{
						// info.isOK covers the Qiniu transfer. The response body is the callback
						// server's JSON, which is checked again with ResponseHelper before img_url
						// is taken.
						if (info.isOK())
						{
							ResponseHelper responseHelper = new ResponseHelper(
									response);
							if (responseHelper.isResponseOK())
							{
								try
								{
									JSONObject myVolleyDataJsonArray = (JSONObject) responseHelper
											.getDataJsonArray().get(0);
									// team_logo takes the server URL, and the view is refreshed
									// through the handler rather than from this callback directly.
									team_logo = myVolleyDataJsonArray
											.getString("img_url");
									// 更新头像
									handler.sendEmptyMessage(UPDATE_VIEW);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							} else
							{
								ShowError(responseHelper.getErrorCode(),
										responseHelper.getErrorMessage());
							}
						} else
						{
							// The code "1" and this message are shown when the transfer itself
							// fails.
							ShowError("1", "上传图片失败");
						}
					}
				}, new UploadOptions(map, null, false, null, null));
	}

	Response.Listener<JSONObject> modifyResponseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject s)
		{
			ResponseHelper responseHelper = new ResponseHelper(s);
			if (responseHelper.isResponseOK())
			{
				// The null and isShowing check matters because a text-only modify never opens the
				// dialog.
				if (loadingGifDialog != null
						&& loadingGifDialog.isShowing())
				{
					loadingGifDialog.dismiss();
				}

				SuccessTipToast successTipToast = new SuccessTipToast(
						mActivity, R.string.tip_modify_success);
				successTipToast.show();

				// 发送通知
				Intent intent = new Intent();
				// One intent serves both as the local UPDATE_TEAM_MESSAGE broadcast and as the
				// result data for the caller. It carries only the name and introduction fields,
				// which onActivityResult keeps equal to the text views; city, logo and the check
				// flag are not included.
				intent.putExtra("team_name", team_name);
				intent.putExtra("team_intro", team_intro);
				intent.setAction("com.action.hzzq.UPDATE_TEAM_MESSAGE");
				mLocalBroadcastManager.sendBroadcast(intent);

				UpdateTeamDetailsActivity.this.setResult(MODIFY_TEAM_MESSAGE,
						intent);
				UpdateTeamDetailsActivity.this.finish();

			} else
			{
				if (loadingGifDialog != null
						&& loadingGifDialog.isShowing())
				{
					loadingGifDialog.dismiss();
				}
				ShowError(responseHelper.getErrorCode(),
						responseHelper.getErrorMessage());
			}
		}

	};

	Response.ErrorListener modifyErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			if (loadingGifDialog != null
					&& loadingGifDialog.isShowing())
			{
				loadingGifDialog.dismiss();
			}
			ShowError("", error.getMessage());
		}
	};

	/**
	 * 修改球队信息
	 * 
	 */
	public void modifyTeamMessage()
	{

		// Values come from the text views, not the fields, so whatever the sub-screens wrote there
		// is what gets sent.
		String teamName = textview_update_teamdata_name.getText()
				.toString();
		String teamLoc = textview_update_teamdata_teamlocation.getText()
				.toString();
		String teamIntr = textview_update_teamdata_introduction.getText()
				.toString();

		// Checks run in the order name, location, introduction, and the first empty one shows its
		// tip with nothing sent, not even a newly picked logo. For example, an empty name with an
		// empty introduction reports only the name.
		if (TextUtils.isEmpty(teamName))
		{
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,
					R.string.tip_team_name_no_null);
			errorTipToast.show();
		} else if (TextUtils.isEmpty(teamLoc))
		{
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,
					R.string.tip_team_loc_no_null);
			errorTipToast.show();
		} else if (TextUtils.isEmpty(teamIntr))
		{
			ErrorTipToast errorTipToast = new ErrorTipToast(activity,
					R.string.tip_team_intro_no_null);
			errorTipToast.show();
		} else
		{
			// The upload and the modify request start together and neither waits for the other, so
			// the modify reply can finish the screen while the upload is still running.
			if (state)
			{
				getToken();
			}
			HashMap<String, String> modifyMap = new HashMap<String, String>();
			modifyMap.put("actioncode", "team_modify");
			modifyMap.put("user_guid", getUserGUID());
			modifyMap.put("team_id", team_id);
			modifyMap.put("team_name", teamName);
			modifyMap.put("team_city", teamLoc);
			modifyMap.put("team_intro", teamIntr);
			// Checked means no check is needed, so checked sends "0" and unchecked sends "1".
			modifyMap.put("team_is_need2check", checkSwitchButton_update_teamdata_agree.isChecked() ? "0" : "1");
			String timeStamp = TimeInfo.getTimeString();
			modifyMap.put("timestamp", timeStamp);
			String tokenString = MessageTokenEncode
					.getTimeStampToken(timeStamp);
			modifyMap.put("token", MessageTokenEncode.getUserGuidToken(
					tokenString, getUserGUID()));

			mUtilVolley.onRequestPost(modifyMap, mActivity,
					URLString.URL_TEAM, modifyResponseListener,
					modifyErrorListener);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearLayout_update_teamdata_take: // 拍摄照片，返回图片
			Intent intent = new Intent(activity, ImgFileListActivity.class);
			// Asks for a single picture, with camera access and cropping to 400 by 400, so the
			// result list is expected to hold one path.
			intent.putExtra("choiseMore", false);// 多选
			intent.putExtra("hasCamera", true);// 调用系统相机
			intent.putExtra("cropPicture", true);// 剪切图片
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			startActivityForResult(intent, RETRUE_IMAGE_LIST);
			break;
		case R.id.linearLayout_update_teamdata_teamname_background:
			// 跳转到昵称编辑页面
			Intent editintent = new Intent(activity, EditNameActivity.class);
			editintent.putExtra("name", team_name);
			editintent.putExtra("is_modify_team_name", true);
			startActivityForResult(editintent, RETRUE_SELECT_NAME);
			break;
		case R.id.linearLayout_update_teamdata_location_background:
			// 选择地址
			Intent intent_loc = new Intent(mActivity, GpsLocationActivity.class);
			intent_loc.putExtra("isSelectGps", true);
			// The current text is passed under the key LocationgString as the picker's starting
			// value.
			intent_loc.putExtra("LocationgString",
					textview_update_teamdata_teamlocation.getText().toString());
			startActivityForResult(intent_loc, GET_LOCATION);
			break;
		case R.id.relativeLayout_update_teamdata_introduction: // 转到动作简介编辑页面
			goToEditIntroduction();
			break;
		case R.id.linearLayout_update_teamdata_modify:
			modifyTeamMessage();
			break;
		}
	}

	/**
	 * 转到动作简介页面
	 */
	private void goToEditIntroduction()
	{
		// is_team_modify opens the introduction editor for a team; the text comes back under
		// "intro" with RETRUE_SELECT_INTRO.
		Intent intent = new Intent(activity, PublishActionIntroActivity.class);
		intent.putExtra("intro", team_intro);
		intent.putExtra("is_team_modify", true);
		startActivityForResult(intent, RETRUE_SELECT_INTRO);
	}

}
