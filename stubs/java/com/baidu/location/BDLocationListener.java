package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's listener: receives the position fixes of LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
