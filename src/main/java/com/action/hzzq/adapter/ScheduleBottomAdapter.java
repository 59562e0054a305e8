/*
 * Lists match rounds, one row per MatchTitleInfo showing its title. getItem returns that object,
 * and the id is just the position.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.model.MatchTitleInfo;
import com.action.hzzq.sporter.R;

import java.util.ArrayList;

/**
 * 赛程轮次选择弹框的列表：每行一个轮次标题
 */
public class ScheduleBottomAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * This is the caller's list itself, so the row count follows its current size.
	 */
	private ArrayList<MatchTitleInfo> list;

	public ScheduleBottomAdapter(Context context, ArrayList<MatchTitleInfo> list) {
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
			convertView = layoutInflater.inflate(R.layout.schedulebottom_list_item, parent, false);
		}
		// The title view is looked up on each bind and its text replaced, so a recycled row shows
		// only this round.
		TextView textView = (TextView) convertView.findViewById(R.id.textView_schedulebottom_list_item);
		textView.setText(list.get(position).getMatch_title());
		return convertView;
	}
}
