/*
 * Collects the device type, model, OS release and app version name into a map for request bodies.
 */
package com.action.hzzq.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

/**
 * 手机信息：注册、第三方登录时随请求一起提交
 */
public class PhoneInfo {

	public static HashMap<String, Object> phoneInfoHashMap(Context context) {
		HashMap<String, Object> infoMap = new HashMap<String, Object>();
		infoMap.put("device_type", "android");
		infoMap.put("device_model", Build.MODEL);
		infoMap.put("device_os_version", Build.VERSION.RELEASE);
		// Stays empty if the package lookup fails, so the map still has all four keys.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		infoMap.put("app_version", appVersion);
		return infoMap;
	}
}
