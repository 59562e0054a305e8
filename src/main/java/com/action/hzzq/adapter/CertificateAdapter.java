/*
 * Feeds a grid of uploaded certificate images followed by an optional add cell. The count, item
 * and view methods all split on position < list.size() to tell image cells from the add cell.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.action.hzzq.model.CertificateInfo;
import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 证件图片格子：先是已上传的图片，最后一格是“添加”。
 * max 为这一类证件最多几张（-1 不限），到数后不再显示“添加”格。
 */
public class CertificateAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CertificateInfo> list;
	private int max;
	private LayoutInflater layoutInflater;

	public CertificateAdapter(Context context, ArrayList<CertificateInfo> list, int max) {
		this.context = context;
		this.list = list;
		this.max = max;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With max 3, two images give 3 cells (the last is the add cell) and three images give 3
		// cells with no add cell. A max of 0 never shows the add cell, and any negative max always
		// adds one.
		if (max >= 0 && list.size() >= max) {
			return list.size();
		}
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no data behind it, so callers get null for it.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_certificate, parent, false);
		}
		ImageView imageView_item_certificate_image = (ImageView) convertView.findViewById(R.id.imageView_item_certificate_image);
		// Image cells load their URL. The add cell first cancels any load still pending on a
		// recycled view, so an earlier certificate cannot later replace the camera icon.
		if (position < list.size()) {
			ImageLoader.getInstance().displayImage(list.get(position).getImg(), imageView_item_certificate_image);
		} else {
			// 最后一格：添加证件
			ImageLoader.getInstance().cancelDisplayTask(imageView_item_certificate_image);
			imageView_item_certificate_image.setImageResource(R.drawable.personalpower_head_camera);
		}
		return convertView;
	}
}
