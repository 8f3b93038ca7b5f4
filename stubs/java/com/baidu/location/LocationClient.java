package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.StubsProperties;

/**
 * Stands in for the Baidu location SDK's client (the device's position fix). It reports the position
 * of the settings location.lat, location.lng, location.radius (stubs.properties) to the registered
 * listeners on the main thread. The position does not move, so each start() reports it once.
 */
public class LocationClient {
	public static double latitude = Double.parseDouble(StubsProperties.get("location.lat"));
	public static double longitude = Double.parseDouble(StubsProperties.get("location.lng"));
	public static float radius = Float.parseFloat(StubsProperties.get("location.radius"));

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(latitude, longitude, radius);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
