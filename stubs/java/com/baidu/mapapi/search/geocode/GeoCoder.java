package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import stubs.Places;

/**
 * Stands in for the Baidu geocoding service: answers from the table of places (stubs.Places,
 * stubs/data/places.txt), on the main thread, after the request returns.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The address is looked up, or the city when no address is given. */
	public boolean geocode(GeoCodeOption option) {
		Places.Place p = Places.byAddress(option.address != null ? option.address : option.city);
		final GeoCodeResult result = p == null ? new GeoCodeResult(null, null) : new GeoCodeResult(p.address, new LatLng(p.lat, p.lng));
		return handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	/** The address of the nearest place; the location stays the point asked about. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		Places.Place p = Places.nearest(option.location.latitude, option.location.longitude);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p == null ? null : p.address, option.location);
		return handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
