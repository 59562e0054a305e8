/*
 * Lists match groups, one row per MatchGroupInfo showing its group name. getItem returns that
 * object, and the id is just the position.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.sporter.R;

import java.util.ArrayList;

/**
 * 赛程分组列表：每行一个分组名称
 */
public class SelectGroupAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * This is the caller's list itself, so the row count follows its current size.
	 */
	private ArrayList<MatchGroupInfo> list;

	public SelectGroupAdapter(Context context, ArrayList<MatchGroupInfo> list) {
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
			convertView = layoutInflater.inflate(R.layout.scheduleselect_group_item, parent, false);
		}
		// The name view is looked up on each bind and its text replaced, so a recycled row shows
		// only this group.
		TextView textView = (TextView) convertView.findViewById(R.id.textView_schedulegroup_list_item);
		textView.setText(list.get(position).getGroup_name());
		return convertView;
	}
}
