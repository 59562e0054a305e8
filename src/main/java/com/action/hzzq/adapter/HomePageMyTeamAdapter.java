/*
 * Lists the user's teams, binding each row to the logo and name of the TeamListInfo at that
 * position. getItem hands back that same object, so a caller can read the chosen team from the
 * position.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的队伍列表（选择以哪支队伍参加活动）：队标和队名
 */
public class HomePageMyTeamAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<TeamListInfo> list;

	public HomePageMyTeamAdapter(Context context, ArrayList<TeamListInfo> list) {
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
			// Inflating with parent and false takes layout params from the list without attaching
			// the row, since the adapter view attaches it itself.
			convertView = layoutInflater.inflate(R.layout.fragment_main_myhomepage_myteam_item, parent, false);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.imageView_myhomepage_myteam_item_logo);
		TextView name = (TextView) convertView.findViewById(R.id.textView_myhomepage_myteam_item_name);
		// No DisplayImageOptions are passed, so the loader's configured defaults decide what shows
		// while loading or when the logo URL is empty or fails.
		ImageLoader.getInstance().displayImage(list.get(position).getTeam_logo(), logo);
		name.setText(list.get(position).getTeam_name());
		return convertView;
	}
}
