/*
 * Contract for objects that can be shown and hidden on request.
 */
package com.fenlazo.imp;

public interface ViewBaseAction {
	public void show();
	public void hide();
}
