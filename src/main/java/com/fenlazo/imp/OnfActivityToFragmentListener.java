/*
 * Callback delivering a string tag plus a Bundle payload to implementers.
 */
package com.fenlazo.imp;

import android.os.Bundle;

public interface OnfActivityToFragmentListener {
	public void onActivityToFragment(String tag,Bundle data);
}
