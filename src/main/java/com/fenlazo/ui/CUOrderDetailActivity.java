/*
 * Shows one order passed in the intent as a serialized CUOrderInfo: its text fields, a badge
 * coloured by class, and a swipeable image strip with dot indicators. Which actions appear depends
 * on the order's state and on whether its uid matches the logged-in MyApplication.uid. The quote
 * and finish actions open other screens for a result. Those results update the shown price and
 * turn isResult to RESULT_OK, which is handed back to the caller when the back button is pressed.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.NetWork;

import java.util.ArrayList;
import java.util.List;

// 接单详情页面
public class CUOrderDetailActivity extends BaseActivity {

	private static final int GetInfo = 0;
	private static final int ListInfo = 1;

	private int currType = ListInfo;
	private TextView order_typem;
	private TextView order_task;
	private TextView order_cels;
	private TextView order_title;
	private TextView order_user;
	private TextView order_address;
	private TextView order_date;
	private TextView order_memo;
	private TextView order_id;
	private TextView order_price;

	private LinearLayout btn_updatePrice;
	private LinearLayout btn_setOver;

	private DataInfo data;

	private CUOrderInfo orderInfo;

	private BitmapManager bmpManager;

	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	// 退出页面使用
	private int isResult = RESULT_CANCELED;
	private LinearLayout order_layout;
	private Button order_btn;

	// viewpager布置
	private RelativeLayout viewLayout;
	private List<ImageView> views;
	private ViewPager viewPagerAd = null;

	private ImageView imageView = null;
	private ImageView[] points = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorderdetail_layout);
		setView();
		// 显示循环数据
		initviewPager();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("接单详情");
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		sureBtn.setBackgroundResource(0);

		orderInfo = (CUOrderInfo) this.getIntent().getSerializableExtra(
				"CUOrderInfo");
		// finish() does not stop onCreate, so initviewPager still runs; its orderInfo null check
		// keeps it from touching the missing order.
		if (orderInfo == null) {
			setResult(isResult);
			finish();
		}

		// Images are loaded with the loading drawable as placeholder, sized by the screen
		// dimensions.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading), this.mScreenWidth,
				this.mScreenHeight);
		// 改变布局
		order_layout = (LinearLayout) findViewById(R.id.order_layout);

		btn_setOver = (LinearLayout) findViewById(R.id.btn_setOver);
		btn_updatePrice = (LinearLayout) findViewById(R.id.btn_updatePrice);
	}

	// 初始化viewpager
	private void initviewPager() {

		// 改变布局
		order_typem = (TextView) findViewById(R.id.order_typem);
		order_title = (TextView) findViewById(R.id.order_title);
		order_memo = (TextView) findViewById(R.id.order_memo);
		order_price = (TextView) findViewById(R.id.order_price);
		order_task = (TextView) findViewById(R.id.order_task);
		order_cels = (TextView) findViewById(R.id.order_cels);
		order_user = (TextView) findViewById(R.id.order_user);
		order_address = (TextView) findViewById(R.id.order_adds);
		order_date = (TextView) findViewById(R.id.order_date);
		order_id = (TextView) findViewById(R.id.order_id);

		// 改变布局
		order_layout = (LinearLayout) findViewById(R.id.order_layout);
		order_layout.setOnClickListener(this);

		// 初始化按钮
		btn_setOver = (LinearLayout) findViewById(R.id.btn_setOver);
		btn_updatePrice = (LinearLayout) findViewById(R.id.btn_updatePrice);

		if (orderInfo != null) {

			// Hidden by default. It is shown only for state 1 when the viewer owns the order.
			order_layout.setVisibility(View.GONE);

			int state = orderInfo.getState();

			switch (state) {
			case 1: // 报价
				if (orderInfo.getUid() == MyApplication.uid)
					order_layout.setVisibility(View.VISIBLE);
				break;
			// State 4: the owner of an unpaid order gets the top button as a pay action, which
			// onClick sends to CUPayInfoActivity.
			case 4:
				if (orderInfo.getUid() == MyApplication.uid
						&& orderInfo.getIs_pay() != 1) {
					sureBtn.setVisibility(View.VISIBLE);
					sureBtn.setText("支付到线上");
				}
				break;

			default:
				break;
			}

			String className = orderInfo.getClassify();

			order_task.setText(className);
			order_typem.setText(className);

			// The badge colour follows the class text. Any other class keeps the layout's default
			// background.
			if (className.equals("安装"))
				order_typem.setBackgroundResource(R.drawable.icon_blue);
			else if (className.equals("维修")) {
				order_typem.setBackgroundResource(R.drawable.icon_yelow);
			} else if (className.equals("采购")) {
				order_typem.setBackgroundResource(R.drawable.icon_green);
			}

			order_id.setText(orderInfo.getOrder_id());
			order_price.setText("￥" + orderInfo.getOffer());
			order_date.setText(orderInfo.getAddtime());
			order_title.setText(orderInfo.getTitle());
			// Falls back to the account name when no nickname is set.
			String name = orderInfo.getNickname();
			if (StringUnit.isNullOrEmpty(name)) {
				name = orderInfo.getUsername();
			}

			order_user.setText(name);
			order_memo.setText(orderInfo.getContent());
			order_address.setText(orderInfo.getAddress());
			order_cels.setText(orderInfo.getDevice());

			viewLayout = (RelativeLayout) findViewById(R.id.layout_viewpager);
			final ViewGroup group = (ViewGroup) findViewById(R.id.img_point);
			viewPagerAd = (ViewPager) findViewById(R.id.img_layout);

			// Images arrive as one comma-separated string. When it is empty, the whole pager area
			// is hidden.
			if (StringUnit.isNullOrEmpty(orderInfo.getImages())) {
				viewPagerAd.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				viewLayout.setVisibility(View.GONE);
			} else {

				// 图片区域高度为屏幕宽度的一半
				int bmpHeight = mScreenWidth * 2 / 4;
				// For example, a 1080-pixel-wide screen gives a 1080×540 image area.
				LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(
						mScreenWidth, bmpHeight);
				viewLayout.setLayoutParams(lLParams);

				views = new ArrayList<ImageView>();
				// 加载图片
				final String[] imgs = orderInfo.getImages().split(",");
				if (imgs.length > 0) {
					for (int i = 0; i < imgs.length; i++) {
						// Copied into a final local so each click listener opens the image it
						// belongs to.
						final int index = i;
						ImageView imageView = new ImageView(this);
						imageView
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imageView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 打开大图浏览
								Intent picintent = new Intent();
								// The viewer gets every URL plus the tapped position, so it can
								// page through all images.
								picintent.putExtra("urlArray", imgs);
								picintent.putExtra("index", index);
								picintent.setClass(
										CUOrderDetailActivity.this,
										PhotosActivity.class);
								startActivity(picintent);
							}
						});
						views.add(imageView);
						bmpManager.loadPic(this, imgs[i], imageView);
					}
				} else
					viewLayout.setVisibility(View.GONE);

				// Dots are built only for more than one image; with a single image points stays
				// null.
				if (imgs.length > 1) {
					// 显示圆点
					points = new ImageView[views.size()];
					for (int i = 0; i < views.size(); i++) {
						// Reuses the imageView field as a scratch variable for each dot.
						imageView = new ImageView(this);
						imageView.setPadding(5, 5, 5, 5);
						points[i] = imageView;
						if (i == 0) {
							points[i].setBackgroundResource(R.drawable.point_current);
						} else {
							points[i].setBackgroundResource(R.drawable.point_normal);
						}

						group.addView(points[i]);
					}
				}
				viewPagerAd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});

				// The adapter holds the same list built above, so each page is one of those
				// ImageViews.
				viewPagerAd.setAdapter(new viewPagerAdAdapter(views));
				viewPagerAd
						.setOnPageChangeListener(new GuidePageChangeListener());
			}
		}
	}

	/**
	 * Pages over a fixed list of ImageViews. The object returned for each position is the view
	 * itself, so isViewFromObject is a plain identity check.
	 */
	public class viewPagerAdAdapter extends PagerAdapter {

		/**
		 * 用来保存要显示的的View
		 */
		private List<ImageView> views = null;

		public viewPagerAdAdapter(List<ImageView> views) {
			this.views = views;
		}

		/**
		 * 从ViewPager中删除集合中对应索引的View对象 arg0 ViewGroup arg1 要删除View的索引
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		/**
		 * 获取要显示View的对象数量
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * 实例化集合中对应索引的View对象,并将其添加到ViewPager当中; position 要实例化View所在的索引
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Returned as the page key that destroyItem and isViewFromObject later receive.
			return views.get(position);
		}

		/**
		 * isViewFromObject(View view, Object object)判断一个View是否和一个对象相关联
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager restarts at the first page when recreated.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Keeps the dot indicators in step with the selected page.
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int id) {
			// For example, with three dots and page 1 selected, dot 1 becomes current and dots 0
			// and 2 normal.
			for (int i = 0; i < points.length; i++) {
				CUOrderDetailActivity.this.points[id]
						.setBackgroundResource(R.drawable.point_current);
				if (id != i) {
					CUOrderDetailActivity.this.points[i]
							.setBackgroundResource(R.drawable.point_normal);
				}
			}
		}
	}

	/**
	 * Only closes the loading dialog; no reply data is read here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();

		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_sure:
			// The pay screen receives the order's did as "id".
			Intent intent = new Intent(this, CUPayInfoActivity.class);
			intent.putExtra("id", orderInfo.getDid());
			startActivity(intent);
			break;

		case R.id.btn_updatePrice:
			// When not logged in, the login flow is started instead of any action.
			if (MyApplication.LOGINTYPE) {
				if (orderInfo.getUid() == MyApplication.uid) {
					// 是否已有报价
					if (orderInfo.getState() == 1) {
						// Request code 1 is a quote edit. It passes the order's did, view type 1
						// and the current offer, and onActivityResult reads the new price back.
						Intent intent2 = new Intent(this, CUQuoteActivity.class);
						intent2.putExtra("id", orderInfo.getDid());
						intent2.putExtra("vt", 1);
						intent2.putExtra("price", orderInfo.getOffer());
						startActivityForResult(intent2, 1);
					}
				}
			} else
				CommonUnit.loginAccount(this);

			break;

		case R.id.btn_setOver:
			if (MyApplication.LOGINTYPE) {

				if (orderInfo.getUid() == MyApplication.uid) {
					if (orderInfo.getState() == 1) {// 是否有报价
						Intent intent2 = new Intent(this,
								CUSubCodeImgActivity.class);
						// Request code 2 passes the whole order to the finish screen.
						intent2.putExtra("orderInfo", orderInfo);
						startActivityForResult(intent2, 2);
					}
				}
			} else
				CommonUnit.loginAccount(this);

			break;

		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		default:
			break;
		}
	}

	public void run() {
		switch (currType) {
		case GetInfo:

			break;
		case ListInfo:

			break;
		default:
			break;
		}
	}

	/**
	 * Starts run() on a new thread when a connection exists; otherwise it only shows a notice.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 takes the new price from the "price" extra. For example, "120" is shown as "￥120"
		// and stored back into orderInfo.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String _price = data.getStringExtra("price");
				order_price.setText("￥" + _price);
				orderInfo.setOffer(_price);
				isResult = RESULT_OK;
			}
			break;

		// Code 2 carries no data; success only marks the result to return as RESULT_OK.
		case 2:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
			}
			break;
		default:
			break;
		}
	}
}
