// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves. There is no location device here: the client delivers a fix only when one has been given
// through setGivenLocation (for example by a test or the start) or by the setting (system property)
// sporter.location, the city name of the fix; otherwise start() and requestLocation() deliver nothing.
// Results are posted to the main thread like the SDK does, once
// per request, and repeated every scan span (>= 1000 ms) while the client runs.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation givenLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = givenLocation != null ? givenLocation : settingLocation();
			if (!started || location == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			int span = option.getScanSpan();
			if (started && span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	};

	/** 设置 sporter.location 给出的定位结果（城市名，网络定位），未设置时为 null */
	private static BDLocation settingLocation() {
		String city = System.getProperty("sporter.location");
		if (city == null || city.length() == 0) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeNetWorkLocation);
		location.setCity(city);
		return location;
	}

	public LocationClient(Context context) {
	}

	/** 设置本机的定位结果（没有定位设备时由外部给出）；null 表示没有定位结果 */
	public static void setGivenLocation(BDLocation location) {
		givenLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** 请求一次定位；客户端未启动时不定位 */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}
}
