/*
 * Shows a tools screen whose one entry launches a separate basketball-recording app by its package
 * name. If that launch throws for any reason, the screen shows an error tip and opens a download
 * link with a VIEW intent instead. The action bar's home button calls keyboardForces and then
 * closes the screen.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.action.hzzq.util.ErrorTipToast;

public class ToolActivity extends BaseActivity implements View.OnClickListener
{
	private Activity activity;
	private ActionBar actionBar;

	private LinearLayout linearLayout_tool_app1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		activity = this;

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		initView();
	}

	private void initView()
	{
		linearLayout_tool_app1 = (LinearLayout) findViewById(R.id.linearLayout_tool_app1);
		linearLayout_tool_app1.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		if (item.getItemId() == android.R.id.home)
		{
			keyboardForces();
			finish();
			ret = true;
		} else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearLayout_tool_app1:
			gotoApp1();
			break;

		default:
			break;
		}
	}

	private void gotoApp1()
	{
		try
		{
			// 启动篮球记一记
			PackageManager packageManager = activity.getPackageManager();
			Intent intent = new Intent();
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher entry, and starting a null intent throws, so the not-installed case ends up
			// in the catch below.
			intent = packageManager.getLaunchIntentForPackage("com.hzzq.basketballrecordlite");
			startActivity(intent);
		} catch (Exception e)
		{
			// 尚未安装,前往浏览器下载
			ErrorTipToast errorTipToast = new ErrorTipToast(activity ,R.string.tool_app_tip2);
			// Every exception from the try lands here, not only a missing package, and each one
			// leads to both the tip and the browser download.
			errorTipToast.show();

			Uri uri = Uri.parse("http://cdn.example/app/app_download.apk");
			Intent localIntent = new Intent("android.intent.action.VIEW", uri);
			startActivity(localIntent); 
			
		}

	}

}
