/*
 * Shows a list of labels, each with a check icon. The icon state is read from a parallel Boolean
 * list, and the divider under the last row is hidden. Both lists are the caller's own references,
 * and getView indexes them with the same position.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.ui.R;

import java.util.ArrayList;

public class MultiChoiceAdapter extends MyAdapter {

	private MultiChoiceHolder holder;

	private ArrayList<Boolean> multiChoice;

	private ArrayList<String> strings;

	public MultiChoiceAdapter(Context context, ArrayList<String> strings, ArrayList<Boolean> multiChoice) {
		super(context);
		this.strings = strings;
		// multiChoice needs at least as many entries as strings, because getView reads
		// multiChoice.get(position) for every position up to getCount.
		this.multiChoice = multiChoice;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public Object getItem(int position) {
		return strings.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MultiChoiceHolder();
			convertView = mInflater.inflate(R.layout.multi_spinner_layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.multi_spinner_layout_txt);
			holder.bLine = convertView.findViewById(R.id.multi_spinner_layout_bline);
			holder.check = (ImageView) convertView.findViewById(R.id.multi_spinner_layout_check);
			convertView.setTag(holder);
		}
		else {
			// Recycled rows carry the holder that was stored when they were first inflated.
			holder = (MultiChoiceHolder) convertView.getTag();
		}
		holder.txt.setText(strings.get(position));
		// The check icon is set in both branches, so a recycled row never keeps the previous row's
		// state.
		if (multiChoice.get(position)) {
			holder.check.setImageResource(R.drawable.check_select);
		}
		else {
			holder.check.setImageResource(R.drawable.check_normal);
		}
		// Only the last row hides its bottom divider. Visibility is reset to VISIBLE otherwise,
		// because a recycled row may have come from the last position.
		if (position == strings.size() - 1) {
			holder.bLine.setVisibility(View.GONE);
		}
		else {
			holder.bLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class MultiChoiceHolder {
		TextView txt;
		ImageView check;
		View bLine;
	}
}
