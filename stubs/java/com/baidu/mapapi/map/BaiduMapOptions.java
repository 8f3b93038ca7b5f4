package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's options of a new map view (the app sets none).
 */
public class BaiduMapOptions {
}
