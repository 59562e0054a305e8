/*
 * Supplies the two pages of a contacts pager: position 0 is the friends list and position 1 the
 * team list.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.main.fragment.NewFriendsListFragment;
import com.action.hzzq.main.fragment.TeamListFragment;

public class ContactsAdapter extends FragmentPagerAdapter {
	private NewFriendsListFragment friendFragment;
	private TeamListFragment teamFragment;
	private Context context;
	public ContactsAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context=context;
	}

	@Override
	public Fragment getItem(int position) {
		// Each fragment is created on first request and kept in a field, so later calls return the
		// same instance; positions other than 0 and 1 return null, and getCount's fixed 2 keeps
		// the pager from requesting them.
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			if (friendFragment == null) {
				friendFragment = new NewFriendsListFragment();
			}
			fragment = friendFragment;
			break;
		case 1:
			if (teamFragment == null) {
				teamFragment = new TeamListFragment();
			}
			fragment = teamFragment;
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
