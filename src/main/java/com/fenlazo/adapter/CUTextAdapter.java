/*
 * Lists plain strings as tappable menu rows from cuchoose_menu_item, each drawn at a caller-chosen
 * size in sp, and reports a tap by its position to an OnMyItemClickListener. The two constructors
 * differ only in storing either a type code or a list of selection flags.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

public class CUTextAdapter extends ArrayAdapter<String> {
	private ArrayList<String> mArrayData;
	private LayoutInflater layoutInflater;
	private float textSize;
	private ArrayList<Boolean> selected = null;
	private int type = 0;

	private OnMyItemClickListener clickListener; // 接口声明

	public CUTextAdapter(Context context, ArrayList<String> arrayData,
			float textSize, int type, OnMyItemClickListener clickListener) {
		super(context, R.string.no_data, arrayData);
		this.mArrayData = arrayData;
		this.textSize = textSize;
		this.clickListener = clickListener;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
	}

	public CUTextAdapter(Context context, ArrayList<String> arrayData,
			float textSize, ArrayList<Boolean> selected,
			OnMyItemClickListener clickListener) {
		super(context, R.string.no_data, arrayData);
		this.mArrayData = arrayData;
		this.textSize = textSize;
		this.selected = selected;
		this.clickListener = clickListener;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout parameters without
			// attaching the row, since the list view adds it itself.
			convertView = layoutInflater.inflate(R.layout.cuchoose_menu_item,
					parent, false);
			TxtHolder holder = new TxtHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.choose_menu_item_txt);
			convertView.setTag(holder);
		}
		TxtHolder holder = (TxtHolder) convertView.getTag();
		holder.nameTxt.setText(mArrayData.get(position));
		// Size is set on every bind in sp units, so 16 gives 16sp scaled by the user's font
		// setting.
		holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The listener is replaced on each bind so a recycled row reports the position it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用接口，传递点击的位置
				clickListener.onMyItemClick(position);
			}
		});
		return convertView;
	}

	static class TxtHolder {
		TextView nameTxt; // 文字显示
	}
}
