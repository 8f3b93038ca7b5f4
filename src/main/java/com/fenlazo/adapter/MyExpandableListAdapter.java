/*
 * Expandable list of order entries. Each group is one OrderInfodetial, and its header shows the
 * entry's title. Each group has exactly one child, which shows that entry's OrderGoodInfo fields,
 * its count and a thumbnail. Thumbnails load through BitmapManager at a square edge of w/8, and
 * tapping one opens a zoom dialog with the full image URL. The last group uses send_single_bg02:
 * on the header when collapsed, and on the child row when expanded, so the row that ends the list
 * takes that background.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.bean.OrderGoodInfo;
import com.fenlazo.bean.OrderInfodetial;
import com.fenlazo.ui.R;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.NetWork;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * One holder type serves both kinds of row. Group rows fill titleTxt, layout1 and img; child
	 * rows fill layout, picture and the product text fields. The fields a row type does not use
	 * stay null.
	 */
	static final class ExHolder {
		ImageView img;
		LinearLayout layout;
		LinearLayout layout1;
		ImageView picture;
		TextView brandnamesTxt;
		TextView productmeterialTxt;
		TextView productnameTxt;
		TextView productnumberTxt;
		TextView productmodelnoTxt;
		TextView titleTxt;
		TextView productcountTxt;
		TextView productstructureTxt;
		TextView productbulkTxt;
		TextView pricingmethodTxt;
		TextView classidTxt;
	}

	/**
	 * Overwritten by every getGroupView and getChildView call, so it is only valid within the
	 * current call.
	 */
	private ExHolder exHolder;

	private Context mContext;

	/**
	 * Thumbnail edge in pixels, computed as w / 8 in integer division; for example, w = 720 gives
	 * 90.
	 */
	private int size = 0;

	private BitmapManager bmpManager;

	private LayoutInflater inflater;

	private ArrayList<OrderInfodetial> orderInfodetials = new ArrayList<OrderInfodetial>();

	private String count;

	public MyExpandableListAdapter(Context context, ArrayList<OrderInfodetial> orderInfodetials, int w) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		// 每个Item显示的图片的宽度
		size = w / 8;
		// The caller's list is stored by reference and replaces the empty list from the field
		// initializer. getGroupCount calls size on it, so it must not be null.
		this.orderInfodetials = orderInfodetials;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
	}

	// 得到子项表的某个指定项的数据
	public OrderGoodInfo getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because every group has exactly one child.
		return orderInfodetials.get(groupPosition).getOrderGoodInfo();
	}

	// 每组只有一个子项
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	// 获取指定的组中的指定子元素ID
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// 获取指定组位置、指定子列表项项的视图
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 设置每一项的值
		final OrderGoodInfo detailInfo = getChild(groupPosition, 0);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.products_list_layout, null);
			exHolder = new ExHolder();
			exHolder.layout = (LinearLayout) convertView.findViewById(R.id.ex_child_layout);
			exHolder.picture = (ImageView) convertView.findViewById(R.id.single_detail_picture);
			exHolder.productnameTxt = (TextView) convertView.findViewById(R.id.productname);// 货品名称
			// 企业相应的产品数量
			exHolder.productcountTxt = (TextView) convertView.findViewById(R.id.productcount);
			exHolder.productnumberTxt = (TextView) convertView.findViewById(R.id.productnumber);// 商品货号
			exHolder.brandnamesTxt = (TextView) convertView.findViewById(R.id.brandnames);// 商品品名
			exHolder.productmodelnoTxt = (TextView) convertView.findViewById(R.id.productmodelno);// 商品型号
			exHolder.productbulkTxt = (TextView) convertView.findViewById(R.id.productbulk);// 商品体积
			exHolder.productstructureTxt = (TextView) convertView.findViewById(R.id.productstructure);// 商品结构
			exHolder.productmeterialTxt = (TextView) convertView.findViewById(R.id.productmeterial);// 商品材质
			exHolder.pricingmethodTxt = (TextView) convertView.findViewById(R.id.pricingmethod);// 商品定价
			exHolder.classidTxt = (TextView) convertView.findViewById(R.id.product_classid);// 商品类别
			// 绑定数据到相应的试图
			convertView.setTag(exHolder);
		}
		else {
			exHolder = (ExHolder) convertView.getTag();
		}
		// The last group's child row takes the end background, because when that group is expanded
		// the child is the final row.
		if (groupPosition == orderInfodetials.size() - 1) {
			exHolder.layout.setBackgroundResource(R.drawable.send_single_bg02);
		}
		else {
			exHolder.layout.setBackgroundResource(R.drawable.send_single_bg01);
		}
		// 设置产品实际名称
		exHolder.productnameTxt.setText(detailInfo.getProductName());
		// 设置在某个企业内产品的数量
		exHolder.productcountTxt.setText(orderInfodetials.get(groupPosition).getCount());
		// 设置产品货号
		exHolder.productnumberTxt.setText(detailInfo.getProductNumber());
		// 设置产品品名
		exHolder.brandnamesTxt.setText(detailInfo.getBrandNames());
		// 设置产品型号
		exHolder.productmodelnoTxt.setText(detailInfo.getProductModelNo());
		// 设置产品体积
		exHolder.productbulkTxt.setText(detailInfo.getProductBulk());
		// 设置产品结构
		exHolder.productstructureTxt.setText(detailInfo.getProductStructure());
		// 设置产品材质
		exHolder.productmeterialTxt.setText(detailInfo.getProductMeterial());
		// 设置产品定价
		exHolder.pricingmethodTxt.setText(detailInfo.getPricingMethod());
		// 设置产品类型
		exHolder.classidTxt.setText(detailInfo.getClassID());
		// The listener is set again on every bind. This way a recycled view opens the image of the
		// row it now shows, through the captured detailInfo.
		exHolder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUnit.showImageZoomDialog(mContext, detailInfo.getImgUrl());
			}
		});
		// Offline, or online with an empty small URL, the placeholder is shown.
		if (NetWork.haveNetworkConnection(mContext)) {
			// With a network connection, a non-empty small URL is loaded and cropped to size ×
			// size; an empty URL gets the placeholder.
			if (!StringUnit.isEmpty(detailInfo.getSmallImgUrl())) {
				bmpManager.loadCutPic(mContext, detailInfo.getSmallImgUrl(), exHolder.picture, size, size);
			}
			else {
				exHolder.picture.setImageResource(R.drawable.nopic);
			}
		}
		else {
			exHolder.picture.setImageResource(R.drawable.nopic);
		}
		// Applied after every branch, so the thumbnail is always a size × size box. FIT_XY
		// stretches any source aspect ratio to fill it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		exHolder.picture.setLayoutParams(params); // 控件实际宽高
		exHolder.picture.setScaleType(ImageView.ScaleType.FIT_XY); // 控件的实际拉伸方向
		return convertView;
	}

	// 得到需求中某个指定项的数据(得到键值为groupPosition的组)
	public String getGroup(int groupPosition) {
		return orderInfodetials.get(groupPosition).getTitle();
	}

	// 获得父项的数量
	public int getGroupCount() {
		return orderInfodetials.size();
	}

	// 获得指定项的ID
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 为指定项创建视图元素
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String title = getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ex_prarent_layout, null);
			exHolder = new ExHolder();
			exHolder.titleTxt = (TextView) convertView.findViewById(R.id.ex_title);
			exHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.ex_prarent_layout);
			exHolder.img = (ImageView) convertView.findViewById(R.id.ex_prarent_img);
			convertView.setTag(exHolder);
		}
		else {
			exHolder = (ExHolder) convertView.getTag();
		}
		// 每个组中的产品的数量
		count = orderInfodetials.get(groupPosition).getCount();
		// An expanded header always uses bg01, because its child row sits below it and carries the
		// end background for the last group.
		if (isExpanded) {
			exHolder.img.setImageResource(R.drawable.arrow_top);
			exHolder.layout1.setBackgroundResource(R.drawable.send_single_bg01);
		}
		else {
			exHolder.img.setImageResource(R.drawable.arrow_buttom);
			// A collapsed last group is itself the final row, so its header takes bg02.
			if (groupPosition == orderInfodetials.size() - 1) {
				exHolder.layout1.setBackgroundResource(R.drawable.send_single_bg02);
			}
			else {
				exHolder.layout1.setBackgroundResource(R.drawable.send_single_bg01);
			}
		}
		exHolder.titleTxt.setText(title);
		return convertView;
	}

	/**
	 * 组和子元素是否稳定的情况下，改变对组和子项的修改不会影响到他们
	 */
	public boolean hasStableIds() {
		// IDs are plain positions and shift when the list changes, so they are reported as
		// unstable.
		return false;
	}

	// 设置子元素可选择
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child click listeners on the list receive taps on the product rows.
		return true;
	}
}
