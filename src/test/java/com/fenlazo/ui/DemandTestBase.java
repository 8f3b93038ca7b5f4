package com.fenlazo.ui;

import com.fenlazo.AppTestBase;
import com.fenlazo.unit.net.RequestUrl;

/** Set-up helper of the demand, quote and order tests. */
abstract class DemandTestBase extends AppTestBase {

	/** Uploads a small picture as the logged-in user; returns its URL. */
	protected String upload() {
		return RequestUrl.upImages(app, jpeg("p" + System.nanoTime() + ".jpg", 40, 30),
				new String[] {"id", "0", "mulu", "need", "type", "0"}).getData();
	}
}
