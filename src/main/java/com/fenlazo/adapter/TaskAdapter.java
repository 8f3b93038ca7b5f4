/*
 * Binds task records to list rows in the same way as the order list. addInfoList replaces or
 * appends the backing list, and getView fills a cached holder per row with the status, classify
 * badge, poster, content, quote count, region and thumbnail. Row and thumbnail taps first report
 * operation 0 to the optional MyAdapterOperateListener, then open the task detail screen or the
 * photo viewer. For tasks whose uid matches the logged-in uid, the quote-count and region fields
 * become pay and rate actions. These send the task id and an action type to the item listener.
 */
package com.fenlazo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.MyAdapterOperateListener;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.CUTaskDetailActivity;
import com.fenlazo.ui.PhotosActivity;
import com.fenlazo.ui.R;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class TaskAdapter extends MyAdapter
{
	private ArrayList<CUTaskInfo> mList = new ArrayList<CUTaskInfo>();
	private int size;
	private BitmapManager bmpManager;
	private float pxdp;
	private OnMyItemClickListeners itemListener;//事件监听
	private MyAdapterOperateListener operate;   //适配器控制
	private OnMyClickListener clickListener;//事件监听
	private int type;
	private DataInfo dataInfo = new DataInfo();
	/**
	 * Bound to the building thread's looper. Every message forwards dataInfo's message text to
	 * clickListener, and the message's what value is not read.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			clickListener.onMyClick(dataInfo.getMessage());
			dataInfo.getState();
		}
	};
	
	/**
	 * Leaves operate null, so row and thumbnail taps skip the operate callback.
	 */
	public TaskAdapter(Activity c,float pxdp,OnMyClickListener listener,OnMyItemClickListeners listeners)
	{
		super(c);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(c.getResources(), R.drawable.nopic));
		clickListener = listener;
		itemListener = listeners;
		mList.clear();
	}
	
	/**
	 * Same as the shorter constructor, but it also stores the operate listener that is notified
	 * before each screen opens.
	 */
	public TaskAdapter(Activity c,float pxdp,OnMyClickListener listener,OnMyItemClickListeners listeners,MyAdapterOperateListener oper)
	{
		super(c);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(c.getResources(), R.drawable.nopic));
		clickListener = listener;
		itemListener = listeners;
		operate = oper;
		mList.clear();
	}
	
	static class ListHolder
	{
		TextView typem;
		TextView orderid;
		TextView orderdate;
		TextView title;
		TextView name;
		TextView memo;
		TextView bjnumber;//报价
		TextView areastr;//地区
		TextView status;
		ImageView img;
		ImageView status_img;
		RelativeLayout imgbox;
	}
	
	public int getCount()
	{
		return mList.size();
	}

	public CUTaskInfo getItem(int position)
	{
		// Returns null at or past the end rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Sends an empty message with what set to dataInfo's state. handleMessage reads dataInfo
	 * directly instead of the message.
	 */
	private class RequestThread extends Thread
	{
		String id;
		
		public RequestThread(String id)
		{
			this.id = id;
		}

		public void run()
		{
			handler.sendEmptyMessage(dataInfo.getState());
		}
		
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{	
		final CUTaskInfo item = getItem(position);
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.cutask_item, null);
			ListHolder holder = new ListHolder();
			holder.typem = (TextView) convertView.findViewById(R.id.order_typem);
			holder.orderid = (TextView) convertView.findViewById(R.id.order_id);
			holder.orderdate = (TextView) convertView.findViewById(R.id.order_date);
			holder.title = (TextView) convertView.findViewById(R.id.border_item_title);
			holder.name = (TextView) convertView.findViewById(R.id.border_item_name);
			holder.memo = (TextView) convertView.findViewById(R.id.border_item_memo);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.bjnumber = (TextView) convertView.findViewById(R.id.bjnumber);
			holder.areastr = (TextView) convertView.findViewById(R.id.areastr);
			holder.img = (ImageView) convertView.findViewById(R.id.order_item_img);
			holder.status_img=(ImageView) convertView.findViewById(R.id.status_img);
			holder.imgbox = (RelativeLayout) convertView.findViewById(R.id.imgbox);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		
		//工作状态
		boolean status = false;
		// 1 is waiting. 2 is working, with the pay icon when is_pay is 1. 3 picks quoteover when
		// paid and stateover otherwise, with the label matching.
		switch(item.getState()){
			case 1:
				holder.status.setText("待处理");
				holder.status_img.setImageResource(R.drawable.statewait);
				break;
			case 2:
				status = true;
				holder.status.setText("工作中");
				holder.status_img.setImageResource(R.drawable.stateinstal);
				if(item.getIs_pay() == 1)
				{
					holder.status_img.setImageResource(R.drawable.statepay);
				}
				break;
			case 3:
				status = true;
				if(item.getIs_pay() == 1)
				{
					holder.status.setText("已完成");
					holder.status_img.setImageResource(R.drawable.quoteover);
				}else{
					holder.status.setText("待支付");
					holder.status_img.setImageResource(R.drawable.stateover);
				}
				
				break;
		}
		
		holder.typem.setText(item.getClassify());
		String className = item.getClassify();
		if(className.equals("安装")){
			holder.typem.setBackgroundResource(R.drawable.icon_blue);
		}else if(className.equals("维修")){
			holder.typem.setBackgroundResource(R.drawable.icon_yelow);
		}else if(className.equals("采购")){
			holder.typem.setBackgroundResource(R.drawable.icon_green);
		}
		
		holder.orderid.setText("编号:"+item.getTaskid());
		holder.orderdate.setText(DateUnit.FormatToDate(item.getAddtime()));
		holder.title.setText(item.getTitle());
		String  name = item.getNickname();
        if(StringUnit.isNullOrEmpty(name))
        {
        	name = item.getUsername();
        }
        holder.name.setText("发布人:"+name);
		holder.memo.setText(item.getContent());
		// The quote count is written for every row. The pay label below may overwrite it for the
		// poster's own unpaid tasks.
		holder.bjnumber.setText(item.getSubconten()+"人报价");//报价
		// Written only when both province and city are present, as "A.B"; cleared otherwise.
		if(!(StringUnit.isNullOrEmpty(item.getProvince())) && !(StringUnit.isNullOrEmpty(item.getCity())))
		{
			holder.areastr.setText(item.getProvince() + "." + item.getCity());
		}
		else
		{
			holder.areastr.setText("");
		}
		String logo = item.getLogo();
		if (!(StringUnit.isNullOrEmpty(logo)))
		{
			holder.imgbox.setVisibility(View.VISIBLE);
			bmpManager.loadCutPic(mContext, StringUnit.getSmallImgUrl(logo),
					holder.img, (int)pxdp, (int)pxdp);
			if(!StringUnit.isEmpty(item.getImages())){
				holder.img.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// Reports operation 0 before leaving for the photo viewer, as the row tap
						// does.
						if(operate != null){
		            		operate.onAdapterOperate(0);
		            	}
						Intent picintent = new Intent();
						picintent.putExtra("urlArray", item.getImages().split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(mContext, PhotosActivity.class);
						mContext.startActivity(picintent);
					}
				});
			}
			else
			{
				holder.img.setOnClickListener(null);
				holder.img.setClickable(false);
			}
		}
		else
		{
			holder.imgbox.setVisibility(View.GONE);
		}
		
		
		// Poster-only actions. Ownership is checked once while binding, not again on click. The
		// pay and rate listeners of a recycled row are dropped first.
		holder.bjnumber.setOnClickListener(null);
		holder.bjnumber.setClickable(false);
		holder.areastr.setOnClickListener(null);
		holder.areastr.setClickable(false);
		// Example: an own task in state 2 with is_pay 0 gets the pay label. An own task in state 3
		// with is_pj 0 also gets the rate label in the region field.
		if(item.getUid() == MyApplication.uid){
			//未支付的，显示支付按钮
			if(status && item.getIs_pay() != 1)
			{
				
				holder.bjnumber.setText("立即支付");
				holder.bjnumber.setOnClickListener(new View.OnClickListener(){
	    			
	    			public void onClick(View v){
	    				
						Bundle bundle = new Bundle();
    					// Pay and rate send the numeric id under orderID, with type 10 for pay and
    					// 9 for rate.
    					bundle.putInt("orderID", item.getId());
    					bundle.putInt("type", 10);//支付
    					itemListener.onMyItemClick(position, bundle);
	    				
	    			}
	    		});
			}
			//完成状态
			if(item.getState() == 3){
				
				if(item.getIs_pj() != 1)
	        	{
					holder.areastr.setText("立即评价");
					holder.areastr.setOnClickListener(new View.OnClickListener(){
		    			
		    			public void onClick(View v){
		    				
		    						Bundle bundle = new Bundle();
		        					bundle.putInt("orderID", item.getId());
		        					bundle.putInt("type", 9);//评价
		        					itemListener.onMyItemClick(position, bundle);
		        					    					
		    			}
		    		});
	        	}
	        	else
	        	{
	        		// Already rated shows a label only. Its listener was already cleared before
	        		// this block, so the label is not clickable.
	        		holder.areastr.setText("已评价");
	        	}
				
			       
			}
		}
		
		
		
		// The whole row opens the detail screen. The listener is set on every bind so a recycled
		// view carries this row's item.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(operate != null){
            		operate.onAdapterOperate(0);
            	}
				Intent intent = new Intent(mContext,CUTaskDetailActivity.class);
				intent.putExtra("CUTaskInfo",item);
				mContext.startActivity(intent);
			}
			
		});
		
		return convertView;
	}

	/**
	 * type 1 clears the list before adding and other types append. Null or empty input still
	 * notifies, so a type 1 reload with no data empties the list.
	 */
	public void addInfoList(List<CUTaskInfo> list, int type)
	{
		if(type == 1){
			mList.clear();
		}
		
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		for (CUTaskInfo info : list)
		{
			mList.add(info);
		}
		notifyDataSetChanged();
	}
 
}
