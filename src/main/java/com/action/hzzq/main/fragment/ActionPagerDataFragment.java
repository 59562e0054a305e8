package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.TeamDetailActivity;
import com.action.hzzq.sporter.WebActivity;
import com.action.hzzq.util.DialogHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**	
 * 数据
 */
public class ActionPagerDataFragment extends BaseFragment {

	/**
	 * Built once along with view and kept while the fragment instance lives.
	 */
	private WebView webview_actionpager_data_fragment;
	private View view;
	private Activity activity;
	/**
	 * Stays null when no arguments were given.
	 */
	private String informationUrl;
	private Bundle data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		data = getArguments();//获得数据
		if (data != null) {
			informationUrl = data.getString("statistics_url");
		}
	}
	
	
	/**
	 * Blocks the calling thread for the HTTP round trip. It returns the response code, or -1 when
	 * opening or reading the connection throws IOException.
	 */
	private int getRespStatus(final String url) {
		int status = -1;
		try {
			URL urlList = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlList.openConnection();
			status = conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
		}
		return status;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reuses the view from an earlier onCreateView instead of inflating a new one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_action_page_data, null);
			webview_actionpager_data_fragment = (WebView) view.findViewById(R.id.webview_actionpager_data_fragment);

			// 背景透明
			webview_actionpager_data_fragment.setBackgroundColor(0x00000000);

			// 不使用缓存
			webview_actionpager_data_fragment.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 开启DOM storage API功能
			webview_actionpager_data_fragment.getSettings().setDomStorageEnabled(true);
			// 开启Database storage API功能
			webview_actionpager_data_fragment.getSettings().setDatabaseEnabled(true);
			// 开启JavaScript功能
			webview_actionpager_data_fragment.getSettings().setJavaScriptEnabled(true);

			// shouldOverrideUrlLoading returns true on every path, so the WebView itself never
			// navigates away from the statistics page.
			webview_actionpager_data_fragment.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("http://www")) {
						Intent intent = new Intent(activity, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", getString(R.string.app_basketball_score));// 按钮或页面标题
						bundle.putString("url", url);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						try {
							// Drops the first seven characters and decodes only %7B and %2C. Any
							// other percent-escape stays in the string and can make JSONObject
							// throw.
							String jsonString = url.substring(7, url.length()).replace("%7B", "{").replace("%2C", ",");
							JSONObject jObject = new JSONObject(jsonString);
							String type = jObject.getString("type");
							String value = jObject.getString("value");
							// An empty user GUID counts as logged out. Types other than team or
							// user are ignored.
							if (!TextUtils.isEmpty(((BaseActivity) activity).getUserGUID())) {// 登录状态
								if (type.equals("team")) {
									Intent teamDetailIntent = new Intent(activity, TeamDetailActivity.class);
									teamDetailIntent.putExtra("team_id", value);
									startActivity(teamDetailIntent);
								} else if (type.equals("user")) {
									Intent friendMessageIntent = new Intent(activity, FriendsMessageActivity.class);
									friendMessageIntent.putExtra("userId", value);
									startActivity(friendMessageIntent);
								}
							} else {// 未登录状态
								DialogHelper dh = new DialogHelper(activity);
								dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
								dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
										dialog.cancel();
									}
								});
								dh.show(getResources().getString(R.string.dialog_login_text));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							((BaseActivity) activity).ShowError("", activity.getResources().getString(R.string.Toast_json_error));
						}
					}
					// The semicolon after this block is an empty member declaration in the
					// anonymous class.
					return true;
				};
			});
		}
		
		// Runs on every onCreateView, so the page reloads even when the cached view is reused.
		webview_actionpager_data_fragment.loadUrl(informationUrl);
		// The cached view may still be attached to the container from an earlier onCreateView. It
		// is detached before being returned because a view can have only one parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
