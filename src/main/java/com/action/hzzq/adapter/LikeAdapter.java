/*
 * Turns each LikeInfo into one avatar cell. Only the user's logo is shown, loaded through the
 * image loader with a shared placeholder.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.action.hzzq.model.LikeInfo;
import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 帖子详情里点过赞的人：横向排开的头像。
 */
public class LikeAdapter extends BaseAdapter {

	private ArrayList<LikeInfo> list;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	public LikeAdapter(Context context, ArrayList<LikeInfo> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// Built once per adapter and reused for every cell. The no-user head appears while
		// loading, for an empty URL and on failure, and results are cached in memory and on disc.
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
			convertView = layoutInflater.inflate(R.layout.item_like, parent, false);
		}
		// A recycled cell gets a new load request for this position, which replaces whatever
		// avatar it showed before.
		ImageLoader.getInstance().displayImage(list.get(position).getUser_logo(),
				(ImageView) convertView.findViewById(R.id.imageView_like_item_userimage), options);
		return convertView;
	}
}
