/*
 * Lets the user pick a location on a Baidu map and returns the address, latitude and longitude to
 * the caller through setResult(1). Map taps, POI taps, the locate button and the starting position
 * go through reverse geocoding, which fills the address field; the search button geocodes the
 * typed text instead. Both lookups update currentPt, the shared selected point, and show the
 * address in an info-window popup. Confirming reads currentPt and the field's text, which the user
 * may have edited. A broadcast receiver writes SDK key or network errors into the address field.
 */
package com.fenlazo.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.service.MsgService;
import com.fenlazo.ui.BaseActivity;
import com.fenlazo.ui.R;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.widget.LoadingDialog;

public class MapActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private BaiduMap mBaiduMap;
	private String address = "";
	private EditText addressText;
	private Button sureBtn;
	private TextView titleTxt;
	private DataInfo data;
	private InfoWindow mInfoWindow;
	private String title;

	private SDKReceiver mReceiver;
	private MapView mMapView = null;
	private GeoCoder mSearch = null;
	private TextView popupText = null;
	private View viewCache = null;
	private LatLng currentPt;
	/**
	 * These match the numbers setCenter compares MyApplication's position against to detect a
	 * missing fix; setMapView overwrites both before the map is centred.
	 */
	public double lat = 30.67;
	public double lng = 104.06;
	/**
	 * Dismisses any loading dialog first; what 1 also returns the field text, coordinates and
	 * data.getData() as "city", with result code 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			switch (msg.what) {
				case 0:
					showText(data.getMessage());
					break;
				case 1:
					showText(data.getMessage());
					Intent intent = new Intent();
					address = addressText.getText().toString();
					intent.putExtra("address", address);
					intent.putExtra("lng", lng);
					intent.putExtra("lat", lat);
					intent.putExtra("city", data.getData());
					setResult(1, intent);
					finish();
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		// Order matters: setMapView finds the views and the BaiduMap, createPaopao builds the
		// popup the geocode callbacks write to, and intaMap creates the geocoder before its first
		// lookup.
		setMapView();
		createPaopao();
		intaMap();
		IntentFilter iFilter = new IntentFilter();
		// SDKReceiver compares against these exact strings, so both places must change together.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	public void setMapView() {
		title = getIntent().getStringExtra("title");
		// type is dereferenced directly, so callers must pass a "type" extra; only "user" swaps in
		// the profile's saved coordinates, and values failing isFloatNum keep the MyApplication
		// position.
		String type = getIntent().getStringExtra("type");
		lat = MyApplication.lat;
		lng = MyApplication.lng;
		if (type.equals("user")) {
			String _lat = userInfo.getLat();
			String _lng = userInfo.getLng();
			if (StringUnit.isFloatNum(_lat)) {
				lat = Float.parseFloat(_lat);
			}
			if (StringUnit.isFloatNum(_lng)) {
				lng = Float.parseFloat(_lng);
			}
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		addressText = (EditText) findViewById(R.id.map_layout_address);
		sureBtn.setBackgroundResource(0);
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);
		titleTxt.setText(title);
	}

	private void intaMap() {

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				// Either kind of tap moves the selection at once; the address arrives later in
				// onGetReverseGeoCodeResult.
				currentPt = point;
				getAddForLatLng(currentPt);
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				currentPt = poi.getPosition();
				getAddForLatLng(currentPt);
				return false;
			}
		});
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMyLocationEnabled(true);
		// The geocoder must exist before setCenter below, because setCenter ends with a reverse
		// lookup through mSearch.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Starts on the coordinates chosen in setMapView rather than the live device position.
		setCenter(0);
	}

	/**
	 * Centers the map on the stored position (0) or on the device location (other values).
	 */
	private void setCenter(int isCurrent) {
		// Clearing first keeps a single marker and no stale popup on the map.
		mBaiduMap.clear();
		mBaiduMap.hideInfoWindow();
		LatLng ll;
		if (isCurrent == 0) {
			ll = new LatLng(lat, lng);
		} else {
			ll = new LatLng(MyApplication.lat, MyApplication.lng);
			// An exact match with the default coordinates counts as no fix: the user is warned, a
			// log line is written when outLog is set, and MsgService is started, yet the map still
			// centres on those defaults.
			if (MyApplication.lat == 30.67 && MyApplication.lng == 104.06) {
				showText("抱歉! 未正确定位到当前位置,您可以关闭网络再重试或重启软件!");
				if (MyApplication.outLog) {
					LogFile.LogServer(this, "MapActivity:  没有读到经纬度,有可能是服务没有启动,启动服务!");
				}
				Intent service = new Intent(this, MsgService.class);
				startService(service);
			}
		}

		// Set before the lookup so confirming early still returns these coordinates.
		currentPt = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		getAddForLatLng(currentPt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_layout_sure:// 确定事件
				Intent intent = new Intent();
				address = addressText.getText().toString();
				// Coordinates come from currentPt, the last tapped, searched or centred point, not
				// from the typed text.
				lat = currentPt.latitude;
				lng = currentPt.longitude;
				intent.putExtra("address", address);
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				setResult(1, intent);
				finish();
				break;
			case R.id.map_layout_search_btn:
				// Dismissed in onGetGeoCodeResult, or right away below when the field is empty.
				loading = new LoadingDialog(this);
				loading.show();
				loading.setTitle(R.string.progress_loading);
				address = addressText.getText().toString();
				if (StringUnit.isEmpty(address)) {
					loading.dismiss();
					showText(R.string.key_null);
					break;
				} else {
					// The same text serves as both the address and the city filter.
					getLatLngForAddress(address, address);
				}
				break;
			case R.id.map_layout_location_btn:
				setCenter(1);
				break;
			case R.id.top_layout_back:
				this.finish();
				break;
		}

	}

	@Override
	public void run() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			// Shows the returned address, then reverse-geocodes the returned point; that result
			// then overwrites the field and the popup.
			addressText.setText(StringUnit.getAddress(data.getStringExtra("address")));
			int lat = data.getIntExtra("lat", 0);
			int lng = data.getIntExtra("lng", 0);
			LatLng ll = new LatLng(lat, lng);
			currentPt = ll;
			getAddForLatLng(ll);
		}
	}

	public void createPaopao() {
		// Inflated once; both geocode callbacks write popupText, and showPop renders viewCache to
		// a bitmap each time.
		viewCache = getLayoutInflater().inflate(R.layout.popup_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.popup_view_text);

	}

	@Override
	protected void onPause() {
		// MapView needs the activity's lifecycle calls so rendering pauses and resumes with the
		// screen.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate and releases the map and the geocoder.
		unregisterReceiver(mReceiver);
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}

	private void showPop() {

		InfoWindow.OnInfoWindowClickListener listener = null;

		listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
			}
		};
		try {
			// The bitmap is a snapshot of viewCache, so popupText must be set before this call; -5
			// is the vertical offset from currentPt. If rendering fails, the address goes through
			// showText instead.
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromBitmap(ImageUnit.getBitmapFromView(viewCache, this)), currentPt, -5, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}catch (Exception e) {
			showText(address);
		}
	

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (loading != null) {
			loading.dismiss();
		}
		// A failed search keeps the previous selection; success recentres on the found point
		// without moving the marker and leaves the typed text in the field.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showText("没有找到相应位置信息,请修改关键词重试");
			return;
		}
		address = StringUnit.getAddress(result.getAddress());
		popupText.setText(address);
		currentPt = result.getLocation();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
		showPop();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Errors are ignored silently; success writes the address into both the popup and the
		// editable field and replaces currentPt with the result's location.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		address = StringUnit.getAddress(result.getAddress());
		popupText.setText(address);
		addressText.setText(address);
		currentPt = result.getLocation();
		showPop();
	}

	private void getAddForLatLng(LatLng ll) {
		try {
			// The lookup is asynchronous, so its answer arrives through the listener set in
			// intaMap; only exceptions thrown during the call are caught here.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		} catch (Exception e) {
			showText("未能正确搜索,请重试");
		}
	}

	private void getLatLngForAddress(String address, String cityStr) {
		final GeoCodeOption geo = new GeoCodeOption();
		// Empty or null strings are left off the option entirely.
		if (!StringUnit.isNullOrEmpty(cityStr)) {
			geo.city(cityStr);
		}
		if (!StringUnit.isNullOrEmpty(address)) {
			geo.address(address);
		}
		try {
			mSearch.geocode(geo);
		} catch (Exception e) {
			showText("未能正确搜索,请重试");
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();

			addressText = (EditText) findViewById(R.id.map_layout_address);
			// Each of the two registered actions replaces the address text with an error message;
			// any other action writes "key_ok" only when outLog is enabled.
			if (s.equals("permission check error")) {
				addressText.setText("验证出错!百度拒绝服务!请与管理员联系");
			} else if (s.equals("network error")) {
				addressText.setText("百度通信失败!请检查您的网络!");
			} else if (MyApplication.outLog) {
				addressText.setText("key_ok");
			}
		}
	}
}
