/*
 * Supplies the two pages of a personal center pager: position 0 is a PersonalPowerFragment and
 * position 1 is a ScheduleManagementFragment. Each is created on first request and then reused
 * from its field.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.main.fragment.PersonalPowerFragment;
import com.action.hzzq.main.fragment.ScheduleManagementFragment;

public class PersonalCenterAdapter extends FragmentPagerAdapter {
	private PersonalPowerFragment personalPowerFragment;
	private ScheduleManagementFragment scheduleManagementFragment;
	private Context context;

	public PersonalCenterAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int arg0) {
		Fragment fragment = null;
		// Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
		switch (arg0) {
		case 0:
			if (personalPowerFragment == null) {
				personalPowerFragment = new PersonalPowerFragment();
			}
			fragment = personalPowerFragment;
			break;
		case 1:
			if (scheduleManagementFragment == null) {
				scheduleManagementFragment = new ScheduleManagementFragment();
			}
			fragment = scheduleManagementFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
