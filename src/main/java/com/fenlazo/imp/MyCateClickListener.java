/*
 * Callback receiving two strings, an index and a text value.
 */
package com.fenlazo.imp;

public interface MyCateClickListener {
	public void OnCateClick(String index, String string);
}
