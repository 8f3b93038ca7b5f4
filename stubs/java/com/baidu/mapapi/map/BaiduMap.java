package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's map: keeps the info window and the centre the code sets, and passes taps on to the click listener. A test taps the map with tap(point)
 * or a point of interest with tapPoi(poi), as a touch on a real map would.
 */
public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private OnMapClickListener clickListener;
	private MapStatus status = new MapStatus(null);
	private InfoWindow infoWindow;

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	/** Without a screen there is nothing to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void addOverlay(MarkerOptions marker) {
	}

	public void clear() {
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void tap(LatLng point) {
		if (clickListener != null) {
			clickListener.onMapClick(point);
		}
	}

	public boolean tapPoi(MapPoi poi) {
		return clickListener != null && clickListener.onMapPoiClick(poi);
	}
}
