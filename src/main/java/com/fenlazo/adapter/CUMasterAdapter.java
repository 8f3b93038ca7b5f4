/*
 * Lists service providers with their accepted-order count, rating percentage, name or company
 * name, address, service, a verification icon and a head image. The verification flag also sets
 * the rating's text colour. Tapping a row opens CUMasterDetailActivity and passes it the whole
 * item as the "CUMasterInfo" extra. AddInfoList either replaces or extends the backing list and
 * then refreshes the rows.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUMasterInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.CUMasterDetailActivity;
import com.fenlazo.ui.R;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUMasterAdapter extends MyAdapter {
	private ArrayList<CUMasterInfo> mList = new ArrayList<CUMasterInfo>();
	private DataInfo dataInfo = new DataInfo();
	/**
	 * Base size for the head image; the image side is 80% of it.
	 */
	private float pxdp;
	private BitmapManager bmpManager;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;

	public CUMasterAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUMasterInfo getItem(int position) {
		// A position past the end yields null rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CUMasterInfo item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_master_item, null);
			ListHolder holder = new ListHolder();
			holder.master_comment = (TextView) convertView
					.findViewById(R.id.master_comment);
			holder.master_name = (TextView) convertView
					.findViewById(R.id.master_name);
			holder.master_addr = (TextView) convertView
					.findViewById(R.id.master_addr);
			holder.master_class = (TextView) convertView
					.findViewById(R.id.master_class);
			holder.master_acceptnum = (TextView) convertView
					.findViewById(R.id.master_acceptnum);
			holder.master_head = (ImageView) convertView
					.findViewById(R.id.master_head);
			holder.master_suc = (ImageView) convertView
					.findViewById(R.id.master_suc);
			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();
		// The count is turned into a String first, because TextView.setText(int) would treat a
		// bare int as a resource id.
		holder.master_acceptnum.setText(item.getSuccess_orders_num() + "");
		// A score of zero or less shows "100%". Otherwise it is rounded up, e.g. 92.3 becomes 93.
		if(item.getScore() <= 0){
			holder.master_comment.setText("100%");
		}else{
			holder.master_comment.setText((int) Math.ceil(item.getScore())+"%");
		}
		
		holder.master_name.setText(item.getUsername());
		// The address is set when either part is present, in the form "province.city", and
		// cleared otherwise.
		if (!StringUnit.isNullOrEmpty(item.getProvince())
				|| !StringUnit.isNullOrEmpty(item.getCity()))
			holder.master_addr.setText(item.getProvince() + "."
					+ item.getCity());
		else
			holder.master_addr.setText("");
		holder.master_class.setText(item.getService());

		// Both branches set the icon and the colour, so a recycled row never keeps the
		// verification look of its previous item.
		if (item.getIs_real() == 1) {
			holder.master_suc.setImageResource(R.drawable.stateover);
			holder.master_comment.setTextColor(mContext.getResources().getColor(
					R.color.corange));
		} else {
			holder.master_suc.setImageResource(R.drawable.statenormal);
			holder.master_comment.setTextColor(mContext.getResources().getColor(
					R.color.text_normal));
		}
		
		// For a company, the company name replaces the username set above. No else branch is
		// needed because the username is written on every bind.
		if(item.getIs_company()==1){
			holder.master_name.setText(item.getCompany_name());
		}

		// The side is 80% of pxdp, truncated to int first, e.g. 100.9 gives 100 * 80 / 100 = 80.
		int wh = ((int) pxdp) * 80 / 100;
		// The image is requested on every bind, even when head_img is empty.
		bmpManager.loadCutPic(mContext,
				StringUnit.getSmallImgUrl(item.getHead_img()),
				holder.master_head, wh, wh);
		// The listener is set again on every bind so that a recycled row opens the item it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CUMasterDetailActivity.class);
				intent.putExtra("CUMasterInfo", item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * A type of 1 replaces the list, and any other value appends to it. A null or empty list still
	 * notifies observers, so a replace with nothing clears the rows.
	 */
	public void addInfoList(List<CUMasterInfo> list, int type) {
		if (type == 1) {
			mList.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		for (CUMasterInfo info : list) {
			mList.add(info);
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView master_comment;
		TextView master_name;
		TextView master_addr;
		TextView master_class;
		TextView master_acceptnum;
		ImageView master_suc;
		ImageView master_head;
	}

	private class RequestThread extends Thread {
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Forwards dataInfo's message to clickListener for every state; the switch below adds
			// nothing per state.
			clickListener.onMyClick(dataInfo.getMessage());

			switch (dataInfo.getState()) {
			case 0:

				break;
			case 1:

				break;
			default:

				break;
			}
		}
	};
}
