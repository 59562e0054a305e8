/*
 * Backs the city list. getView shows each SortModel's name and highlights the row whose index
 * equals selectItem, and the two section methods map rows to and from the first character of their
 * sort letters.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.htz.alphabeticalorder.SortModel;

import java.util.List;

/**
 * 城市选择列表：第 0 行为 GPS 定位行，其余为按拼音首字母排好序的城市。
 * 选中的行（点击的行；选择模式下一开始是调用方传来的城市）高亮显示。
 */
public class LocationListAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<SortModel> list;
	/**
	 * Index of the highlighted row; -1 highlights nothing.
	 */
	private int selectItem = -1;

	public LocationListAdapter(Context context, List<SortModel> list, boolean isSelectGps, String locationString) {
		this.context = context;
		this.list = list;
		if (isSelectGps && locationString != null) {
			// The scan starts at 1, so row 0 (the GPS row) is never preselected. The first row
			// whose name equals locationString exactly wins, and with no match selectItem stays
			// -1.
			for (int i = 1; i < list.size(); i++) {
				if (locationString.equals(list.get(i).getName())) {
					selectItem = i;
					break;
				}
			}
		}
	}

	/** 设置选中的行 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.gpslocation_list_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.textView_gpslocation_list_title);
		title.setText(list.get(position).getName());
		// Both branches set the background, so a row that was highlighted loses the highlight when
		// it is recycled for another city.
		convertView.setBackgroundColor(position == selectItem ? Color.parseColor("#FFE0B2") : Color.TRANSPARENT);
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Rows with null or empty sort letters fall into the '#' section. Otherwise the section is
		// the first character's code; for example, "B" gives 66.
		return (letters == null || letters.length() == 0) ? '#' : letters.charAt(0);
	}

	/** 某字母第一次出现的行，没有时返回 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0 && Character.toUpperCase(sortStr.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided; only the mapping between positions and sections is
		// implemented.
		return null;
	}
}
