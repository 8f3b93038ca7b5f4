/*
 * Shows a worker's profile on the first pager page and a paged list of the ratings the worker
 * received on the second. Both requests run through run(), which picks the call from currType and
 * stores the reply in infoData or commentData before posting to the handler. currType, listType,
 * loadState and pageIndex are shared between the UI thread and that thread, so each load sets them
 * before the request starts. A profile passed in the intent is drawn at once and then fetched
 * again from the server.
 */
package com.fenlazo.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.adapter.CUCommentAdapter;
import com.fenlazo.bean.CUCommentInfo;
import com.fenlazo.bean.CUMasterInfo;
import com.fenlazo.bean.CategoryInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.RefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 师傅详情: a worker's profile (extra "id" int, or "CUMasterInfo") fetched with worder_info, and
 * on the second page the ratings the worker received (assess_list, paged). Leaving it reports
 * RESULT_OK.
 */
public class CUMasterDetailActivity extends BaseActivity {
	/**
	 * GETINFO and COMMENTS are the values of currType and also the handler's msg.what, because
	 * run() sends the type it read.
	 */
	private static final int GETINFO = 0;
	private static final int COMMENTS = 1;
	/**
	 * INITLIST, REFRESH and LOADMORE belong to listType only; INITLIST sharing the value 1 with
	 * COMMENTS does not matter, since the two fields are never compared with each other's
	 * constants.
	 */
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;

	/**
	 * Worker id sent as "wid" in both requests; it is 0 when neither extra is present.
	 */
	private int wid;
	private CUMasterInfo masterInfo;
	private int currType = GETINFO;
	/**
	 * Each request writes its reply into its own DataInfo before posting, so the handler reads the
	 * one that matches msg.what.
	 */
	private DataInfo infoData = new DataInfo();
	private DataInfo commentData = new DataInfo();

