/*
 * Single callback that hands a Bundle of results to its implementer.
 */
package com.fenlazo.imp;

import android.os.Bundle;

public interface CallBack {
	
	void completeAccess(Bundle bundle);
}
