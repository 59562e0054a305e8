/*
 * Holds the local picture folder path, fixed when the class loads.
 */
package com.action.hzzq.common;

import android.os.Environment;

public class Constant {

	/** 本地图片目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/Sporter/";
}
