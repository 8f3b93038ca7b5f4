/*
 * Two argument-free callbacks: one for confirming and one for cancelling.
 */
package com.fenlazo.imp;

public interface OnMyMultiClickListener {
	public void onMySureClick();

	public void onMyCancelClick();
}
