/*
 * Binds a list of string maps to rows that each show a name and a phone number. A row layout is
 * inflated only when there is no recycled view, and its two TextViews are cached in an
 * AddressHolder kept as the view's tag. Later binds read the views back from that tag instead of
 * looking them up again.
 */
package com.fenlazo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlazo.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> listItem;
	private LayoutInflater mInflater;
	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the row being
	 * bound at that moment.
	 */
	private AddressHolder holder;

	public AddressAdapter(Activity activity, ArrayList<HashMap<String, String>> listItem) {
		this.listItem = listItem ;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new AddressHolder();
			convertView = mInflater.inflate(R.layout.address_book_list_item,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.address_book_list_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.address_book_list_item_number);
			convertView.setTag(holder);
		} else {
			holder = (AddressHolder) convertView.getTag();
		}
			
		// Each map must hold both the "name" and "ItemPhone" keys. A missing key makes get return
		// null, and toString then throws.
		holder.name.setText(listItem.get(position).get("name").toString());
		holder.number.setText(listItem.get(position).get("ItemPhone").toString());
		return convertView;
	}

	class AddressHolder {
		TextView name;
		TextView number;
	}

}
