package com.action.hzzq.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 把图片转成可以放进表单/JSON 的 Base64 文本。
 */
public class ImageToJsonHelper {

	/** 图片压成 jpg（质量 80）后的 Base64 文本；bitmap 为 null 时为空串。 */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}
}
