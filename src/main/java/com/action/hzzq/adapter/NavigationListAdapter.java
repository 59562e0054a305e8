/*
 * Backs a navigation drawer list of text labels. addItem appends a label and its count to two
 * parallel lists. setSelectItem marks one row, and getView colors that row and shows its
 * indicator, giving all rows alternating backgrounds. setSelectItem only stores the index, so the
 * caller must call notifyDataSetChanged for the highlight to move.
 */
package com.action.hzzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

import java.util.ArrayList;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class NavigationListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<String> mData = new ArrayList<>();
	private ArrayList<Integer> mImageData = new ArrayList<>();
	private ArrayList<Integer> mImageCheckData = new ArrayList<>();

	/**
	 * Kept index-aligned with mData, since addItem appends to both together.
	 */
	private ArrayList<Integer> mCount = new ArrayList<>();
	/**
	 * isEnabled reports every position listed here as disabled.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<>();

	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public NavigationListAdapter(Context context)
	{
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public void addItem(final String item, int count)
	{
		mData.add(item);
		mCount.add(count);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount()
	{
		// Declares two view types; getItemViewType is not overridden, so BaseAdapter reports type
		// 0 for every row.
		return 2;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Positions not in sectionHeader fall through to BaseAdapter's default.
		return sectionHeader.contains(position) ? false : super
				.isEnabled(position);
	}

	public void setFriendNotifyCount(int count)
	{
		// Index 1 is the second item added; this throws IndexOutOfBoundsException unless at least
		// two items exist, and it does not notify the list.
		this.mCount.set(1, count);
	}

	public void setNotifyCount(int count)
	{
		// Index 3 needs at least four added items, otherwise this throws
		// IndexOutOfBoundsException.
		this.mCount.set(3, count);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public String getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_navigation_list_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textview_fragment_list_item);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView_fragment_list_selectitem);
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_fragment_background);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(mData.get(position));
		// Only the selected row gets act_text_colors and the visible indicator; every other row is
		// reset to white with the indicator gone, which clears leftovers on recycled views.
		if (position == selectItem)
		{
			holder.textView.setTextColor(mContext.getResources().getColor(
					R.color.act_text_colors));
			holder.imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.textView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.imageView.setVisibility(View.GONE);
		}

		// Even positions use item01 and odd positions use item02, so rows 0 and 2 get item01 and
		// row 1 gets item02.
		if (position % 2 == 0)
		{
			holder.relativeLayout
					.setBackgroundColor(mContext
							.getResources()
							.getColor(
									R.color.navigation_drawer_fragment_listview_item01));
		}
		else
		{
			holder.relativeLayout
					.setBackgroundColor(mContext
							.getResources()
							.getColor(
									R.color.navigation_drawer_fragment_listview_item02));
		}

		return convertView;
	}

	public class ViewHolder
	{
		public TextView textView;
		public ImageView imageView;
		public RelativeLayout relativeLayout;
	}
}
