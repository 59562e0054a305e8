package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.action.hzzq.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
	private WebView webStatement;
	private String title = "";
	private String url = "";
	private Activity activity;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacypolicy);
		activity = this;

		// The launching intent must carry extras with "title" and "url"; getExtras() returns null
		// otherwise and the next line throws.
		Bundle bundle=this.getIntent().getExtras();
		title=bundle.getString("title");
		url=bundle.getString("url");
		setTitle(title);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		webStatement = (WebView)findViewById(R.id.webView_privacypolicy_statement);
		webStatement.setBackgroundColor(0); // 设置背景色
		// With LOAD_NO_CACHE the page is fetched from the network each time rather than served
		// from a cache.
		webStatement.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webStatement.getSettings().setDomStorageEnabled(true);
		webStatement.getSettings().setDatabaseEnabled(true);
		webStatement.getSettings().setJavaScriptEnabled(true); 
		
		webStatement.setWebViewClient(new WebViewClient() {
			// The method ends by returning true, so the WebView never follows a tapped link itself
			// and every link is handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				if(url.contains("http://www")){
					Intent intent = new Intent(activity, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", getString(R.string.app_basketball_score));
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					try {
		                // Drops the first seven characters and decodes only %7B and %2C, so a
		                // seven-character prefix followed by {"type":"team","value":"12"} becomes
		                // the JSON parsed below; text that does not parse lands in the
		                // JSONException catch and nothing opens.
		                String jsonStr = url.substring(7,url.length()).replace("%7B", "{").replace("%2C", ",");
		                JSONObject jObject = new JSONObject(jsonStr);
		                String type = jObject.getString("type");
		                String value = jObject.getString("value");
		                
		                // A non-empty user GUID is taken as logged in here; a type other than
		                // "team" or "user" opens nothing.
		                if(!TextUtils.isEmpty(getUserGUID())){
		                	if(type.equals("team")){
		                		Intent intent = new Intent(activity, TeamDetailActivity.class);
		            			intent.putExtra("team_id", value);
		            			startActivity(intent);
		            		}else if(type.equals("user")){
		            			Intent intent = new Intent(activity, FriendsMessageActivity.class);
		            			intent.putExtra("userId", value);
		            			startActivity(intent);
		            		}
		                }else{
		                	// Without a user GUID the tap shows a dialog whose positive button
		                	// opens LoginActivity and closes the dialog.
		                	final DialogHelper dh = new DialogHelper(activity);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);
									dialog.cancel();
								}
							});
							//alert信息  
							dh.show(getResources().getString(R.string.dialog_login_text));
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
				}
                return true;
            }
		});
		
		getWebView(webStatement);
	}
	
	/**
	 * The action bar's up button, enabled in onCreate, closes this screen; other items go to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
        	finish();
        }else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	/**
	 * Loads this.url into webStatement only when getNetworkType returns non-zero, so with no
	 * active network the view stays empty.
	 */
	public void getWebView(WebView statement){
		int checksteament = getNetworkType();
		if(checksteament!=0){
			webStatement.loadUrl(this.url);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public int getNetworkType() {

		// Returns 0 when there is no active network or the type is neither mobile nor Wi-Fi, 1 for
		// Wi-Fi, 2 for mobile, and 3 for mobile whose extra info equals "cmnet" ignoring case.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			netType = 2;
			if (extraInfo != null && !extraInfo.isEmpty()) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = 3;
				} else {
					netType = 2;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}
}
