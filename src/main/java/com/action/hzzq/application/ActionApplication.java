/*
 * Process-wide setup that runs once when the application starts. It starts the crash handler,
 * creates an empty share map, initialises the Testin agent, and configures the ImageLoader
 * singleton that the list adapters use to display logos.
 */
package com.action.hzzq.application;

import android.app.Application;

import com.action.hzzq.crash.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.testin.agent.TestinAgent;

import java.util.HashMap;

public class ActionApplication extends Application {

	/**
	 * Shared key-value data for the whole process. It is returned and replaced by reference, so
	 * every caller sees the same map.
	 */
	private HashMap<String, String> shareHashMap;

	/**
	 * Returns the live map, not a copy, so changes made by one screen are visible to all the
	 * others.
	 */
	public final HashMap<String, String> getShareData() {
		return shareHashMap;
	}

	public final void setShareData(HashMap<String, String> share) {
		this.shareHashMap = share;
	}

	/**
	 * Runs before any activity is created, so the ImageLoader configured here is ready before any
	 * adapter calls displayImage.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		//非法捕获处理
		CrashHandler.start();
		// Gives getShareData an empty map from startup instead of null, unless a later
		// setShareData call passes null.
		setShareData(new HashMap<String, String>());
		// 测试
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "zq_eclipse");

		// 初始化universalimageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.
			Builder(   
				this.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY- 2)   
				.denyCacheImageMultipleSizesInMemory()   
				.discCacheFileNameGenerator(new Md5FileNameGenerator())   
				.tasksProcessingOrder(QueueProcessingType.LIFO)   
				.enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
