/*
 * Two callbacks, each receiving an integer id for a different action.
 */
package com.fenlazo.imp;

public interface MyOrderClickListener {
	public void onMyItemClick1(int id);

	public void onMyItemClick2(int id);
}
