package com.fenlazo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlazo.adapter.CUTextAdapter;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

/**
 * 下拉菜单, shown in a PopupWindow by its caller, which also closes it. A tap on an item reports
 * its index. No caller gives sub-menus (children is null), so getChildPosition is never called.
 */
public class CUViewMenu extends LinearLayout {
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getPosition(int position);

		public void getChildPosition(int childPosition);
	}

	public CUViewMenu(Context context, ArrayList<String> items, ArrayList<ArrayList<String>> children, int type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cuview_menu, this, true);
		ListView listView = (ListView) findViewById(R.id.view_menu_listView01);
		listView.setAdapter(new CUTextAdapter(context, items, 14, type, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getPosition(position);
				}
			}
		}));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
