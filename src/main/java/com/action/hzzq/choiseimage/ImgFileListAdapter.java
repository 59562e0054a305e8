/*
 * Lists image folders from maps keyed "filename", "filecount" and "imgpath", showing name, count
 * and a cover image. When hasCamera is true, row 0 shows the camera drawable instead of a cover.
 * Covers come through Util.imgExcute with a callback, and the path kept in the image view's tag
 * decides whether a returned bitmap still belongs to that row.
 */
package com.action.hzzq.choiseimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹列表：每行一张封面图、文件夹名和图片张数；开启相机时第一行是“相机拍摄”。
 */
public class ImgFileListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> listdata;
	private boolean hasCamera;
	private Util util;

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> listdata, boolean hasCamera) {
		this.context = context;
		this.listdata = listdata;
		this.hasCamera = hasCamera;
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, parent, false);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			holder.name = (TextView) convertView.findViewById(R.id.filename_textview);
			holder.count = (TextView) convertView.findViewById(R.id.filecount_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> map = listdata.get(position);
		holder.name.setText(map.get("filename"));
		holder.count.setText(map.get("filecount"));
		String path = map.get("imgpath");
		// Clearing the tag first means a callback for an earlier folder finds no match on this
		// view and is ignored; this also covers the camera row.
		holder.photo.setTag(null);
		if (hasCamera && position == 0) {
			holder.photo.setImageResource(R.drawable.imgbg_camera);
		} else {
			// Emptying the image stops a reused row from showing the previous folder's cover
			// before this one's bitmap arrives. With an empty path the image stays blank.
			holder.photo.setImageDrawable(null);
			if (!TextUtils.isEmpty(path)) {
				// The path is held in a final local so the callback can compare the view's tag
				// against it when it runs.
				final String thePath = path;
				holder.photo.setTag(path);
				util.imgExcute(holder.photo, new ImgCallBack() {
					@Override
					public void resultImgCall(ImageView imageView, Bitmap bitmap) {
						// 行被复用时只显示仍属于这一行的图
						if (thePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}, path);
			}
		}
		return convertView;
	}

	static class Holder {
		ImageView photo;
		TextView name;
		TextView count;
	}
}
