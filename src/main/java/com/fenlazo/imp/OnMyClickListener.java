/*
 * Callback that takes a text string and returns a Boolean answer.
 */
package com.fenlazo.imp;

public interface OnMyClickListener {
	public Boolean onMyClick(String text);

}
