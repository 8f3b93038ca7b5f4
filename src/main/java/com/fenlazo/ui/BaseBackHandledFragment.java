package com.fenlazo.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.fenlazo.imp.BackHandledInterface;
import com.fenlazo.imp.OnfFragmentToActivityListener;

/**
 * Fragment that gets the Back key first: while shown it tells its host (a BackHandledInterface)
 * that it is the selected fragment, and the host asks onBackPressed() before its own handling.
 */
public abstract class BaseBackHandledFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;
	protected OnfFragmentToActivityListener ftaListener;

	/**
	 * Returns true when the fragment consumed the Back key.
	 */
	protected abstract boolean onBackPressed();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) activity;
		}
		if (activity instanceof OnfFragmentToActivityListener) {
			ftaListener = (OnfFragmentToActivityListener) activity;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden() && mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}
}
