/*
 * Callback delivering a province ID and a city ID together.
 */
package com.fenlazo.imp;

public interface MyCityClickMutilListener {
	public void OnCityClick(int provinceID, int cityID);
}
