/*
 * Shows the activity_level2pk layout with up-navigation in the action bar. The home button closes
 * the screen, and other menu items go to the superclass. initView is called once from onCreate,
 * and initAction is called on every resume.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.action.hzzq.model.SpiderInfo;

import java.util.ArrayList;

public class Level2PkActivity extends BaseActivity {

	private Activity activity;
	private ListView listview_all_post_detials_list;
	// 列表数据
	private ArrayList<SpiderInfo> list = new ArrayList<SpiderInfo>();
	private SpiderInfo spiderInfo = new SpiderInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level2pk);

		activity = this;

		// ActionBar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		initAction();
	}

	@Override
	protected void onPause() {
		// keyboardForces runs before the superclass pause, as in the other screens.
		keyboardForces();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void initView() {

	}

	private void initAction(){
	}

}
