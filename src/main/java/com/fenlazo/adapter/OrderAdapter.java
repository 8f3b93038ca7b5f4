/*
 * Binds order records to list rows. addInfoList fills or replaces the backing list and notifies
 * the view. getView reuses a cached holder per row and writes the status, classify badge, poster,
 * region, price and thumbnail. A tap on the row opens the order detail screen with the record as
 * an extra, and a tap on the thumbnail opens the photo viewer with the comma-split image list. For
 * working orders (state 1) the quote and finish buttons hand a bundle to the item listener
 * supplied at construction. Because rows are recycled, the region text, thumbnail box and action
 * buttons are rewritten or cleared on every bind.
 */
package com.fenlazo.adapter;

import android.content.Context;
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

import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.CUOrderDetailActivity;
import com.fenlazo.ui.PhotosActivity;
import com.fenlazo.ui.R;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class OrderAdapter extends MyAdapter
{
	/**
	 * Backing rows in display order. Only addInfoList changes it, and getCount and getItem read it
	 * directly.
	 */
	private ArrayList<CUOrderInfo> mList = new ArrayList<CUOrderInfo>();
	private int size;
	private BitmapManager bmpManager;
	private float pxdp;
	private OnMyItemClickListeners itemListener;//事件监听
	private OnMyClickListener clickListener;//事件监听
	private int type;
	private DataInfo dataInfo = new DataInfo();
	/**
	 * Bound to the looper of the thread that builds the adapter. Every message, whatever its what
	 * value, forwards dataInfo's message text to clickListener.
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
	 * The nopic drawable is decoded once here and handed to the shared BitmapManager used by every
	 * row's image load. pxdp is the thumbnail edge, truncated to int when it is used.
	 */
	public OrderAdapter(Context c,float pxdp,OnMyClickListener listener,OnMyItemClickListeners listeners)
	{
		super(c);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(c.getResources(), R.drawable.nopic));
		clickListener = listener;
		itemListener = listeners;
		mList.clear();
	}
	
	/**
	 * Caches a row's view lookups so findViewById runs once per inflated view rather than on every
	 * bind. It is stored as the view's tag.
	 */
	static class ListHolder
	{
		RelativeLayout order_infoBox;
		RelativeLayout imgbox;
		TextView typem;
		TextView name;
		TextView orderid;
		TextView order_add;
		TextView order_price;
		TextView status;
		TextView title;
		TextView orderdate;
		TextView upPrice;// 报价
		TextView setOver;//完成
		ImageView img;
		ImageView status_img;
		ImageView split1;
		ImageView split2;
	}
	
	public int getCount()
	{
		return mList.size();
	}

	public CUOrderInfo getItem(int position)
	{
		// Returns null for positions at or past the end instead of throwing. A negative position
		// still reaches ArrayList.get and throws.
		return position < mList.size() ? mList.get(position) : null;
	}

	public long getItemId(int position)
	{
		// Ids are plain positions, so after the list is replaced the same id names a different
		// order.
		return position;
	}
	
	/**
	 * run sends an empty message to the handler with what set to dataInfo's current state, so
	 * handleMessage then runs on the handler's thread.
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

	/**
	 * Inflates cuorder_item and builds the holder only when no view is recycled. Every bind then
	 * rewrites the row from the item at position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{	
		final CUOrderInfo item = getItem(position);
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.cuorder_item, null);
			ListHolder holder = new ListHolder();
			holder.order_infoBox = (RelativeLayout) convertView.findViewById(R.id.order_infoBox);
			holder.imgbox = (RelativeLayout) convertView.findViewById(R.id.imgbox);
			holder.typem = (TextView) convertView.findViewById(R.id.order_typem);
			holder.orderid = (TextView) convertView.findViewById(R.id.order_id);
			holder.orderdate = (TextView) convertView.findViewById(R.id.order_date);
			holder.title = (TextView) convertView.findViewById(R.id.border_item_title);
			holder.name = (TextView) convertView.findViewById(R.id.border_item_name);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_add = (TextView) convertView.findViewById(R.id.order_add);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.upPrice = (TextView) convertView.findViewById(R.id.bjnumber);
			holder.setOver = (TextView) convertView.findViewById(R.id.areastr);
			holder.img = (ImageView) convertView.findViewById(R.id.order_item_img);
			holder.status_img=(ImageView) convertView.findViewById(R.id.status_img);
			holder.split1=(ImageView) convertView.findViewById(R.id.split1);
			holder.split2=(ImageView) convertView.findViewById(R.id.split2);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		
		//工作状态
		int state = item.getState();
		// State mapping: 0 shows the statewait icon, or quotefail when d_state > 0. 1 shows
		// stateinstal and 2 shows stateinstal with a different label. 3 shows stateover, and 4
		// picks its label by is_pay. Example: state 0 with d_state 2 shows quotefail.
		switch(state){
			case 0:
				if(item.getD_state() > 0)
				{
					holder.status.setText("流单");
					holder.status_img.setImageResource(R.drawable.quotefail);
				}else{
					holder.status.setText("待处理");
					holder.status_img.setImageResource(R.drawable.statewait);
				}
				break;
			case 1:
				holder.status.setText("工作中");
				holder.status_img.setImageResource(R.drawable.stateinstal);
				// For a paid working order the pay icon replaces the install icon set just above,
				// so the order of these two calls matters.
				if(item.getIs_pay() == 1)
				{
					holder.status_img.setImageResource(R.drawable.statepay);
				}
				break;
			case 2:
				holder.status.setText("异常");
				holder.status_img.setImageResource(R.drawable.stateinstal);
				break;
			case 3:
				holder.status.setText("已退单");
				holder.status_img.setImageResource(R.drawable.stateover);
				break;
			case 4:
				if(item.getIs_pay() == 1)//是否已支付
				{
					// Both payment branches use stateover, so only the label tells paid from
					// unpaid.
					holder.status.setText("已完成");
					holder.status_img.setImageResource(R.drawable.stateover);
				}else{
					holder.status.setText("待支付");
					holder.status_img.setImageResource(R.drawable.stateover);
				}
				break;
		}
		
		holder.typem.setText(item.getClassify());
		String className = item.getClassify();
		// The badge background is chosen from the classify text. The three known values map to the
		// blue, yellow and green drawables, and any other value leaves the background as it was.
		if(className.equals("安装")){
			holder.typem.setBackgroundResource(R.drawable.icon_blue);
		}else if(className.equals("维修")){
			holder.typem.setBackgroundResource(R.drawable.icon_yelow);
		}else if(className.equals("采购")){
			holder.typem.setBackgroundResource(R.drawable.icon_green);
		}
		holder.orderid.setText("编号:"+item.getOrder_id());
		holder.orderdate.setText(DateUnit.FormatToDate(item.getAddtime()));
		holder.title.setText(item.getTitle());
		
		String  name = item.getNickname();
        // Falls back to the username when the nickname is null or empty.
        if(StringUnit.isNullOrEmpty(name))
        {
        	name = item.getUsername();
        }
        holder.name.setText("发布人:"+name);
		
		// Written only when both province and city are present, joined with a dot: "A" and "B"
		// give "A.B"; cleared otherwise.
		if(!(StringUnit.isNullOrEmpty(item.getProvince())) && !(StringUnit.isNullOrEmpty(item.getCity())))
		{
			holder.order_add.setText(item.getProvince() + "." + item.getCity());
		}
		else
		{
			holder.order_add.setText("");
		}
		// The offer is appended as-is after the currency sign, with no number formatting.
		holder.order_price.setText("￥"+item.getOffer());
		
		
		String logo = item.getLogo();
		// The thumbnail box shows only when there is a logo. The gallery click is attached only
		// when images is non-empty, and removed otherwise so that a tap opens the details.
		if (!(StringUnit.isNullOrEmpty(logo)))
		{
			holder.imgbox.setVisibility(View.VISIBLE);
			// Loads the small-image URL derived from logo, cut to a pxdp-by-pxdp square. For
			// example, pxdp 80.6 gives 80 by 80.
			bmpManager.loadCutPic(mContext, StringUnit.getSmallImgUrl(logo),
					holder.img, (int)pxdp, (int)pxdp);
			if(!StringUnit.isEmpty(item.getImages())){
				holder.img.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						Intent picintent = new Intent();
						// images is comma-separated, so "a,b,c" becomes a three-element URL array,
						// and the viewer opens at index 0.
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
		
		// Replaces any listener left from a previous bind. The captured item is this row's record
		// at bind time, passed to the detail screen under the key CUOrderInfo.
		holder.order_infoBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CUOrderDetailActivity.class);
				intent.putExtra("CUOrderInfo",item);
				mContext.startActivity(intent);
			}
			
		});
		
		//竞价，完成的操作
		if(item.getState() == 1){
			// The quote and finish buttons are shown and wired only for working orders. Each click
			// checks login, ownership and state again at click time. A logged-out user is sent to
			// login, and a non-owner gets no action.
			holder.split1.setVisibility(View.VISIBLE);
			holder.split2.setVisibility(View.VISIBLE);
			holder.upPrice.setText("竞价");
			holder.setOver.setText("完成");
			holder.upPrice.setOnClickListener(new View.OnClickListener(){
    			
    			public void onClick(View v){
    				if (MyApplication.LOGINTYPE)
    				{
    					//如果是用户的订单
        				if(item.getUid() == MyApplication.uid)
        				{
        					//如果是工作中的订单
        					if(item.getState() == 1){
        						// The bundle carries the order number with type 0 for quote. The
        						// finish button sends type 1 instead, and the listener also
        						// receives the bind-time position.
        						Bundle bundle = new Bundle();
            					bundle.putString("orderNo", item.getOrder_id());
            					bundle.putInt("type", 0);//竞价
            					itemListener.onMyItemClick(position, bundle);
        					}
        				}
    				}else{
    					// When not logged in, the login flow opens whatever the order's owner.
    					CommonUnit.loginAccount(mContext);
    				}
					
    			}
    		});
			
			holder.setOver.setOnClickListener(new View.OnClickListener(){
    			
    			public void onClick(View v){
    				if (MyApplication.LOGINTYPE)
    				{
    					if(item.getUid() == MyApplication.uid)
        				{
        					//如果是工作中的订单
        					if(item.getState() == 1){
        						Bundle bundle = new Bundle();
            					bundle.putString("orderNo", item.getOrder_id());
            					bundle.putInt("type", 1);//完成
            					itemListener.onMyItemClick(position, bundle);
        					}
        				}
    				}else{
    					CommonUnit.loginAccount(mContext);
    				}
					
    			}
    		});
		}else{
			// Orders that are not working hide both dividers, clear the button texts and drop their
			// listeners.
			holder.split1.setVisibility(View.GONE);
			holder.split2.setVisibility(View.GONE);
			holder.upPrice.setText("");
			holder.setOver.setText("");
			holder.upPrice.setOnClickListener(null);
			holder.setOver.setOnClickListener(null);
			holder.upPrice.setClickable(false);
			holder.setOver.setClickable(false);
		}


		
		return convertView;
	}

	/**
	 * type 1 replaces the list and any other type appends. With 10 rows, adding 5 with type 1
	 * leaves 5, and adding them with type 2 leaves 15. A null or empty list still notifies, so
	 * type 1 with no data empties the view.
	 */
	public void addInfoList(List<CUOrderInfo> list, int type)
	{
		if(type == 1){
			mList.clear();
		}
		
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		for (CUOrderInfo info : list)
		{
			// The same object references are kept, so later changes to an info object show on the
			// next bind.
			mList.add(info);
		}
		notifyDataSetChanged();
	}
 
}
