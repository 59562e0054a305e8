/*
 * Binds each comment on a post to one row. The commenter's avatar goes through the image loader,
 * and the nickname, text and time are taken straight from the PostDiscussInfo at that position.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 帖子详情的评论列表：评论人头像、名字、内容和时间。
 */
public class ForumAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, so anything the caller adds appears after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PostDiscussInfo> list;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	public ForumAdapter(Context context, ArrayList<PostDiscussInfo> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// The same placeholder head is used while loading, for an empty URL and on failure. A
		// recycled row therefore shows the placeholder rather than the previous commenter's avatar
		// until its own loads, and loaded images are cached in memory and on disc.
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
		// Child views are looked up with findViewById on every bind. All four fields of a reused
		// row are overwritten, so nothing from an earlier position remains.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_all_post_detials_list, parent, false);
		}
		PostDiscussInfo info = list.get(position);
		ImageLoader.getInstance().displayImage(info.getUser_logo(),
				(ImageView) convertView.findViewById(R.id.imageView_post_item_follow_logo), options);
		((TextView) convertView.findViewById(R.id.textView_post_item_follow_username)).setText(info.getNick_name());
		((TextView) convertView.findViewById(R.id.textView_post_item_follow_content)).setText(info.getForum_follow_content());
		((TextView) convertView.findViewById(R.id.textView_post_item_follow_date)).setText(info.getForum_follow_dtime());
		return convertView;
	}
}
