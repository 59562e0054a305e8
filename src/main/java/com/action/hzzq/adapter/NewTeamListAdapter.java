/*
 * Shows the user's teams grouped by sort letter, one row each with logo, name and city. getView
 * asks getSectionForPosition for a row's letter and getPositionForSection for that letter's first
 * row, and the letter header appears only where the two agree. Rows sharing a letter must
 * therefore sit together to get one header per group.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的小组列表：按拼音首字母排好序的小组，每组第一行显示字母栏。
 * 行里隐藏的 guid / id 保存小组创建者 GUID 和小组 ID，供点击时读取。
 */
public class NewTeamListAdapter extends BaseAdapter implements SectionIndexer {
	private List<TeamListInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by every row: the placeholder head shows while loading, for empty URLs and on
	 * failure, with memory and disc caching.
	 */
	private DisplayImageOptions options;

	public NewTeamListAdapter(Context context, List<TeamListInfo> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		// A new row finds its children once and saves them as its tag, and a recycled row takes
		// them back from the tag. Every row must therefore come from this adapter's own layout.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.myteamlist_list_item, parent, false);
			holder = new ViewHolder();
			holder.llCatalog = (LinearLayout) convertView.findViewById(R.id.linearlayout_myTeamList_list_catalogbackground);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.textView_myTeamList_list_catalog);
			holder.ivLogo = (CircleImageView) convertView.findViewById(R.id.imageView_myTeamList_list_teamHead);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView_myTeamList_list_title);
			holder.tvCity = (TextView) convertView.findViewById(R.id.textView_myTeamList_list_city);
			holder.tvGuid = (TextView) convertView.findViewById(R.id.textView_myTeamList_list_guid);
			holder.tvId = (TextView) convertView.findViewById(R.id.textView_myTeamList_list_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With letters A, A, B: row 1 maps to 'A', whose first row is 0, so its header hides; row
		// 2 maps to 'B', whose first row is 2, so its header shows. A row with empty letters maps
		// to '#', which only matches rows whose letters start with '#', so such a row never gets a
		// header. Each check scans from the top of the list.
		TeamListInfo info = list.get(position);
		// 该组的第一行显示字母栏
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.llCatalog.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(info.getSortLetters());
		} else {
			holder.llCatalog.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(info.getTeam_name());
		holder.tvCity.setText(info.getTeam_city());
		// The creator GUID and team ID are written on every bind, so a recycled row carries this
		// team's values when they are read later.
		holder.tvGuid.setText(info.getTeam_creator_guid());
		holder.tvId.setText(info.getTeam_id());
		ImageLoader.getInstance().displayImage(info.getTeam_logo(), holder.ivLogo, options);
		return convertView;
	}

	static class ViewHolder {
		LinearLayout llCatalog;
		TextView tvLetter;
		CircleImageView ivLogo;
		TextView tvTitle;
		TextView tvCity;
		TextView tvGuid;
		TextView tvId;
	}

	/** 某行所在分组：分组字母的首字符 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return (letters == null || letters.length() == 0) ? '#' : letters.charAt(0);
	}

	/** 某分组（字母）第一次出现的行，没有时返回 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
