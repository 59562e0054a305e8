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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.action.hzzq.main.fragment.BaseFragment;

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
		if (open > 0 && savedInstanceState == null) {
			mNavigationDrawerFragment.selectItem(open);
		}

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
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
		switch (position) {
		case 3:
			fragment = SectionFragment.newInstance(position + 1, R.layout.fragment_abourt_us_main);
			break;
		case 1:
		case 2:
			fragment = LoginOrRegisterFragment.newInstance(position + 1);
			break;
		default:
			fragment = SectionFragment.newInstance(position + 1, R.layout.fragment_main_page);
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onClickLogin() {
		if (!isLogin()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginOrRegisterFragment.newInstance(0)).commit();
		}
	}

	public void onSectionAttached(int number) {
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

	/**
	 * 首页、关于我们等栏目
	 */
	public static class SectionFragment extends BaseFragment {

		private static final String ARG_SECTION_NUMBER = "section_number";
		private static final String ARG_LAYOUT = "layout";

		public static SectionFragment newInstance(int sectionNumber, int layout) {
			SectionFragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			args.putInt(ARG_LAYOUT, layout);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
		}

		@Override
		public void onAttach(android.app.Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}
}
