/*
 * Fills a grid with team members' round avatars, one cell per TeamdetialMenberInfo, each loaded
 * from that member's user logo.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.action.hzzq.model.TeamdetialMenberInfo;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 小组详情页的成员头像网格，每格一个成员头像。
 */
public class ShowTeamMemberAdapter extends BaseAdapter {
	private ArrayList<TeamdetialMenberInfo> list;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	public ShowTeamMemberAdapter(Context context, ArrayList<TeamdetialMenberInfo> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// One options object serves all cells: the no-user head while loading, for an empty URL or
		// a failed load, with memory and disc caching.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
			convertView = layoutInflater.inflate(R.layout.teamdetail_new_show_member, parent, false);
		}
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.imageView_teamdetial_new_menber_item);
		// Each bind sends a new request for this position's logo, so a recycled cell shows the
		// placeholder rather than another member's face until its own loads.
		ImageLoader.getInstance().displayImage(list.get(position).getUser_logo(), head, options);
		return convertView;
	}
}
