/*
 * Lists account log entries, each showing its type name, formatted add time and a signed amount.
 * The amount is the money value or the integral value, depending on the entry's log type, and only
 * the shown amount's view is visible. AddInfoList either replaces or extends the backing list and
 * then refreshes the rows.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.bean.CUAmountLogInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.R;
import com.fenlazo.unit.DateUnit;

import java.util.ArrayList;
import java.util.List;

public final class CUAmountLogAdapter extends MyAdapter {
	private ArrayList<CUAmountLogInfo> mList = new ArrayList<CUAmountLogInfo>();
	private DataInfo dataInfo = new DataInfo();
	private int size;
	private float pxdp;
	private int type ;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;

	public CUAmountLogAdapter(Context context , float pxdp , OnMyClickListener clickListener , 
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		this.clickListener = clickListener ;
		this.itemListener = itemListener ;
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUAmountLogInfo getItem(int position) {
		// A position past the end yields null rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final CUAmountLogInfo item = getItem(position);
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
			ListHolder holder = new ListHolder();
			holder.proj_name = (TextView) convertView.findViewById(R.id.proj_name);
			holder.proj_date = (TextView) convertView.findViewById(R.id.proj_date);
			holder.proj_integral = (TextView) convertView.findViewById(R.id.proj_integral);
			holder.proj_price = (TextView) convertView.findViewById(R.id.proj_price);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();
		// Broke 2 marks an outgoing entry shown with "-"; every other value gets "+", e.g. broke 2
		// with money 50 shows "-50".
		String sign = "+";
		if(item.getBroke() == 2){
			sign = "-";
		}
		holder.proj_name.setText(item.getType_name());
		holder.proj_date.setText(DateUnit.toString(item.getAddtime()));
		// Log type 1 shows only the money view and log type 2 shows only the integral view. Any
		// other type changes neither view, so a recycled row keeps the text and visibility of its
		// previous item.
		if(item.getLog_type() == 1){
			holder.proj_price.setText(sign +item.getMoney());
			holder.proj_price.setVisibility(View.VISIBLE);
			holder.proj_integral.setVisibility(View.GONE);
		}else if(item.getLog_type() == 2){
			holder.proj_integral.setText(sign +item.getIntegral());
			holder.proj_integral.setVisibility(View.VISIBLE);
			holder.proj_price.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ListHolder {
		TextView proj_name ;
		TextView proj_date ;
		TextView proj_integral ;
		TextView proj_price ;
	}

	/**
	 * A type of 1 replaces the list, and any other value appends to it. A null or empty list still
	 * notifies observers, so a replace with nothing clears the rows.
	 */
	public void addInfoList(List<CUAmountLogInfo> list, int type) {
		if (type == 1) {
			mList.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		for (CUAmountLogInfo info : list) {
			mList.add(info);
		}
		notifyDataSetChanged();
	}

	
}
