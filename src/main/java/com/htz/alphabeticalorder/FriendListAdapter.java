/*
 * Feeds a ListView from a caller-owned list of SortModel rows and, through SectionIndexer, maps
 * rows to letter groups and back. getView reuses inflated rows through ViewHolder, fills in the
 * texts and the gender icon, and asks the shared ImageLoader for the avatar using the options
 * built in the constructor. A row shows its catalog bar only when its position equals
 * getPositionForSection of its own section, so the bar logic relies on rows with equal letters
 * sitting together. deleteByPosition edits the same list and refreshes the view.
 */
package com.htz.alphabeticalorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * 好友列表Adapter：按分组字母排好序的好友，每组第一行显示字母栏。
 * 行里隐藏的 friend_guid / myfriend_id 保存好友的 GUID 和 ID，供点击和长按时读取。
 */
public class FriendListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Held by reference, not copied, so deleteByPosition removes rows from the caller's own list.
	 * Rows of one letter are expected to be adjacent, as PinyinComparator sorts them, because only
	 * the first row of each letter gets the catalog bar.
	 */
	private List<SortModel> list;
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FriendListAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
		// The stub, empty-URI and failure cases all show no_user_head. Images are cached both in
		// memory and on disc, so rows scrolled back into view reuse them.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/** 删除一行并刷新列表 */
	public void deleteByPosition(int position) {
		// Out-of-range positions are ignored without a refresh, and on an empty list every
		// position is out of range.
		if (position >= 0 && position < list.size()) {
			list.remove(position);
			notifyDataSetChanged();
		}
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
		// Ids are positions, so after deleteByPosition the id of every later row drops by one.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		// A fresh row is inflated against parent without being attached, and its child views are
		// looked up once and kept in the tag; recycled rows reuse that holder.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_friendslist_list_item_new, parent, false);
			viewHolder.tvName = (TextView) view.findViewById(R.id.textView_fragment_main_friends_new_list_friendsname);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.textView_fragment_main_friends_new_list_catalog);
			viewHolder.tvUserGuid = (TextView) view.findViewById(R.id.textView_fragment_main_friends_new_list_friend_guid);
			viewHolder.tvUserId = (TextView) view.findViewById(R.id.textView_fragment_main_friends_new_list_myfriend_id);
			viewHolder.tvCity = (TextView) view.findViewById(R.id.textView_fragment_main_friends_new_list_friendscity);
			viewHolder.ivGender = (ImageView) view.findViewById(R.id.image_fragment_main_friends_new_list_logo_gender);
			viewHolder.ivLogo = (ImageView) view.findViewById(R.id.imageView_fragment_main_friends_new_list_friendsHead);
			viewHolder.llCatalog = (LinearLayout) view.findViewById(R.id.linearlayout_fragment_main_friends_new_list_catalogbackground);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该组的第一行显示字母栏
		int section = getSectionForPosition(position);
		// Example: rows with letters #, A, A, B give sections 35, 65, 65, 66. For row 2,
		// getPositionForSection(65) returns 1, so row 2 hides the bar and row 1 shows it.
		if (position == getPositionForSection(section)) {
			viewHolder.llCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// The bar must be hidden on every call because a recycled view may still show the bar
			// of the row it held before.
			viewHolder.llCatalog.setVisibility(View.GONE);
		}

		viewHolder.tvName.setText(mContent.getName());
		viewHolder.tvCity.setText(mContent.getFriends_city());
		viewHolder.tvUserGuid.setText(mContent.getUserGuid());
		viewHolder.tvUserId.setText(mContent.getUserId());
		// 性别 "1" 为男，其它为女
		if ("1".equals(mContent.getFriends_gender())) {
			viewHolder.ivGender.setImageResource(R.drawable.personalpower_head_man);
		} else {
			viewHolder.ivGender.setImageResource(R.drawable.personalpower_head_woman);
		}
		imageLoader.displayImage(mContent.getLogoURL(), viewHolder.ivLogo, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A load that completes without a bitmap still ends on the default head.
				if (loadedImage == null) {
					((ImageView) view).setImageResource(R.drawable.no_user_head);
				}
			}
		});
		return view;
	}

	final static class ViewHolder {
		LinearLayout llCatalog;
		TextView tvLetter;
		TextView tvName;
		TextView tvCity;
		TextView tvUserGuid;
		TextView tvUserId;
		ImageView ivGender;
		ImageView ivLogo;
	}

	/**
	 * 某行所在分组：分组字母的首字符
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// The section is the code of the first character, taken as is: "B" gives 66, "b" gives 98,
		// and null or empty letters give '#' (35).
		return (letters == null || letters.length() == 0) ? '#' : letters.charAt(0);
	}

	/**
	 * 某分组（字母）第一次出现的行，没有时返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// The stored letter is uppercased before it is compared with section, and rows with
			// null or empty letters never match. The scan starts from the top on each call, and
			// getView makes one such call per row.
			if (sortStr != null && sortStr.length() > 0 && Character.toUpperCase(sortStr.charAt(0)) == section) {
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
