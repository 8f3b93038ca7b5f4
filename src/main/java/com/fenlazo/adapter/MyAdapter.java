/*
 * Base adapter that holds the context and a LayoutInflater built from it. Only the Activity
 * constructor fills mActivity; otherwise it stays null. clear does nothing here.
 */
package com.fenlazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class MyAdapter extends BaseAdapter {
	protected Context mContext;
	protected Activity mActivity;
	protected LayoutInflater mInflater;

	public MyAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public MyAdapter(Activity activity) {
		mActivity = activity;
		mContext = activity;
		mInflater = LayoutInflater.from(mContext);
	}

	public void clear() {

	}
}
