/*
 * Lists orders as cuorder_item rows built from CUOrderInfo, filled through addInfoList and read by
 * getCount, getItem and getView. Each row maps the order state to a label and icon, colours the
 * category tag, shows number, date, title, publisher, place and price, and loads a logo thumbnail
 * that can open the order's images in PhotosActivity. Tapping the info area opens
 * CUOrderDetailActivity; the price and finish buttons pass the order number to the item listener
 * only for the logged-in owner of an order in state 1, and send logged-out users to log in.
 * RequestThread posts dataInfo's state to the handler, which reports dataInfo's message through
 * clickListener.
 */
package com.fenlazo.adapter;

import android.annotation.SuppressLint;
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

/**
 * @Description:订单列表
 * 
 */
public final class CommentAdapter extends MyAdapter {

	/**
	 * Backing rows for the list; after construction only addInfoList changes it.
	 */
	private ArrayList<CUOrderInfo> mList = new ArrayList<CUOrderInfo>();

	private int type, size;

	private DataInfo dataInfo = new DataInfo();

	private OnMyClickListener clickListener; // 接口声明
	private OnMyItemClickListeners itemListener; // 按钮监听接口
	private BitmapManager bmpManager;
	/**
	 * The logo thumbnail is loaded as a pxdp by pxdp square after truncation to int, so 120.7
	 * gives 120.
	 */
	private float pxdp;// 缩略图的宽度

