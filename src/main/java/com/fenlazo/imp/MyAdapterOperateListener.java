/*
 * Single callback reporting an integer position to its implementer.
 */
package com.fenlazo.imp;

public interface MyAdapterOperateListener {

	public void onAdapterOperate(int position);
}
