/*
 * Lists reviews: the reviewer's name, the project title, the review time, the text, a rating label
 * and a head image. A RequestThread posts dataInfo's state to the main-thread handler, which
 * forwards dataInfo's message to clickListener. AddInfoList either replaces or extends the backing
 * list and then refreshes the rows.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUCommentInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.R;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUCommentAdapter extends MyAdapter {
	private ArrayList<CUCommentInfo> mList = new ArrayList<CUCommentInfo>();
	private DataInfo dataInfo = new DataInfo();
	private int size;
	private float pxdp;
	private int type ;
	/**
	 * Loads head images into rows, constructed with the decoded headimg drawable.
	 */
	private BitmapManager bmpManager ;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;

	public CUCommentAdapter(Context context , float pxdp , OnMyClickListener clickListener , 
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.headimg));
		this.clickListener = clickListener ;
		this.itemListener = itemListener ;
		mList.clear();
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUCommentInfo getItem(int position) {
		// A position past the end yields null rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CUCommentInfo item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_master_detail_right_item, null);
			ListHolder holder = new ListHolder();
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
			holder.comment_detail = (TextView) convertView.findViewById(R.id.comment_detail);
			holder.comment_task = (TextView) convertView.findViewById(R.id.comment_task);
			holder.comment_Score = (TextView) convertView.findViewById(R.id.comment_Score);
			holder.comment_head = (ImageView) convertView.findViewById(R.id.comment_head);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();
		String name = item.getNickname() ;
		// An empty nickname falls back to the username. The nickname must not be null, or length()
		// throws.
		if(name.length() <= 0 ){
			name = item.getUsername();
		}
		holder.comment_name.setText(name);
		// The title is shown with a "Project:" prefix.
		holder.comment_task.setText("项目：" + item.getTitle());
		// The review time is formatted as year-month-day hours:minutes:seconds.
		holder.comment_date.setText(DateUnit.FormatToDate(
				item.getPj_time(), "yyyy-MM-dd HH:mm:ss"));
		holder.comment_detail.setText(item.getPj_content());
		String pj = "";
		// Score 1 is labelled a bad review, 2 a neutral one and 3 a good one. Any other score
		// shows empty text.
		switch(item.getScore()){
			case 1 :pj = "差评";break;
			case 2 :pj = "中评";break;
			case 3 :pj = "好评";break;
		}
		holder.comment_Score.setText(pj);
		String logo = item.getHead_img();
		// With no head image URL nothing is loaded, so a recycled row keeps the image of the item
		// it showed before.
		if (!StringUnit.isNullOrEmpty(logo)) {
			// The small-image URL is loaded into a square whose side is pxdp truncated to int.
			bmpManager.loadCutPic(mContext, StringUnit.getSmallImgUrl(logo), holder.comment_head, (int) pxdp,
					(int) pxdp);
		}
		return convertView;
	}

	/**
	 * A type of 1 replaces the list, and any other value appends to it. A null or empty list still
	 * notifies observers, so a replace with nothing clears the rows.
	 */
	public void addInfoList(List<CUCommentInfo> list, int type) {
		if (type == 1) {
			mList.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		for (CUCommentInfo info : list) {
			mList.add(info);
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView comment_name;
		TextView comment_date;
		TextView comment_detail;
		TextView comment_task;
		TextView comment_Score;
		ImageView comment_head;
	}

	private class RequestThread extends Thread {
		String id;
		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			// Runs on the worker thread, so the result is handed to the main-thread handler rather
			// than passed to listeners directly.
			handler.sendEmptyMessage(dataInfo.getState());      
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// The message is forwarded for every state before the state is examined.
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
