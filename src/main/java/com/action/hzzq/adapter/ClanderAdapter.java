/*
 * Renders calendar day cells from ClandarInfo entries, showing each day's date and weekday, a
 * marker on the cell flagged as today, and a schedule label when the matching marklist entry is
 * "1". marklist is read at the same position as list, and only when the two lists have the same
 * size.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.clander.ClandarInfo;
import com.action.hzzq.sporter.R;

import java.util.ArrayList;

public class ClanderAdapter extends BaseAdapter {
	public class ViewHolder{
		public TextView textView_clander_item_date;
		public TextView textView_clander_item_week;
		
		public ImageView imageView_clander_item_click;
		public ImageView imageView_clander_item_schedulelabel01;
		public ImageView imageView_clander_item_schedulelabel02;
		public ImageView imageView_clander_item_schedulelabel03;
	}
	private LayoutInflater layoutInflater;
	private ArrayList<ClandarInfo> list;
	private ArrayList<String> marklist;
	private Context context;
	public ClanderAdapter(Context context,ArrayList<ClandarInfo> list, ArrayList<String> marklist) {
		this.list=list;
		this.context=context;
		this.marklist=marklist;
		this.layoutInflater = LayoutInflater.from(context);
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
		// Each call inflates a new cell instead of reusing convertView, so visibility set for one
		// day cannot leak into another.
		ViewHolder holder=new ViewHolder();
		View view=layoutInflater.inflate(R.layout.clander_item, parent, false);
		holder.textView_clander_item_date=(TextView) view.findViewById(R.id.textView_clander_item_date);
		holder.textView_clander_item_week=(TextView) view.findViewById(R.id.textView_clander_item_week);
		holder.imageView_clander_item_click=(ImageView) view.findViewById(R.id.imageView_clander_item_click);
		holder.imageView_clander_item_schedulelabel01=(ImageView) view.findViewById(R.id.imageView_clander_item_schedulelabel01);
		holder.imageView_clander_item_schedulelabel02=(ImageView) view.findViewById(R.id.imageView_clander_item_schedulelabel02);
		holder.imageView_clander_item_schedulelabel03=(ImageView) view.findViewById(R.id.imageView_clander_item_schedulelabel03);
		
		holder.textView_clander_item_date.setText(list.get(position).getDate());
		holder.textView_clander_item_week.setText(list.get(position).getWeek());
		if (list.get(position).isToDayFlag()) {
			holder.imageView_clander_item_click.setVisibility(View.VISIBLE);
		}else {
			holder.imageView_clander_item_click.setVisibility(View.GONE);
		}
		// Example: with 7 days and 7 marks where index 3 is "1", only day 3 shows the label; if
		// marklist has 6 entries every label is hidden, since the size check also keeps
		// marklist.get in range. INVISIBLE keeps the label's space, unlike the GONE used for the
		// today marker.
		if (marklist.size()==list.size()&&marklist.get(position).equals("1")) {
			holder.imageView_clander_item_schedulelabel02.setVisibility(View.VISIBLE);
		}else {
			holder.imageView_clander_item_schedulelabel02.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
