package com.fenlazo.imp;

import com.fenlazo.ui.BaseBackHandledFragment;

/**
 * Implemented by activities whose fragments handle the back button themselves. The currently visible fragment
 * registers itself through setSelectedFragment.
 */
public interface BackHandledInterface {

	/**
	 * The activity receives whichever fragment is currently shown.
	 */
	public abstract void setSelectedFragment(BaseBackHandledFragment backHandledFragment);
}
