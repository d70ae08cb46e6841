// Stand-in for the Baidu LocSDK class com.baidu.location.LocationClient. A device stand-in: start() reports, on the
// main thread, the fix given by the system properties "location.latitude", "location.longitude" and "location.city"
// (city may be left unset: getCity() is then null) to the registered listeners; nothing when latitude or longitude
// is unset. stop() ends it, so no further reports arrive.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	/** Counts start/stop calls; a posted report runs only if no stop or restart came after it. */
	private int session;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is stored but never read, so a scan span does not make reports repeat. The Baidu
	 * client, given a span of 1000 ms or more, locates again at that interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final int mySession = ++session;
		final BDLocation location = readFix();
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started || mySession != session) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					// A listener may call stop() while the fix is being delivered.
					if (!started || mySession != session) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
		session++;
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("location.latitude");
		String lon = System.getProperty("location.longitude");
		String city = System.getProperty("location.city");
		if (lat == null || lon == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(lon));
		location.setCity(city);
		return location;
	}
}
