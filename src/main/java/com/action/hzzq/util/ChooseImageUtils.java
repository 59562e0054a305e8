/*
 * Helpers for picking an image. getPhotoFileName gives a time-based jpg name for camera output.
 * cropPicture launches the system crop activity, whose result comes back to the caller's
 * onActivityResult with CROP_PICTURE. getPath turns a file, media-document or content Uri into a
 * file path through a MediaStore _data query in getDataColumn.
 */
package com.action.hzzq.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选图工具：拍照文件名、调用系统裁剪、把图片 Uri 转成文件路径。
 */
public class ChooseImageUtils {

	/** 裁剪结果回到调用者 onActivityResult 的请求码。 */
	public static final int CROP_PICTURE = 700;

	private static ChooseImageUtils instance;

	/**
	 * Created on the first call; synchronized so two threads cannot create two instances.
	 */
	public static synchronized ChooseImageUtils getInstance() {
		if (instance == null) {
			instance = new ChooseImageUtils();
		}
		return instance;
	}

	/** 以拍照时间命名的 jpg 文件名，如 IMG_20150101_120000.jpg。 */
	public static String getPhotoFileName() {
		// The quoted IMG is literal text; the rest comes from the current local time.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return format.format(new Date()) + ".jpg";
	}

	/**
	 * 调用系统裁剪，把 uri 的图片按 1:1 裁成 outputX x outputY 写到 outUri，结果以请求码 700 返回。
	 * 手机上没有裁剪程序时不启动，返回 false。
	 */
	public boolean cropPicture(Activity activity, Uri uri, Uri outUri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// The cropped image is written to outUri instead of being returned in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Checking for a handler first avoids the ActivityNotFoundException that
		// startActivityForResult would throw.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		activity.startActivityForResult(intent, CROP_PICTURE);
		return true;
	}

	/** 图片 Uri（file、媒体库或文档）对应的文件路径，查不到时为 null。 */
	public String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Checked before the generic content case because document Uris also use the content
		// scheme. The document id has the form type:id, and the part after the last colon is the
		// row _id in the external images table.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
					new String[] { split[split.length - 1] });
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider lacks the column; that and any
				// query failure end in the catch and give null, while the finally closes the
				// cursor on every path.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
