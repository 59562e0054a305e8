/*
 * Binds each comment to a row showing the commenter's avatar, the comment text and its time, all
 * read from the PostDiscussInfo at that position.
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
 * 帖子详情（PostDetialsActivity）的评论列表：头像、内容和时间。
 */
public class PostDiscussAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, so changes show once notifyDataSetChanged is called.
	 */
	private ArrayList<PostDiscussInfo> list;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	public PostDiscussAdapter(Context context, ArrayList<PostDiscussInfo> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// Built once per adapter. The no-user head stands in while loading, for an empty URL and
		// after a failure, and loaded avatars are cached in memory and on disc.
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
			convertView = layoutInflater.inflate(R.layout.activity_postdiscuss_item, parent, false);
		}
		PostDiscussInfo info = list.get(position);
		// Each bind starts a load for this row's avatar, so a reused row shows the placeholder
		// instead of an earlier commenter's face until the new one arrives. The text views are
		// overwritten too.
		ImageLoader.getInstance().displayImage(info.getUser_logo(),
				(ImageView) convertView.findViewById(R.id.imageView_postdiscuss_head), options);
		((TextView) convertView.findViewById(R.id.textView_postdiscuss_content)).setText(info.getForum_follow_content());
		((TextView) convertView.findViewById(R.id.textView_postdiscuss_date)).setText(info.getForum_follow_dtime());
		return convertView;
	}
}
