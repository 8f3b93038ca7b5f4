/*
 * Single argument-free callback that the implementer receives when signalled.
 */
package com.fenlazo.imp;

public interface VersionListener {
	public void notUpdate();
}
