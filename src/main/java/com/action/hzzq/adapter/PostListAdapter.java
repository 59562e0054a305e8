/*
 * Fills a grid with a post's images, each cell showing the image at one URL string from the list.
 * getItem returns that URL.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 帖子的图片格子：每格一张帖子图片（网址），点击由调用者的 GridView 处理。
 */
public class PostListAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater layoutInflater;
	/**
	 * The no-user head also serves here as the loading, empty-URL and failure image, and loaded
	 * pictures are cached in memory and on disc.
	 */
	private DisplayImageOptions options;

	public PostListAdapter(Context context, ArrayList<String> list) {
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.upphoto_item_published_grida, parent, false);
		}
		ImageView upphoto_item_grida_image = (ImageView) convertView.findViewById(R.id.upphoto_item_grida_image);
		// Each bind issues a new load for this cell's URL, so a recycled cell drops its earlier
		// picture once the new request starts.
		ImageLoader.getInstance().displayImage(list.get(position), upphoto_item_grida_image, options);
		return convertView;
	}
}
