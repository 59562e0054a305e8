/*
 * Hands the caller's fragment list to a ViewPager, one page per fragment, using the state-saving
 * pager adapter.
 */
package com.action.hzzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.action.hzzq.main.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 活动详情的分页适配器：页面来自调用者的碎片列表。
 * 列表清空并换成新碎片后（详情刷新），notifyDataSetChanged 让每一页都重新建立。
 */
public class ActionDetailsPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<BaseFragment> fragmentLists;

	public ActionDetailsPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentLists) {
		super(fm);
		this.fragmentLists = fragmentLists;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentLists.get(position);
	}

	@Override
	public int getCount() {
		return fragmentLists.size();
	}

	/**
	 * Returning POSITION_NONE for every page makes the pager drop each current page on
	 * notifyDataSetChanged and call getItem again, even when the count is unchanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 刷新后旧碎片都不再显示
		return POSITION_NONE;
	}
}
