/*
 * Feeds a list of activity entries to an Android list view, inflating a row layout and filling it
 * from the entry at each position. getView caches a row's child views in a ViewHolder kept as the
 * row's tag, so a recycled row skips the lookups. An entry's activity type picks a red, blue or
 * yellow set of backgrounds and icons, its match-day flag chooses between a score panel and a
 * status panel, and an empty start time hides the clock and time. The list is held by reference,
 * not copied, so changes to it show in later getCount and getView calls.
 */
package com.action.hzzq.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

import java.util.ArrayList;

public class MineActivityAdapter extends BaseAdapter {
	
	/**
	 * Backing data shared with whoever built the adapter; getCount, getItem and getView read it
	 * directly, so a null list makes them throw.
	 */
	private ArrayList<MineActivityInfo> list;
	/**
	 * Built once from the context in the constructor and reused for every row inflation.
	 */
	private LayoutInflater layoutInflater;
	private Context context;

	public MineActivityAdapter(Context context, ArrayList<MineActivityInfo> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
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
		// Uses the position as the id, so an entry's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// children are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false lets the row take the parent's layout params without being
			// attached; the list view attaches it itself.
			convertView = layoutInflater.inflate(R.layout.mine_activity_list_item, parent, false);
			
			holder.linearLayout_mineactlist_background = (LinearLayout)convertView.findViewById(R.id.linearLayout_mineactlist_background);
			holder.imageView_mineactlist_act_type = (ImageView)convertView.findViewById(R.id.imageView_mineactlist_act_type);
			holder.relativeLayout_mineactlist_nomatch = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_nomatch);
			holder.textView_mineactlist_nomatch_content = (TextView)convertView.findViewById(R.id.textView_mineactlist_nomatch_content);
			holder.imageView_mineactlist_act_clock = (ImageView)convertView.findViewById(R.id.imageView_mineactlist_act_clock);
			holder.textView_mineactlist_actionname = (TextView)convertView.findViewById(R.id.textView_mineactlist_actionname);
			holder.textView_mineactlist_activity_time = (TextView)convertView.findViewById(R.id.textView_mineactlist_activity_time);
			holder.relativeLayout_mineactlist_match = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_match);
			holder.relativeLayout_mineactlist_arrow01 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_arrow01);
			holder.relativeLayout_mineactlist_arrow02 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_arrow02);
			holder.textView_mineactlist_home_score = (TextView)convertView.findViewById(R.id.textView_mineactlist_home_score);
			holder.textView_mineactlist_away_score = (TextView)convertView.findViewById(R.id.textView_mineactlist_away_score);
			holder.textView_mineactlist_home_name = (TextView)convertView.findViewById(R.id.textView_mineactlist_home_name);
			holder.textView_mineactlist_away_name = (TextView)convertView.findViewById(R.id.textView_mineactlist_away_name);
			holder.relativeLayout_mineactlist_colorpiece01 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_colorpiece01);
			holder.relativeLayout_mineactlist_colorpiece02 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_mineactlist_colorpiece02);
			holder.imageView_mineactlist_home_icon = (ImageView)convertView.findViewById(R.id.imageView_mineactlist_home_icon);
			
			// Tagging the row with its holder lets the else branch recover the cached views when
			// this row comes back for reuse.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// Every text is set again on each call because a recycled row still shows the previous
		// entry's values.
		holder.textView_mineactlist_actionname.setText(list.get(position).getActivity_name());
		holder.textView_mineactlist_activity_time.setText(list.get(position).getActivity_start_time());
		holder.textView_mineactlist_home_score.setText(list.get(position).getHome_score());
		holder.textView_mineactlist_away_score.setText(list.get(position).getAway_score());
		holder.textView_mineactlist_home_name.setText(list.get(position).getHome_team_name());
		holder.textView_mineactlist_away_name.setText(list.get(position).getAway_team_name());
		holder.textView_mineactlist_nomatch_content.setText(list.get(position).getActivity_status_title());
		
		// Type 1 paints the row red, 2 blue and 3 yellow; any other value leaves whatever colours
		// and icons the recycled row already had, and a null type throws.
		if (list.get(position).getActivity_type().equals("1")){
			holder.linearLayout_mineactlist_background.setBackgroundResource(R.drawable.schedulemanagement_name_red);
        	holder.imageView_mineactlist_act_type.setImageResource(R.drawable.schedulemanagement_icon_launched);
        	holder.relativeLayout_mineactlist_nomatch.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
            holder.relativeLayout_mineactlist_arrow01.setBackgroundResource(R.drawable.schedulemanagement_name_red_arrow01);
            holder.relativeLayout_mineactlist_arrow02.setBackgroundResource(R.drawable.schedulemanagement_name_red_arrow02);
            holder.relativeLayout_mineactlist_colorpiece01.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
            holder.relativeLayout_mineactlist_colorpiece02.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
            holder.imageView_mineactlist_home_icon.setImageResource(R.drawable.schedulemanagement_name_red_label);
		} else if (list.get(position).getActivity_type().equals("2")) {
			holder.linearLayout_mineactlist_background.setBackgroundResource(R.drawable.schedulemanagement_name_blue);
        	holder.imageView_mineactlist_act_type.setImageResource(R.drawable.schedulemanagement_icon_participate);
	        holder.relativeLayout_mineactlist_nomatch.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
	        holder.relativeLayout_mineactlist_arrow01.setBackgroundResource(R.drawable.schedulemanagement_name_blue_arrow01);
	        holder.relativeLayout_mineactlist_arrow02.setBackgroundResource(R.drawable.schedulemanagement_name_blue_arrow02);
	        holder.relativeLayout_mineactlist_colorpiece01.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
	        holder.relativeLayout_mineactlist_colorpiece02.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
	        holder.imageView_mineactlist_home_icon.setImageResource(R.drawable.schedulemanagement_name_blue_label);
		} else if (list.get(position).getActivity_type().equals("3")) {
			holder.linearLayout_mineactlist_background.setBackgroundResource(R.drawable.schedulemanagement_name_yellow);
        	holder.imageView_mineactlist_act_type.setImageResource(R.drawable.schedulemanagement_icon_focus);
	        holder.relativeLayout_mineactlist_nomatch.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
	        holder.relativeLayout_mineactlist_arrow01.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_arrow01);
	        holder.relativeLayout_mineactlist_arrow02.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_arrow02);
	        holder.relativeLayout_mineactlist_colorpiece01.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
	        holder.relativeLayout_mineactlist_colorpiece02.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
	        holder.imageView_mineactlist_home_icon.setImageResource(R.drawable.schedulemanagement_name_yellow_label);
		}
		
		// Match day 1 shows the score panel and hides the status panel; any other value does the
		// reverse, so exactly one of the two is visible. A null value throws.
		if (list.get(position).getMatch_day().equals("1")){
			holder.relativeLayout_mineactlist_nomatch.setVisibility(View.GONE);
			holder.relativeLayout_mineactlist_match.setVisibility(View.VISIBLE);
		} else {
			holder.relativeLayout_mineactlist_nomatch.setVisibility(View.VISIBLE);
			holder.relativeLayout_mineactlist_match.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the clock and time taking up their space, so the row
		// layout does not shift when the start time is null or empty.
		if (TextUtils.isEmpty(list.get(position).getActivity_start_time())) {
			holder.imageView_mineactlist_act_clock.setVisibility(View.INVISIBLE);
			holder.textView_mineactlist_activity_time.setVisibility(View.INVISIBLE);
		} else {
			holder.imageView_mineactlist_act_clock.setVisibility(View.VISIBLE);
			holder.textView_mineactlist_activity_time.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Caches the row's child views so getView binds data without repeated lookups; one instance
	 * lives in each inflated row's tag.
	 */
	public class ViewHolder
    {
        public LinearLayout linearLayout_mineactlist_background;
        public ImageView imageView_mineactlist_act_type;
        public RelativeLayout relativeLayout_mineactlist_nomatch;
        public TextView textView_mineactlist_nomatch_content;
        public ImageView imageView_mineactlist_act_clock;
        public TextView textView_mineactlist_actionname;
        public TextView textView_mineactlist_activity_time;
        public RelativeLayout relativeLayout_mineactlist_match;
        public RelativeLayout relativeLayout_mineactlist_arrow01;
        public RelativeLayout relativeLayout_mineactlist_arrow02;
        public TextView textView_mineactlist_home_score;
        public TextView textView_mineactlist_away_score;
        public TextView textView_mineactlist_home_name;
        public TextView textView_mineactlist_away_name;
        public RelativeLayout relativeLayout_mineactlist_colorpiece01;
        public RelativeLayout relativeLayout_mineactlist_colorpiece02;
        public ImageView imageView_mineactlist_home_icon;
    }
}
