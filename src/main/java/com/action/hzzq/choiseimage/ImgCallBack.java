/*
 * Callback that hands back a bitmap together with its target ImageView.
 */
package com.action.hzzq.choiseimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
