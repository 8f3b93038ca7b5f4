/*
 * Callback delivering province, city and area names with IDs, or cancel.
 */
package com.fenlazo.imp;

public interface MyCityClickListener {
	public void OnCityClick(String provinceName, String cityName,
			String areaName, int provinceID, int cityID, int areaID);

	public void OnCityCancel();
}
