/*
 * Feeds a two-step password recovery pager: position 0 is the step-one fragment and position 1 the
 * step-two fragment.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.main.fragment.NewFindPasswordStep1Fragment;
import com.action.hzzq.main.fragment.NewFindPasswordStep2Fragment;

public class FindPasswordAdapter extends FragmentPagerAdapter {
	private NewFindPasswordStep1Fragment getVerifyFragment;
	private NewFindPasswordStep2Fragment resetFragment;
	private Context context;
	public FindPasswordAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context=context;
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are created lazily and cached in fields, so repeated requests for a position
		// get the same instance; any position outside 0 and 1 returns null, and getCount of 2
		// keeps the pager within range.
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			if (getVerifyFragment == null) {
				getVerifyFragment = new NewFindPasswordStep1Fragment();
			}
			fragment = getVerifyFragment;
			break;
		case 1:
			if (resetFragment == null) {
				resetFragment = new NewFindPasswordStep2Fragment();
			}
			fragment = resetFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
