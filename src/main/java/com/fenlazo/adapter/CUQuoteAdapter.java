/*
 * Shows the quotes made on an order, one row per CUQuoteInfo, built from cuquote_item and cached
 * in a ListHolder. Callers fill the list through addInfoList, which appends or replaces rows and
 * then refreshes; getCount, getItem and getView all read that same mList. Each row shows the
 * quoter's name, time and remarks, the price only to the quoter or the publisher, a status icon
 * for won or finished quotes, and a lazily loaded avatar. Tapping a row hands the order id to the
 * item listener in a Bundle.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.R;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:报价列表
 * 
 */
public final class CUQuoteAdapter extends MyAdapter {

	/**
	 * Backing rows for getCount, getItem and getView; after construction only addInfoList changes
	 * it.
	 */
	private ArrayList<CUQuoteInfo> mList = new ArrayList<CUQuoteInfo>();

	private int type, size;

	private DataInfo dataInfo = new DataInfo();

	/**
	 * Handler is built with the default constructor when the adapter is created, so handleMessage
	 * runs on that thread's looper; it ignores msg and reports dataInfo's message through
	 * clickListener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clickListener.onMyClick(dataInfo.getMessage());
			dataInfo.getState();
		}
	};

	private OnMyClickListener clickListener; // 接口声明
	private OnMyItemClickListeners itemListener; // 按钮监听接口
	private BitmapManager bmpManager;
	/**
	 * The avatar is drawn as a square 0.8 times this value after truncation to int, so 100 gives
	 * 80 by 80 pixels.
	 */
	private float pxdp;// 缩略图的宽度

	public CUQuoteAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		// The headimg drawable is decoded once here and given to the single BitmapManager that
		// every row's avatar load goes through.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));
		this.clickListener = clickListener;
		this.itemListener = itemListener;// 按钮监听
		mList.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public CUQuoteInfo getItem(int position) {
		// A position at or past the end gives null instead of an IndexOutOfBoundsException.
		return position < mList.size() ? mList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUQuoteInfo item = getItem(position);
		// Only a fresh row inflates the layout and looks up its views; the holder is stored in the
		// tag so recycled rows skip every findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuquote_item, null);
			ListHolder holder = new ListHolder();
			holder.quote_name = (TextView) convertView
					.findViewById(R.id.quote_name);
			holder.quote_date = (TextView) convertView
					.findViewById(R.id.quote_date);
			holder.quote_memo = (TextView) convertView
					.findViewById(R.id.quote_memo);
			holder.quote_price = (TextView) convertView
					.findViewById(R.id.quote_price);
			holder.quote_msg = (TextView) convertView
					.findViewById(R.id.quote_msg);

			holder.quote_suc = (ImageView) convertView
					.findViewById(R.id.quote_suc);
			holder.quote_head = (ImageView) convertView
					.findViewById(R.id.quote_head);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);

			holder.infobox = (LinearLayout) convertView
					.findViewById(R.id.infobox);
			holder.itembox = (LinearLayout) convertView
					.findViewById(R.id.itembox);
			convertView.setTag(holder);
		}
		// Rows are recycled, so everything that depends on the item is set again below; the status
		// icon is hidden and the status text cleared first so a row reused from a won or finished
		// quote does not keep them.
		final ListHolder holder = (ListHolder) convertView.getTag();

		// 状态图标隐藏
		holder.quote_suc.setVisibility(View.GONE);
		holder.quote_msg.setText("");

		holder.quote_name.setText(item.getNickname());
		holder.quote_date.setText(DateUnit.toString(item.getAddtime()));
		holder.quote_memo.setText(item.getRemarks());

		//调用接口回调传递选择的对象
		holder.itembox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				
				// 		传递给其他Activity的数据
					bundle.putString("orderID", item.getOrder_id());
					bundle.putInt("type", 1);
				
				//调用接口，传递Bundle的值
				itemListener.onMyItemClick(position, bundle);
			}
		});

		// 当前用户是报价人或发布人时可查看报价
		if (MyApplication.LOGINTYPE&& (item.getUid()==MyApplication.uid || item.getD_uid()==MyApplication.uid)) {
			holder.quote_price.setVisibility(View.VISIBLE);
			holder.quote_price.setText("￥"+item.getOffer());
		} else {
			holder.quote_price.setVisibility(View.GONE);
		}

		// 已中标
		if (item.getState() == 1) {
			// State 1 shows the won icon, or the statepay image when getIs_pay() is 1.
			holder.quote_suc.setVisibility(View.VISIBLE);
			holder.quote_suc.setImageResource(R.drawable.stateinstal);
			// 显示已支付
			if (item.getIs_pay() == 1) {
				holder.quote_msg.setText("已支付");
				holder.quote_suc.setImageResource(R.drawable.statepay);
			}
		}

		// 已完成
		if (item.getState() == 4) {
			holder.quote_suc.setVisibility(View.VISIBLE);
			holder.quote_suc.setImageResource(R.drawable.quoteover);
			// 显示已支付
			if (item.getIs_pay() == 1) {
				holder.quote_msg.setText("已支付");
			}
		}

		// 头像
		String imgStr = item.getHead_img();
		// The avatar loads only when a head image path exists; the small-image URL from StringUnit
		// is fetched and cut to the 0.8 times pxdp square.
		if (!StringUnit.isNullOrEmpty(imgStr)) {
			bmpManager.loadCutPic(mContext,
					StringUnit.getSmallImgUrl(imgStr),
					holder.quote_head,(int)(pxdp*0.8),(int)(pxdp*0.8));
		}

		return convertView;
	}

	/**
	 * @Description: 添加数据到列表并刷新
	 * 
	 * @param list
	 *            要添加的数据
	 * @param type
	 *            为1时先清空已有数据
	 */
	public void addInfoList(List<CUQuoteInfo> list, int type) {
		// type等于1时清空之前的数据
		if (type == 1) {
			mList.clear();
		}
		// A null or empty list still triggers notifyDataSetChanged, so a type 1 call with nothing
		// new shows the emptied list.
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		// New items are appended in order after any kept rows: two kept rows plus a page of three
		// gives five.
		for (CUQuoteInfo info : list) {
			mList.add(info);
		}
		// 数据改变刷新
		notifyDataSetChanged();
	}

	/**
	 * @Description: 报价列表每一项对应的控件
	 */
	static class ListHolder {
		TextView quote_name; // 用户名
		TextView quote_date; // 报价时间
		TextView quote_memo; // 备注
		TextView quote_price; // 报价价格
		TextView quote_msg; // 状态信息
		ImageView quote_head; // 头像
		ImageView quote_suc; // 状态图标
		RelativeLayout imgbox;// 图像框
		LinearLayout infobox;// 提示状态
		LinearLayout itembox;// 跳转框
	}

	// 请求线程，当前不执行任何操作
	private class RequestThread extends Thread {
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
		}
	}
}
