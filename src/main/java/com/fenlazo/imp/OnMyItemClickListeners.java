/*
 * Callback passing an integer id together with a Bundle of data.
 */
package com.fenlazo.imp;

import android.os.Bundle;

public interface OnMyItemClickListeners {
	public void onMyItemClick(int id,Bundle bundle);

}
