/*
 * Shows a fixed array of strings as spinner_layout rows, each with a divider line below it except
 * the last. The array given to the constructor is read directly by getCount, getItem and getView.
 */
package com.fenlazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.ui.R;

// 选项列表Adapter
public class ChoiceAdapter extends MyAdapter {

	/**
	 * Kept as given, not copied; its length is the row count.
	 */
	private String[] strings;
	private MultiChoiceHolder holder;

	// 初始化适配器
	public ChoiceAdapter(Context context, String[] strings) {
		super(context);
		this.strings = strings;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return strings.length;
	}

	public Object getItem(int position) {
		return strings[position];
	}

	@SuppressLint("InflateParams") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MultiChoiceHolder();
			convertView = mInflater.inflate(R.layout.spinner_layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.spinner_layout_txt);
			holder.bLine = convertView.findViewById(R.id.spinner_layout_line);
			convertView.setTag(holder);
		}
		holder = (MultiChoiceHolder) convertView.getTag();
		holder.txt.setText(strings[position]);
		// With three strings, position 2 hides its divider while positions 0 and 1 show it; both
		// branches set visibility so a recycled last row gets its line back.
		if (position == strings.length -1) {
			holder.bLine.setVisibility(View.GONE);
		}else {
			holder.bLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class MultiChoiceHolder {
		TextView txt;
		View bLine;
	}
}
