/*
 * Shows one full-size image whose URL comes from the imageUrl extra, loaded through the shared
 * ImageLoader instance. Tapping the image or the Up button finishes the activity.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看一张大图：图片地址由 imageUrl 传入，点图片或返回键关闭。
 */
public class LookImageActivity extends BaseActivity {

	private ImageView imageview_lookimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookimage);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		imageview_lookimage = (ImageView) findViewById(R.id.imageview_lookimage);
		// The image loads asynchronously, so the view can stay empty briefly while the download
		// runs.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), imageview_lookimage);
		imageview_lookimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
