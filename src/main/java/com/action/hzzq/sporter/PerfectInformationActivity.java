/*
 * Runs a four-step profile setup wizard: nickname, gender, birth date, then height and weight,
 * each a fragment in a pager that cannot be swiped. selectItem tracks the current step and is
 * moved only through the home and skip menu items or seleterPager. The "state" extra marks edit
 * mode, in which the skip menu is hidden and home simply closes the screen. Intent extras for
 * height, weight and gender go to the last fragment as arguments and are also exposed through
 * getters; sendBroadcast tells local listeners the user data changed.
 */
package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.action.hzzq.adapter.PerfectInformationAdapter;
import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.main.fragment.ChoiceBirthDateFragment;
import com.action.hzzq.main.fragment.ChoiceGenderFragment;
import com.action.hzzq.main.fragment.NicknameFragment;
import com.action.hzzq.main.fragment.PersonalHightAndWeightFragment;
import com.action.hzzq.sporter.view.NoScrollViewPager;

import java.util.ArrayList;

public class PerfectInformationActivity extends BaseActivity {

	private PerfectInformationAdapter myAdapter;
	private NoScrollViewPager viewPager_perfectinformation_page;
	private int selectItem = 0;
	private ArrayList<BaseFragment> fragmentLists = new ArrayList<BaseFragment>();
	private NicknameFragment nickNameFragment;
	private ChoiceGenderFragment choiceGenderFragment;
	private ChoiceBirthDateFragment choiceBirthDateFragment;
	private PersonalHightAndWeightFragment personalHightAndWeightFragment;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * True when opened to edit existing data rather than to step through the wizard.
	 */
	private boolean state = false;// 修改
	/**
	 * Replaced in onCreate by the "gender" extra, which is null when the intent lacks it.
	 */
	private String gender = "1";
	private String my_head_url;
	private String height;
	private String weight;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMy_head_url() {
		return my_head_url;
	}

	public void setMy_head_url(String my_head_url) {
		this.my_head_url = my_head_url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectinformation);
		mActivity = this;
		Intent intent = this.getIntent();
		if (intent != null) {
			state = intent.getBooleanExtra("state", false);
			// Lets the caller open the wizard directly at a given step, 0 to 3.
			selectItem = intent.getIntExtra("selectItem", 0);
			height = intent.getStringExtra("height");
			weight = intent.getStringExtra("weight");
			gender = intent.getStringExtra("gender");
		}

		nickNameFragment = new NicknameFragment();
		choiceGenderFragment = new ChoiceGenderFragment();
		choiceBirthDateFragment = new ChoiceBirthDateFragment();
		personalHightAndWeightFragment = new PersonalHightAndWeightFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("state", state);
		bundle.putString("height", height);
		bundle.putString("weight", weight);
		bundle.putString("gender", gender);
		// Only the height and weight fragment receives arguments; the other steps are created
		// without any.
		personalHightAndWeightFragment.setArguments(bundle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		initView();
	}

	public boolean getIs_Modify() {
		return state;
	}

	public String getWeight() {
		return weight;
	}

	public String getHeight() {
		return height;
	}

	@Override
	protected void onResume() {
		super.onResume();
		keyboardForces();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!state) {
			getMenuInflater().inflate(R.menu.menu_activity_perfectinformation,
					menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			if (!state) {
				// In wizard mode home steps back one page and closes the screen only from the
				// first page.
				if (selectItem != 0) {
					selectItem--;
					seleterPager(selectItem);
					keyboardForces();
				} else {
					keyboardForces();
					this.finish();
				}
			} else {
				keyboardForces();
				this.finish();
			}
			return true;
		}
		if (id == R.id.action_perfectinformation_skip) {
			// Skip advances one page; on the last page (3) it closes the screen instead.
			if (selectItem < 3) {
				selectItem++;
				seleterPager(selectItem);
				keyboardForces();
			} else if (selectItem == 3) {
				this.finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps selectItem in step with the pager so the home and skip handlers count from the page
	 * actually shown.
	 */
	public void seleterPager(int position) {
		selectItem = position;
		viewPager_perfectinformation_page.setCurrentItem(selectItem, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		viewPager_perfectinformation_page = (NoScrollViewPager) findViewById(R.id.viewPager_perfectinformation_page);
		initAction();
	}

	private void initAction() {
		myAdapter = new PerfectInformationAdapter(getSupportFragmentManager(),
				fragmentLists);
		// The order of these adds fixes the page indices 0 to 3 that selectItem and the skip limit
		// rely on.
		fragmentLists.add(nickNameFragment);
		fragmentLists.add(choiceGenderFragment);
		fragmentLists.add(choiceBirthDateFragment);
		fragmentLists.add(personalHightAndWeightFragment);
		myAdapter.notifyDataSetChanged();
		viewPager_perfectinformation_page.setAdapter(myAdapter);
		viewPager_perfectinformation_page.setCurrentItem(selectItem, false);
		// Disabling swipes means pages change only through the menu handlers and seleterPager.
		viewPager_perfectinformation_page.setNoScroll(true);
	}

	public void sendBroadcast() {
		Intent intent = new Intent();
		// Sent through the local broadcast manager, so only receivers in this app get it.
		intent.setAction("com.action.hzzq.UPDATE_USER_DATA");
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	
	
}