	private TextView muserComment, muserName, muserAddrs, muserTask, muserAcceptnum;
	private ImageView muserHead, muserSuc;
	private TextView muserMemo, muserReal, muserClass, muserAddr;
	private TextView detail, comment;
	private ImageView currentImg;
	private ViewPager viewPager;
	private View leftView, rightList;
	/**
	 * Page the indicator bar currently sits under; it is the start point of the next slide
	 * animation.
	 */
	private int currIndex = 0;
	private BitmapManager bmpManager;

	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private CUCommentAdapter commentAdapter;
	/**
	 * Keeps the first ratings fetch to a single run, on the first visit to the second page.
	 */
	private boolean commentsLoaded = false;
	private int listType = INITLIST;
	/**
	 * STATE_LOAD while a ratings request is out; the scroll listener starts a load-more only in
	 * STATE_IDLE, so two pages are never requested at once.
	 */
	private int loadState = STATE_IDLE;
	/**
	 * Page numbers start at 1; pageIndex is raised before a load-more request and lowered again if
	 * it fails. totalPage stays 0 until the first successful reply, so no load-more can start
	 * before that.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int totalPage = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 holds the DataInfo state: 0 is a failure, any other value a success.
			if (msg.what == GETINFO) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.arg1 == 0) {
					// The 暂无数据 message is not shown; any other failure text is.
					if (!StringUnit.isEmpty(infoData.getMessage()) && !"暂无数据".equals(infoData.getMessage())) {
						showText(infoData.getMessage());
					}
				} else {
					try {
						CUMasterInfo info = new CUMasterInfo();
						// Parsed into a fresh object and only then stored, so a parse error leaves
						// the info already on screen in place.
						JsonData.convertJsonToModel(info, new JSONObject(infoData.getData()));
						masterInfo = info;
						showInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Only the first ratings load dismisses the loading dialog; refresh and load-more
				// show their progress in the list header and footer instead.
				if (listType == INITLIST && loading != null) {
					loading.dismiss();
				}
				if (msg.arg1 == 0) {
					if (listType == REFRESH) {
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					}
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					if (listType == LOADMORE) {
						// Undoes the page step taken in the scroll listener, so the next scroll to
						// the end asks for the same page again.
						pageIndex--;
					}
					loadState = STATE_IDLE;
					String getmsg = commentData.getMessage();
					// Replies containing 没有找到 show nothing.
					if (!StringUnit.isNullOrEmpty(getmsg) && getmsg.indexOf("没有找到") == -1) {
						showText(getmsg);
					}
				} else {
					// Recomputed from the reply's total count on each success, so the load-more
					// limit follows the server's current count.
					totalPage = StringUnit.getSize(StringUnit.toInt(commentData.getCount()), pageSize);
					ArrayList<CUCommentInfo> list = JsonData.getCommentInfos(CUMasterDetailActivity.this, commentData.getData());
					switch (listType) {
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						// A refresh returns the list to its top.
						listView.setSelection(0);
						// addInfoList gets 1 on the first load and on refresh, and 0 when a
						// further page is added.
						commentAdapter.addInfoList(list, 1);
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						commentAdapter.addInfoList(list, 0);
						break;
					default:
						commentAdapter.addInfoList(list, 1);
						break;
					}
					loadState = STATE_IDLE;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_detail_layout);
		setView();
		initPager();
		// A passed-in profile is drawn at once so the screen is filled while worder_info runs; its
		// uid becomes wid.
		masterInfo = (CUMasterInfo) getIntent().getSerializableExtra("CUMasterInfo");
		if (masterInfo != null) {
			wid = masterInfo.getUid();
			showInfo();
		} else {
			wid = getIntent().getIntExtra("id", 0);
		}
		currType = GETINFO;
		loadData(R.string.progress_loading);
	}

	private void setView() {
		((TextView) findViewById(R.id.top_layout_title)).setText("师傅详情");
		muserHead = (ImageView) findViewById(R.id.muser_head);
		muserComment = (TextView) findViewById(R.id.muser_comment);
		muserSuc = (ImageView) findViewById(R.id.muser_suc);
		muserName = (TextView) findViewById(R.id.muser_name);
		muserAddrs = (TextView) findViewById(R.id.muser_addrs);
		muserTask = (TextView) findViewById(R.id.muser_task);
		muserAcceptnum = (TextView) findViewById(R.id.muser_acceptnum);

		detail = (TextView) findViewById(R.id.title_two_left);
		comment = (TextView) findViewById(R.id.title_two_right);
		currentImg = (ImageView) findViewById(R.id.title_two_img);
		// The indicator bar is half the screen wide and 8 px tall, one slot per page;
		// onPageSelected slides it by that same half width.
		currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth / 2, 8));
		detail.setText("详情");
		comment.setText("评价");
		detail.setOnClickListener(this);
		comment.setOnClickListener(this);

		// The default head image handed to BitmapManager.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.headimg));
	}

	private void initPager() {
		leftView = getLayoutInflater().inflate(R.layout.cu_master_detail_left_layout, null);
		muserMemo = (TextView) leftView.findViewById(R.id.muser_memo);
		muserReal = (TextView) leftView.findViewById(R.id.muser_real);
		muserClass = (TextView) leftView.findViewById(R.id.muser_class);
		muserAddr = (TextView) leftView.findViewById(R.id.muser_addr);

		rightList = getLayoutInflater().inflate(R.layout.cu_rightlist_layout, null);
		listView = (RefreshListView) rightList.findViewById(R.id.invite_right_listview);
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		commentAdapter = new CUCommentAdapter(this, getResources().getDimension(R.dimen.space_size80), new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				return true;
			}
		}, null);
		listView.addFooterView(listView_footer);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the RefreshListView's own pull-to-refresh handling keeps seeing
				// scroll events alongside the paging check.
				listView.onScrollStateChanged(view, scrollState);
				// Load-more starts only when scrolling stops with the last row, the footer,
				// visible and no request out. Example: with totalPage 3 and pageIndex 2, page 3 is
				// requested; at pageIndex 3 the footer shows load_over; with one page the footer
				// is left unchanged.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& loadState == STATE_IDLE) {
					if (pageIndex < totalPage) {
						pageIndex++;
						listView_footer_more.setText(R.string.progress_loading);
						listView_footer_ProgressBar.setVisibility(View.VISIBLE);
						loadComments(LOADMORE);
					} else if (totalPage > 1) {
						listView_footer_more.setText(R.string.load_over);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always starts again from page 1.
				pageIndex = 1;
				loadComments(REFRESH);
			}
		});

		final ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(leftView);
		pageViews.add(rightList);
		viewPager = (ViewPager) findViewById(R.id.detali_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int one = mScreenWidth / 2;
				// Example: on a 1080 px screen one is 540, so moving from page 0 to 1 slides the
				// bar from x 0 to 540; setFillAfter keeps it there after the 300 ms run.
				Animation animation = new TranslateAnimation(currIndex * one, position * one, 0, 0);
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				currentImg.startAnimation(animation);
				detail.setTextColor(getResources().getColor(position == 0 ? R.color.green : R.color.text_normal));
				comment.setTextColor(getResources().getColor(position == 1 ? R.color.green : R.color.text_normal));
				// The ratings are fetched the first time their page is shown.
				if (position == 1 && !commentsLoaded) {
					commentsLoaded = true;
					pageIndex = 1;
					loadComments(INITLIST);
				}
			}
		});
	}

	private void showInfo() {
		// A score of 0 or below shows 100%; otherwise it is rounded up, e.g. 97.2 shows 98%.
		if (masterInfo.getScore() <= 0) {
			muserComment.setText("100%");
		} else {
			muserComment.setText((int) Math.ceil(masterInfo.getScore()) + "%");
		}
		if (masterInfo.getIs_real() == 1) {
			muserSuc.setImageResource(R.drawable.stateover);
			muserComment.setTextColor(getResources().getColor(R.color.corange));
		} else {
			muserSuc.setImageResource(R.drawable.statenormal);
			muserComment.setTextColor(getResources().getColor(R.color.text_normal));
		}
		// Company accounts show the company name, others the user name.
		muserName.setText(masterInfo.getIs_company() == 1 ? masterInfo.getCompany_name() : masterInfo.getUsername());
		String addr = "";
		// With province A and city B the text is "A.B"; it stays empty only when both are null or
		// empty.
		if (!StringUnit.isNullOrEmpty(masterInfo.getProvince()) || !StringUnit.isNullOrEmpty(masterInfo.getCity())) {
			addr = masterInfo.getProvince() + "." + masterInfo.getCity();
		}
		muserAddrs.setText(addr);
		muserAddr.setText(addr);
		muserTask.setText(masterInfo.getService());
		muserAcceptnum.setText(masterInfo.getSuccess_orders_num() + "");
		muserMemo.setText(masterInfo.getWorder_remarks());
		if (masterInfo.getIs_company() == 1) {
			muserReal.setText("已企业认证");
		} else if (masterInfo.getIs_real() == 1) {
			muserReal.setText("已实名认证");
		} else {
			muserReal.setText("未认证");
		}
		// 服务类别: ids of service_fw named from the local category table.
		String classStr = "";
		if (!StringUnit.isNullOrEmpty(masterInfo.getService_fw())) {
			// Commas are added at both ends so only whole ids match: with service_fw "3,12", id 1
			// is not found in ",3,12," but 12 is.
			String oIds = "," + masterInfo.getService_fw() + ",";
			for (CategoryInfo cate : DBOperation.getClass(this)) {
				if (oIds.contains("," + cate.getId() + ",")) {
					classStr += cate.getName() + ",";
				}
			}
			if (classStr.length() > 0) {
				// Drops the trailing comma left by the loop.
				classStr = classStr.substring(0, classStr.length() - 1);
			}
		}
		muserClass.setText(classStr);
		if (!StringUnit.isNullOrEmpty(masterInfo.getHead_img())) {
			int wh = (int) getResources().getDimension(R.dimen.space_size80);
			// The head image is loaded cut to a square of space_size80 on each side.
			bmpManager.loadCutPic(this, StringUnit.getSmallImgUrl(masterInfo.getHead_img()), muserHead, wh, wh);
		}
	}

	private void loadComments(int type) {
		listType = type;
		currType = COMMENTS;
		loadState = STATE_LOAD;
		// The first load goes through loadData with a progress text; refresh and load-more check
		// the network here and start run() on a new thread themselves.
		if (type == INITLIST) {
			loadData(R.string.progress_loading);
		} else if (NetWork.haveNetworkConnection(this)) {
			new Thread(this).start();
		} else {
			// Without a network no request is made and the state is rolled back as after a failed
			// reply: the refresh header is closed, or the page step of a load-more is undone.
			loadState = STATE_IDLE;
			showText(R.string.open_net);
			if (type == REFRESH) {
				listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			} else {
				pageIndex--;
			}
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void run() {
		// currType is read once so that the request, the DataInfo field written and the message
		// sent all agree even if another load changes currType meanwhile.
		int type = currType;
		String method = type == GETINFO ? "worder_info" : "assess_list";
		// The profile request sends only wid; the ratings request adds the page number and page
		// size.
		String[] values = type == GETINFO ? new String[] { "wid", wid + "" }
				: new String[] { "wid", wid + "", "now_page", pageIndex + "", "page_num", pageSize + "" };
		DataInfo data = RequestUrl.common(this, method, values);
		// A failure whose message contains 未登陆 leads to one login with the stored account, and
		// after a successful login the same request is sent once more. If that login fails, its
		// own DataInfo is what the handler receives.
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
			if (data.getState() == 1) {
				data = RequestUrl.common(this, method, values);
			}
		}
		if (type == GETINFO) {
			infoData = data;
		} else {
			commentData = data;
		}
		// The request type travels as msg.what and the state as arg1; the data itself is read from
		// the field set just above.
		handler.sendMessage(handler.obtainMessage(type, data.getState(), 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			onBackPressed();
			break;
		case R.id.title_two_left:
			viewPager.setCurrentItem(0);
			break;
		case R.id.title_two_right:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is reported however Back is reached, including the title's back button, which
		// calls this method.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
