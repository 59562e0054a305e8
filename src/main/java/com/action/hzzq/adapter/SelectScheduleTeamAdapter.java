/*
 * Shows participants as grid cells with avatar and nickname, read from the ParticipantsInfo at
 * each position, which getItem also returns.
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
 * 编排赛程时选择对阵队伍的网格：每格一个参赛者的头像和名称
 */
public class SelectScheduleTeamAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<ParticipantsInfo> list;

	public SelectScheduleTeamAdapter(Context context, ArrayList<ParticipantsInfo> list) {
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
			// The cell is inflated against the grid without being attached, so it takes the grid's
			// layout params.
			convertView = layoutInflater.inflate(R.layout.item_select_schedule_team, parent, false);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.imageView_selectteam_logo);
		TextView name = (TextView) convertView.findViewById(R.id.textView_selectteam_name);
		// Without options, the loader's configured defaults govern the loading and failure images.
		// Each bind sends a new request, so a reused cell is pointed at this participant's avatar.
		ImageLoader.getInstance().displayImage(list.get(position).getParticipants_logo(), logo);
		name.setText(list.get(position).getParticipants_nickname());
		return convertView;
	}
}
