/*
 * Shows a user's bank cards as masked rows, with a default or plain savings-card label and an
 * icon. In selection mode (type 1), tapping a row reports the card id to itemListener. Otherwise
 * tapping opens a dialog offering "set as default" or "delete". The choice is stored in the shared
 * type field, and a RequestThread posts "sele_bank" or "dele_bank" in the background and stores
 * the reply in dataInfo. The main-thread handler then reads both fields and tells clickListener
 * that the operation succeeded when the reply state is nonzero.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUAmountBankInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.R;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.List;

public final class CUAmountBankAdapter extends MyAdapter {
	private ArrayList<CUAmountBankInfo> mList = new ArrayList<CUAmountBankInfo>();
	/**
	 * Replaced by each request's reply on the worker thread and read afterwards by the handler on
	 * the main thread.
	 */
	private DataInfo dataInfo = new DataInfo();
	/**
	 * Fixed at construction: 1 makes a row tap report a selection, and any other value opens the
	 * manage dialog.
	 */
	private int mtype;
	private float pxdp;
	private BitmapManager bmpManager ;
	/**
	 * Last dialog choice: 0 means set as default and 1 means delete. RequestThread and the handler
	 * both read it when they run, so a second choice made before the first request finishes
	 * changes what both of them do.
	 */
	private int type ;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;

	public CUAmountBankAdapter(Context context , float pxdp , OnMyClickListener clickListener , 
			OnMyItemClickListeners itemListener , int type) {
		super(context);
		this.pxdp = pxdp;
		mtype = type ;
		this.clickListener = clickListener ;
		this.itemListener = itemListener ;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.headimg));
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUAmountBankInfo getItem(int position) {
		// A position past the end yields null rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final CUAmountBankInfo item = getItem(position);
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_bank_item, null);
			ListHolder holder = new ListHolder();
			holder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			holder.bank_type = (TextView) convertView.findViewById(R.id.bank_type);
			holder.bank_id = (TextView) convertView.findViewById(R.id.bank_id);
			holder.bank_img = (ImageView) convertView.findViewById(R.id.bank_img);
			convertView.setTag(holder);
		}

		// Fresh and recycled rows both get their holder from the tag, so the binding below is
		// shared by both cases.
		final ListHolder holder = (ListHolder) convertView.getTag();
		holder.bank_name.setText(item.getBank_name());
		String bankNubmer = item.getNumber() ;
		// Only the last four digits are shown, e.g. "6222021234567890" becomes "**** **** ****
		// 7890". The number must have at least four characters or substring throws.
		holder.bank_id.setText("**** **** **** "+bankNubmer.substring(bankNubmer.length() - 4));
		// Is_sel 1 marks the default card, labelled "default savings card"; any other value is
		// labelled "savings card".
		if(item.getIs_sel() == 1){
			holder.bank_type.setText("默认储蓄卡");
		}else{
			holder.bank_type.setText("储蓄卡");
		}
		if (!StringUnit.isNullOrEmpty(item.getPicture())) {
			// The icon side is 40% of pxdp, truncated to int before multiplying, e.g. 150.7 gives
			// 150 * 40 / 100 = 60.
			int wh = ((int) pxdp) * 40 / 100;
			bmpManager.loadCutPic(mContext, item.getPicture(), holder.bank_img, wh, wh);
		} else {
			holder.bank_img.setImageResource(R.drawable.headimg);
		}
		
		// The listener is set again on every bind so that a recycled row captures the item it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mtype == 1){
					Bundle bundle = new Bundle();
					bundle.putBoolean("isSelect", true);
					// Selection mode passes the card id with a bundle flag isSelect=true.
					itemListener.onMyItemClick(item.getId() , bundle);
				}else{
					String[] items = new String[] { "设置为默认银行卡" ,
							"删除银行卡" };
					MyDialogSelect dialog = new MyDialogSelect(mContext, "设置",
							items, new OnMyItemClickListener() {
								@Override
								public void onMyItemClick(int id) {
									// Index 0 is "set as default bank card". Any other index,
									// which here can only be "delete bank card", sends a delete
									// request.
									if(id == 0){
										type = 0 ;
										new RequestThread(item.getId()).start();	
									}else{
										type = 1 ;
										new RequestThread(item.getId()).start();
									}
								}
							});
					dialog.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * A type of 1 replaces the list, and any other value appends to it. A null or empty list still
	 * notifies observers, so a replace with nothing clears the rows.
	 */
	public void addInfoList(List<CUAmountBankInfo> list, int type) {
		if (type == 1) {
			mList.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		for (CUAmountBankInfo info : list) {
			mList.add(info);
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView bank_name;
		TextView bank_type;
		TextView bank_id;
		ImageView bank_img;
	}

	private class RequestThread extends Thread {
		int id;
		int value ;
		public RequestThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			// Type is read when the thread runs, not when it is created. A value other than 0 or 1
			// sends no request and posts the state of the previous dataInfo.
			switch (type) {
				case 0:
					String[] values = new String[] { "id", id+""};
					dataInfo = RequestUrl.common(mContext, "sele_bank",values);	
					break;
				case 1:
					String[] value = new String[] { "id", id+""};
					dataInfo = RequestUrl.common(mContext, "dele_bank",value);	
					break;
			}
			handler.sendEmptyMessage(dataInfo.getState());      
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The message's what value is ignored; the state is read from dataInfo again. State 0
			// shows nothing, and any other state shows the same "operation succeeded" text for
			// both actions.
			switch (dataInfo.getState()) {
			case 0:
				
				break;
			default:
				switch (type) {
				case 0:
					clickListener.onMyClick("操作成功!");
					
					break;
				case 1:
					clickListener.onMyClick("操作成功!");
					
					break;
				}
				break;
			}
		}
	};
	
}
