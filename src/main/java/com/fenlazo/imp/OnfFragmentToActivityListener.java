/*
 * Callback carrying a string tag and a Bundle of data back.
 */
package com.fenlazo.imp;

import android.os.Bundle;

public interface OnfFragmentToActivityListener {
	public void onFragmentToActivity(String tag,Bundle data);
}
