package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailsActivity extends BaseActivity
{

	private Activity activity;
	private WebView webview_activity_information_layout;
	private String informationUrl;
	private ProgressBar progressBar_information_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_information);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;

		Intent intent = getIntent();
		if (intent != null)
		{
			// Read before initView because initView loads this address at once; if the intent
			// lacks the extra, the field stays null.
			informationUrl = intent.getStringExtra("informationUrl");
		}

		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		progressBar_information_layout = (ProgressBar) findViewById(R.id.progressBar_information_layout);
		webview_activity_information_layout = (WebView) findViewById(R.id.webview_activity_information_layout);

		// Colour 0 is fully transparent ARGB, so the layout behind the WebView shows through while
		// the page paints.
		webview_activity_information_layout.setBackgroundColor(0);
		// With LOAD_NO_CACHE every load goes to the network instead of using cached copies.
		webview_activity_information_layout.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		webview_activity_information_layout.getSettings()
				.setDomStorageEnabled(true);
		webview_activity_information_layout.getSettings().setDatabaseEnabled(
				true);
		// Page scripts need JavaScript plus DOM and database storage; the SuppressLint annotation
		// on initView silences the lint warning for this call.
		webview_activity_information_layout.getSettings().setJavaScriptEnabled(
				true);

		webview_activity_information_layout.loadUrl(informationUrl);
		webview_activity_information_layout.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				/* 获取到网页完整的高度 */
				int contentHeight = webview_activity_information_layout
						.getContentHeight();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// The substring may appear anywhere in the URL; such links open in WebActivity
				// with the app's basketball-score string as the title.
				if (url.contains("http://www"))
				{
					Intent intent = new Intent(activity, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title",
							getString(R.string.app_basketball_score));
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);

				} else
				{
					try
					{
						// Skip the 7-character scheme prefix and the trailing character
						String json = url.substring(7,
								url.length() - 1);
						json = json.replace("%7B", "{");
						json = json.replace("%2C", ",");

						JSONObject jObject = new JSONObject(json);
						// getString throws JSONException when a key is missing, and that is caught
						// below; a type other than "team" or "user" opens nothing.
						String type = jObject.getString("type");
						String value = jObject.getString("value");

						if (type.equals("team"))
						{
							Intent teamDetailIntent = new Intent(activity,
									TeamDetailActivity.class);
							teamDetailIntent.putExtra("team_id", value);
							startActivity(teamDetailIntent);
						} else if (type.equals("user"))
						{
							Intent friendMessageIntent = new Intent(activity,
									FriendsMessageActivity.class);
							friendMessageIntent.putExtra("userId", value);
							startActivity(friendMessageIntent);
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}

				// Returning true in every branch stops the WebView from loading the tapped URL
				// itself, so each tap is either handled above or dropped.
				return true;
			}

		});

		webview_activity_information_layout
				.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public void onProgressChanged(WebView view, int newProgress)
					{
						super.onProgressChanged(view, newProgress);
						progressBar_information_layout.setProgress(newProgress);
						progressBar_information_layout.postInvalidate();
						// Only 0 and 100 change visibility: the page is hidden while a load starts
						// and shown once it completes, and values in between only move the bar.
						if (newProgress == 0)
						{
							progressBar_information_layout
									.setVisibility(View.VISIBLE);
							webview_activity_information_layout
									.setVisibility(View.GONE);
						} else if (newProgress == 100)
						{
							progressBar_information_layout
									.setVisibility(View.GONE);
							webview_activity_information_layout
									.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;

		switch (item.getItemId())
		{
		case android.R.id.home: // 点击了系统自带的返回 箭头
			// Up first walks back through pages opened inside the WebView, and closes the screen
			// only when there is no history left.
			if (webview_activity_information_layout.canGoBack())
			{
				webview_activity_information_layout.goBack(); // goBack()表示返回WebView的上一页面
			} else
			{
				finish();
			}

			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * Window progress on Activity uses a 0–10000 scale, so WebView progress of 0–100 is multiplied
	 * by 100; for example, 45 becomes 4500. The window title follows the page title.
	 */
	class chromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// 设置进度
			activity.setProgress(newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			// 设置标题
			activity.setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}
}
