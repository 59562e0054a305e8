/*
 * Context-bound helpers for dp-to-px conversion, drawable lookup by name, downsampled image
 * decoding and JPEG compression, timestamp file names and a JSON string for QR code content.
 * decodeFile and ratio both use calculateSampleSize to pick a power-of-two scale before the full
 * decode.
 */
package com.action.hzzq.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.action.hzzq.sporter.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tool {

	private Context context;

	public Tool(Context context) {
		this.context = context;
	}

	/**
	 * dip 转 px
	 */
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按名字取 R.drawable 中的资源id，没有时返回0
	 */
	public int getDrawableId(String name) {
		try {
			// Reads the static int field with that name on R.drawable by reflection; a name that
			// does not exist throws and gives 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}

	/**
	 * 读取图片文件，按屏幕宽度缩小采样
	 */
	public Bitmap decodeFile(File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, width);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * 压缩图片到不超过 pixelW x pixelH，返回JPEG数据
	 */
	public byte[] ratio(String imgPath, float pixelW, float pixelH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, pixelW, pixelH);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		// A path that is missing or not an image gives an empty array.
		if (bitmap == null) {
			return new byte[0];
		}
		return bitmap2Bytes(bitmap);
	}

	private int calculateSampleSize(int width, int height, float reqWidth, float reqHeight) {
		int sampleSize = 1;
		// Doubles while halving again still meets both requested sizes, e.g. 4000x3000 with
		// 1080x1080 gives 2, because at 4 the width 1000 falls below 1080.
		while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 文件名用时间：yyyyMMddHHmmss
	 */
	@SuppressLint("SimpleDateFormat")
	public String getFileNameTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 文件名用时间（12小时制，带毫秒）
	 */
	@SuppressLint("SimpleDateFormat")
	public String getFileNameTime12() {
		// hh is 12-hour time and SSS is milliseconds.
		return new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
	}

	/**
	 * 二维码内容
	 */
	public String toCodeInfo(String type, String id, String time) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("id", id);
			object.put("time", time);
		} catch (JSONException e) {
		}
		return object.toString();
	}
}
