/*
 * Hosts the main sections behind a navigation drawer and swaps the matching fragment into the
 * container when a drawer item is chosen. Drawer positions 1 and 2 show their section only when
 * logged in; otherwise they show a login-or-register fragment. Every drawer switch also updates
 * the action-bar title. A local broadcast on logout resets the drawer header and returns to the
 * first section.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;

import com.action.hzzq.main.fragment.AbourtUsFragment;
import com.action.hzzq.main.fragment.MainPageFragment;
import com.action.hzzq.main.fragment.PersonalFolderFragment;
import com.action.hzzq.main.fragment.SafetyManagementFragment;

/**
 * 主界面：左侧抽屉选择各个栏目。
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	private LocalBroadcastManager mLocalBroadcastManager;

	/** 退出登录后回到首页 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restores the placeholder name and default picture in the drawer header. Selecting
			// item 0 then goes through onNavigationDrawerItemSelected to show the main page.
			mNavigationDrawerFragment.setUserName(getString(R.string.MainActivity_fragment_title_username));
			mNavigationDrawerFragment.setUserPhoto(R.drawable.groupinginformation_list_out_back_image, false);
			mNavigationDrawerFragment.selectItem(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), this);

		// open：启动时要打开的栏目
		int open = getIntent().getIntExtra("open", 0);
		// Runs only on a fresh start; after recreation savedInstanceState is set and the restored
		// fragments are kept. An open value of 0, or no value, selects nothing here.
		if (open > 0 && savedInstanceState == null) {
			mNavigationDrawerFragment.selectItem(open);
		}

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so logout broadcasts reach this screen
		// for its whole lifetime.
		mLocalBroadcastManager.registerReceiver(logoutReceiver, new IntentFilter("com.action.hzzq.UPDATE_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(logoutReceiver);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Fragment fragment;
		// Fragment numbers are position + 1. For example, position 2 without login gives
		// LoginOrRegisterFragment.newInstance(3) and the title for number 3.
		switch (position) {
		case 3:
			fragment = AbourtUsFragment.newInstance(position + 1);
			break;
		case 2:
			fragment = isLogin() ? new SafetyManagementFragment() : LoginOrRegisterFragment.newInstance(position + 1);
			break;
		case 1:
			fragment = isLogin() ? new PersonalFolderFragment() : LoginOrRegisterFragment.newInstance(position + 1);
			break;
		default:
			fragment = MainPageFragment.newInstance(position + 1);
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		onSectionAttached(position + 1);
	}

	@Override
	public void onClickLogin() {
		if (!isLogin()) {
			// Unlike drawer selection, this replacement does not call onSectionAttached, so the
			// action-bar title keeps its previous value.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginOrRegisterFragment.newInstance(0)).commit();
		}
	}

	public void onSectionAttached(int number) {
		// Numbers 1 to 4 map to the section titles. Any other number, such as 5 from position 4,
		// falls to the login title.
		switch (number) {
		case 1:
			mTitle = getString(R.string.MainActivity_fragment_title01);
			break;
		case 2:
			mTitle = getString(R.string.MainActivity_fragment_title02);
			break;
		case 3:
			mTitle = getString(R.string.MainActivity_fragment_title03);
			break;
		case 4:
			mTitle = getString(R.string.MainActivity_fragment_title04);
			break;
		default:
			mTitle = getString(R.string.MainActivity_fragment_title_login);
			break;
		}
		restoreActionBar();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}
}
