/*
 * Lists an activity's participants, binding each row to the avatar, nickname and location of the
 * ParticipantsInfo at that position. getItem returns that same object.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动参加者列表：头像、名称、所在城市（个人或队伍）
 */
public class ParticipantsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * This is the caller's list itself, so getCount follows its current size.
	 */
	private ArrayList<ParticipantsInfo> list;

	public ParticipantsAdapter(Context context, ArrayList<ParticipantsInfo> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The three child views are found again on each bind. Every field is rewritten, so a
			// reused row shows only this participant.
			convertView = layoutInflater.inflate(R.layout.fragment_action_page_member_item, parent, false);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.imageView_fragment_actionpage_member_head);
		TextView name = (TextView) convertView.findViewById(R.id.textView_fragment_actionpage_member_name_item);
		TextView location = (TextView) convertView.findViewById(R.id.textView_fragment_actionpage_member_location);
		ParticipantsInfo info = list.get(position);
		// Passing no options leaves the placeholder, the failure image and caching to the loader's
		// configured defaults.
		ImageLoader.getInstance().displayImage(info.getParticipants_logo(), head);
		name.setText(info.getParticipants_nickname());
		location.setText(info.getParticipants_loaction());
		return convertView;
	}
}
