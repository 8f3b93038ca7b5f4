package com.fenlazo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlazo.adapter.CUTextAdapter;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

/**
 * 下拉菜单, shown in a PopupWindow by its caller, which also closes it. A tap on an item reports
 * its index; when children are given, the tapped item's children are listed beside it and a tap
 * on one of them reports the child's index.
 */
public class CUViewMenu extends LinearLayout {
	private OnSelectListener mOnSelectListener;
	private ListView childListView;
	private ArrayList<String> childItems = new ArrayList<String>();
	private CUTextAdapter childAdapter;

	public interface OnSelectListener {
		public void getPosition(int position);

		public void getChildPosition(int childPosition);
	}

	public CUViewMenu(Context context, ArrayList<String> items, final ArrayList<ArrayList<String>> children, int type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cuview_menu, this, true);
		ListView listView = (ListView) findViewById(R.id.view_menu_listView01);
		childListView = (ListView) findViewById(R.id.view_menu_listView02);
		listView.setAdapter(new CUTextAdapter(context, items, 14, type, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int position) {
				if (children != null && position < children.size()) {
					childItems.clear();
					childItems.addAll(children.get(position));
					childAdapter.notifyDataSetChanged();
					childListView.setVisibility(View.VISIBLE);
				}
				if (mOnSelectListener != null) {
					mOnSelectListener.getPosition(position);
				}
			}
		}));
		childAdapter = new CUTextAdapter(context, childItems, 14, type, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getChildPosition(position);
				}
			}
		});
		childListView.setAdapter(childAdapter);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
