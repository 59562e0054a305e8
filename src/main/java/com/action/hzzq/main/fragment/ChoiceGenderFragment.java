package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.R;

/**
 * 选择性别页面：男 "1"，女 "2"，选中后进入选择生日
 */
public class ChoiceGenderFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Activity activity;
	private LinearLayout linearLayout_fragment_choicegender_new_male;
	private LinearLayout linearLayout_fragment_choicegender_new_female;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_choicegender_new, container, false);
		activity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		linearLayout_fragment_choicegender_new_male = (LinearLayout) view.findViewById(R.id.linearLayout_fragment_choicegender_new_male);
		linearLayout_fragment_choicegender_new_female = (LinearLayout) view.findViewById(R.id.linearLayout_fragment_choicegender_new_female);
		linearLayout_fragment_choicegender_new_male.setOnClickListener(this);
		linearLayout_fragment_choicegender_new_female.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_fragment_choicegender_new_male:
			choose("1");
			break;
		case R.id.linearLayout_fragment_choicegender_new_female:
			choose("2");
			break;
		default:
			break;
		}
	}

	private void choose(String gender) {
		((PerfectInformationActivity) activity).setGender(gender);
		((BaseActivity) activity).setUserGender(gender);
		((PerfectInformationActivity) activity).seleterPager(2);
		((BaseActivity) activity).keyboardForces();
	}
}
