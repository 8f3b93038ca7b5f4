/*
 * Single callback passing an integer position to whoever implements it.
 */
package com.fenlazo.imp;

public interface OnMyItemClickListener {
	public void onMyItemClick(int position);

}
