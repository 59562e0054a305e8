/*
 * Shows the chosen local images as decoded thumbnails plus one add cell while below the limit.
 * getCount, getItem and getView agree that every position from list.size() on is the add cell.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.action.hzzq.sporter.R;

import java.util.ArrayList;

/**
 * 发帖界面的图片格子：先是选好的本地图片（文件路径），不满 9 张时最后一格是“添加”，
 * 点它（位置等于 list.size()）由 PostingActivity 打开图片选择。
 */
public class PostingAdapter extends BaseAdapter {

	/** 一个帖子最多几张图片 */
	private static final int MAX_IMAGES = 9;

	private ArrayList<String> list;
	private LayoutInflater layoutInflater;

	public PostingAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Three paths give 4 cells, the last being the add icon. Nine or more paths give exactly 9
		// cells and no add cell.
		return list.size() >= MAX_IMAGES ? MAX_IMAGES : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_posting_gridview_item, parent, false);
		}
		ImageView imageView_posting_list_photo = (ImageView) convertView.findViewById(R.id.imageView_posting_list_photo);
		if (position < list.size()) {
			// Decoding happens on every bind, on the calling thread. A path that cannot be decoded
			// yields null, which leaves the cell empty.
			imageView_posting_list_photo.setImageBitmap(thumbnail(list.get(position)));
		} else {
			imageView_posting_list_photo.setImageResource(R.drawable.icon_add);
		}
		return convertView;
	}

	/** 缩小读入的本地图片（长边约 200 像素），读不出时为 null。 */
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Keeps doubling while halving again would leave the long edge at or above 200. A 1000x800
		// image goes from 1 to 2 to 4 and stops because 1000/8 = 125, so it decodes at about
		// 250x200. Small or unreadable images keep a sample of 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= 200) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so this second call returns pixels rather than
		// only the size.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
