/*
 * Shows the app's version name and its introduction text. newInstance stores a section number in
 * the arguments, and onAttach passes it to MainActivity.onSectionAttached when the host is a
 * MainActivity.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;

/**
 * 关于我们：版本号和简介。
 */
public class AbourtUsFragment extends BaseFragment {

	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Use this factory rather than the constructor, because onAttach reads the section number from
	 * the arguments and would find none otherwise.
	 */
	public static AbourtUsFragment newInstance(int sectionNumber) {
		AbourtUsFragment fragment = new AbourtUsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Other hosts are allowed; they simply get no section callback.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_abourt_us_main, container, false);
		// Stays empty if the package lookup fails, so the label then shows only the prefix text.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.textView_main_fragment_abourtus_version))
				.setText(getString(R.string.textView_main_fragment_abourtus_verson_text) + version);
		((TextView) view.findViewById(R.id.textView_main_fragment_abourtus_introduction))
				.setText(R.string.textView_main_fragment_abourtus_introduction_texts);
		return view;
	}
}