	public CommentAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		// The nopic drawable is decoded once and given to the single BitmapManager used for every
		// row's logo.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		this.itemListener = itemListener;// 按钮监听
		mList.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public CUOrderInfo getItem(int position) {
		// A position at or past the end gives null instead of an IndexOutOfBoundsException.
		return position < mList.size() ? mList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUOrderInfo item = getItem(position);
		if (convertView == null) {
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
			holder.status_img = (ImageView) convertView.findViewById(R.id.status_img);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();

		// States 0 to 4 map to pending, working, error, returned and finished; 1 and 2 share the
		// stateinstal icon, 3 and 4 share stateover, and any other value changes neither label nor
		// icon.
		int state = item.getState();
		switch (state) {
		case 0:
			holder.status.setText("待处理");
			holder.status_img.setImageResource(R.drawable.statewait);
			break;
		case 1:
			holder.status.setText("工作中");
			holder.status_img.setImageResource(R.drawable.stateinstal);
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
			holder.status.setText("已完成");
			holder.status_img.setImageResource(R.drawable.stateover);
			break;
		default:
			break;
		}

		holder.typem.setText(item.getClassify());
		String className = item.getClassify();
		// The three known categories, install, repair and purchase, get blue, yellow and green
		// tags; other categories keep whatever background the row already had.
		if (className.equals("安装")) {
			holder.typem.setBackgroundResource(R.drawable.icon_blue);
		} else if (className.equals("维修")) {
			holder.typem.setBackgroundResource(R.drawable.icon_yelow);
		} else if (className.equals("采购")) {
			holder.typem.setBackgroundResource(R.drawable.icon_green);
		}

		holder.orderid.setText("编号:" + item.getOrder_id());
		holder.orderdate.setText(DateUnit.FormatToDate(item.getAddtime()));

		holder.title.setText(item.getTitle());

		// The publisher falls back to the nickname when the username is null or empty.
		String name = item.getUsername();
		if (StringUnit.isNullOrEmpty(name)) {
			name = item.getNickname();
		}
		holder.name.setText("发布人:" + name);

		// The address is set only when both parts are present, joined with a dot: province P and
		// city C give "P.C"; it is cleared otherwise.
		if (!StringUnit.isNullOrEmpty(item.getProvince())
				&& !StringUnit.isNullOrEmpty(item.getCity())) {
			holder.order_add.setText(item.getProvince() + "." + item.getCity());
		} else {
			holder.order_add.setText("");
		}
		// The offer is shown on every row, prefixed with the yuan sign.
		holder.order_price.setText("￥" + item.getOffer());

		final String logo = item.getLogo();
		// The image box shows only when a logo exists; without one it is hidden and the image
		// listener is left untouched.
		if (!StringUnit.isNullOrEmpty(logo)) {
			holder.imgbox.setVisibility(View.VISIBLE);
			bmpManager.loadCutPic(mContext,
					StringUnit.getSmallImgUrl(logo),
					holder.img, (int)pxdp, (int)pxdp);
			// The click handler is attached only when getImages() is non-empty, and removed
			// otherwise. Its comma-separated value becomes the array, so "a.jpg,b.jpg" gives two
			// entries, shown from the first.
			if (!StringUnit.isEmpty(item.getImages())) {
				holder.img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 点击图像位置放大图片
						Intent picintent = new Intent();
						// 图片数组
						picintent.putExtra("urlArray",
								item.getImages().split(","));
						// 显示位置
						picintent.putExtra("index", 0);
						picintent.setClass(mContext, PhotosActivity.class);
						mContext.startActivity(picintent);
					}
				});
			} else {
				holder.img.setOnClickListener(null);
				holder.img.setClickable(false);
			}

		} else {
			holder.imgbox.setVisibility(View.GONE);
		}
		
		// A fresh listener per bind makes a tap open the order this row now shows, not one it
		// showed before recycling.
		holder.order_infoBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDateil(item);
			}
		});
		
		holder.upPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-out users are sent to login; logged-in users act only on their own order,
				// where uid equals the current uid, while it is in state 1, and every other case
				// does nothing.
				if (MyApplication.LOGINTYPE) {
					// 判断是当前用户的订单
					if (item.getUid() == MyApplication.uid) {
						if (item.getState() == 1) {	//工作中
							Bundle bundle = new Bundle();
							// 传递给其他Activity的数据
							bundle.putString("orderNo", item.getOrder_id());
							// type 0 here and type 1 on the finish button tell the listener which
							// action was tapped; both use the orderNo key.
							bundle.putInt("type", 0);	
							
							itemListener.onMyItemClick(position, bundle);
						}
					}
				} else {
					CommonUnit.loginAccount(mContext);
				}
			}
		});
		holder.setOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.LOGINTYPE) {
					// 判断是当前用户的订单
					if (item.getUid() == MyApplication.uid) {

						if (item.getState() ==1) {	//工作中
							Bundle bundle = new Bundle();
							// 		传递给其他Activity的数据
							bundle.putString("orderNo", item.getOrder_id());
							bundle.putInt("type", 1);	
							
							//		调用接口，传递Bundle的值
							itemListener.onMyItemClick(position, bundle);
						}
					}
				} else {
					CommonUnit.loginAccount(mContext);
				}
			}
			
		});
		return convertView;
	}
	// 方法：显示详细的内容
	private void showDateil(CUOrderInfo item) {
		Intent intent = new Intent(mContext, CUOrderDetailActivity.class);
		// The whole item is passed as an extra, which requires CUOrderInfo to be Serializable or
		// Parcelable for this putExtra call.
		intent.putExtra("CUOrderInfo", item);
		mContext.startActivity(intent);
	}

	/**
	 * @Description: 添加数据到列表并刷新
	 * 
	 * @param list
	 *            要添加的数据
	 * @param type
	 *            为1时先清空已有数据
	 */
	public void addInfoList(List<CUOrderInfo> list, int type) {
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
		for (CUOrderInfo info : list) {
			mList.add(info);
		}
		// 数据改变刷新
		notifyDataSetChanged();
	}

	/**
	 * @Description: 订单列表每一项对应的控件
	 */
	static class ListHolder {
		TextView typem;// 分类
		TextView orderid;// 订单编号
		TextView orderdate;// 时间
		TextView status;	// 状态信息
		TextView upPrice;// 修改订单价格
		TextView setOver;	// 结束订单
		TextView title; // 标题
		TextView name; // 名称
		TextView order_add; // 地址
		TextView order_price; // 价格

		ImageView status_img;	// 状态图片
		ImageView img; // 图片
		RelativeLayout imgbox;	// 图像框框
		RelativeLayout order_infoBox;	// 信息框框
	}

	// 请求线程，发送当前状态给handler
	private class RequestThread extends Thread {
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			// The state becomes the message's what value, but handleMessage ignores msg and reads
			// dataInfo directly.
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	/**
	 * Built with the default constructor when the adapter is created, so messages sent from
	 * RequestThread are handled on that thread's looper rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clickListener.onMyClick(dataInfo.getMessage());
			dataInfo.getState();
		}
	};
}
