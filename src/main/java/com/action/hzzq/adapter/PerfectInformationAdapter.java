/*
 * Hands the caller's step fragments to a ViewPager in list order, one page per fragment.
 */
package com.action.hzzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.main.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 完善资料的分步页面：昵称、性别、生日、身高体重
 */
public class PerfectInformationAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragmentLists;

	public PerfectInformationAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentLists) {
		super(fm);
		this.fragmentLists = fragmentLists;
	}

	@Override
	public Fragment getItem(int position) {
		// This pager keeps created fragments in the fragment manager, so getItem is called for a
		// position only when no fragment exists for it yet.
		return fragmentLists.get(position);
	}

	@Override
	public int getCount() {
		return fragmentLists.size();
	}
}
