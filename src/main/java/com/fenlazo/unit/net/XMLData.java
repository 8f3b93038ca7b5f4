/*
 * Empty class; its only member is a no-argument constructor.
 */
package com.fenlazo.unit.net;

public class XMLData {
	public XMLData() {
	}
}
