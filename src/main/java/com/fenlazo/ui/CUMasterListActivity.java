/*
 * Shows a paged list of recommended masters or companies for one order. The list is loaded on a
 * background thread and can be pulled to refresh or extended by scrolling to its end. onCreate
 * binds the views and wires the adapter, footer, scroll and refresh listeners, then hands the
 * first load to loadData with listType INITLIST. run() posts the "worder_list" request on a worker
 * thread, logs in again once if the reply says the user is not logged in, and stores the reply in
 * data. The main-thread handler then parses that reply into the adapter. loadState keeps a second
 * page load from starting while one is in flight, and totalPage decides whether reaching the end
 * asks for another page.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.adapter.CUMasterAdapter;
import com.fenlazo.bean.CUMasterInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.RefreshListView;

import java.util.ArrayList;

// 列表
public class CUMasterListActivity extends BaseActivity {

	/**
	 * ListInfo is the request kind held in currType. ListInfo (0) is also the mode passed to
	 * addInfoList when a page is appended, while INITLIST is passed for the first page and for a
	 * refresh.
	 */
	private static final int ListInfo = 0;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;

	/**
	 * Selects the request in run() and the reply branch in the handler. It is not reassigned in
	 * this class.
	 */
	private int currType = ListInfo;

	private ArrayList<CUMasterInfo> CUMasterInfoList = new ArrayList<CUMasterInfo>();
	private CUMasterInfo _CUMasterInfo = new CUMasterInfo();

	private DataInfo data;

	/**
	 * Page numbers start at 1. A failed LOADMORE steps this back, so the same page is asked for
	 * again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private RefreshListView listView;
	private int listType;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;

	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	/**
	 * Holds STATE_IDLE or STATE_LOAD. Scrolling to the end starts a page load only when idle, and
	 * each reply or failure path sets it back to idle.
	 */
	private int loadState;
	/**
	 * Stays 0 until the first successful reply. Before then, pageIndex 1 < 0 is false, so reaching
	 * the end loads nothing and hides the footer text.
	 */
	private int totalPage;
	/**
	 * Set by an item click to the uid of the chosen entry in the current page.
	 */
	private int Uid;
	private CUMasterAdapter masterListAdapter;
	/**
	 * Order id from the "id" extra, sent as "did_id" with every list request.
	 */
	private int did;
	/**
	 * Sent as "is_company". The value 2 switches the title to the company wording.
	 */
	private int viewType = 0; // 默认是师父 1-师傅 2-公司
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_list_layout);
		setView();
		// 初始化listview数据
		initListView();
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		viewType = this.getIntent().getIntExtra("vt", viewType);
		titleTxt.setText("推荐师傅");
		if (viewType == 2){
			titleTxt.setText("推荐企业");
		}
		did = this.getIntent().getIntExtra("id", 0);
		listView = (RefreshListView) this.findViewById(R.id.data_listview);
	}

	/**
	 * Created on the UI thread, so replies posted from run() are handled there. msg.what is
	 * data.getState(), where 0 means the request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();

			if (currType == ListInfo) {
				if (msg.what == 0) {
					showText(data.getMessage());
					loadFailed();
				} else {
					// The list is replaced by the parsed page, not merged, so item clicks only
					// find entries from the latest reply.
					CUMasterInfoList.clear();
					// 解析列表数据
					CUMasterInfoList = JsonData.getMasterInfos(
							CUMasterListActivity.this, data.getData());

					if (msg.what == 0) {
						if (listType == INITLIST) {
							if (loading != null)
								loading.dismiss();
							masterListAdapter.addInfoList(CUMasterInfoList,
									INITLIST);
						}
						if (data != null) {
							String getmsg = data.getMessage();
							if (!StringUnit.isNullOrEmpty(getmsg))
								showText(getmsg);
							else
								showText("没有数据!");
						}

					} else {
						// Recomputed from the reply's total count on every success, so a refresh
						// can grow or shrink the page count.
						totalPage = StringUnit.getSize(StringUnit.toInt(data.getCount()), pageSize);
						switch (listType) {
						case INITLIST:
							if (loading != null)
								loading.dismiss();
							loadState = STATE_IDLE;
							masterListAdapter.addInfoList(CUMasterInfoList,
									INITLIST);
							break;
						case REFRESH:
							listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit
											.getCurrtentTime(DateUnit.TIMEFORMAT));
							// A refresh replaces the content, so the list is scrolled back to the
							// first row.
							listView.setSelection(0);
							masterListAdapter.addInfoList(CUMasterInfoList,
									INITLIST);
							loadState = STATE_IDLE;
							break;
						case LOADMORE:
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// Appends this page to what the adapter already shows.
							masterListAdapter.addInfoList(CUMasterInfoList,
									ListInfo);
							loadState = STATE_IDLE;
							break;
						default:
							break;
						}
					}
				}
			} else {
				// Branch for request kinds other than the list: success shows a notice and closes
				// the screen.
				if (msg.what == 0)
					showText(data.getMessage());
				else {
					showText(R.string.send_code_success);
					finish();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread started by refresh(). It must only set data and post to the
	 * handler, never touch views.
	 */
	@Override
	public void run() {
		switch (currType) {
		case ListInfo:

			// Alternating key/value pairs. For example, page 2 of the company list for order 57
			// sends now_page=2, page_num=10, did_id=57 and is_company=2, plus fixed filters of 1.
			String[] values = new String[] {
					"now_page", pageIndex + "", "page_num",
					pageSize + "", "did_id",
					did + "", "level", "1",
					"orders_num", "1", "success_orders_num", "1",
					"is_company",
					viewType + "" };

			data = RequestUrl.common(CUMasterListActivity.this, "worder_list",
					values);

			// 判断是否登陆过期
			if (data.getState() == 0
					&& StringUnit.isEmpty(data.getMessage()) == false) {
				// Only a failure whose message reports not being logged in triggers a login with
				// the stored account. If that login returns state 1, the list request is repeated
				// once.
				if (data.getMessage().contains("未登陆"))
					data = RequestUrl.login(CUMasterListActivity.this,
							userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(CUMasterListActivity.this,
							"worder_list", values);

				}
			}
			break;
		default:
			break;
		}
		// The final reply's state becomes the message code the handler branches on.
		handler.sendEmptyMessage(data.getState());
	}

	private void loadListData() {
		listType = INITLIST;
		loadData(R.string.progress_loading);
	}

	/**
	 * Without a connection no thread starts: a notice is shown and the attempt ends here, as a
	 * failed reply ends it.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			// The activity itself is the Runnable, so the new thread executes run() above.
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
			loadFailed();
		}
	}

	/**
	 * Ends a failed refresh or further page as its success would, and takes back the page that
	 * was not loaded, which is asked for again at the next scroll to the end.
	 */
	private void loadFailed() {
		if (listType == REFRESH)
			listView.onRefreshComplete(getString(R.string.refresh_update_time)
						+ DateUnit
								.getCurrtentTime(DateUnit.TIMEFORMAT));
		else if (listType == LOADMORE) {
			// For example, a scroll that moved pageIndex to 3 and then failed puts it back to 2.
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}

	private void initListView() {
		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);

		// Size in pixels from the dimension resource, handed to the adapter.
		float pxdp = getResources().getDimension(R.dimen.space_size80);
		masterListAdapter = new CUMasterAdapter(this, pxdp,
				new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String obj) {
						// A non-empty text from the adapter is shown and the list is reloaded as a
						// first page; the return value reports whether that happened.
						Boolean result = false;
						if (!StringUnit.isEmpty(obj)) {
							showText(obj);
							loadListData();
							result = true;
						}
						return result;
					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int id, Bundle value) {
						// Looks up the tapped uid among the entries of the current page and keeps
						// the match in _CUMasterInfo and Uid; with no match it only shows a
						// notice.
						int _uid = value.getInt("uid");
						boolean hasOrder = false;
						for (CUMasterInfo oInfo : CUMasterInfoList) {
							if (oInfo.getUid() == _uid) {
								_CUMasterInfo = oInfo;
								_uid = _CUMasterInfo.getUid();
								hasOrder = true;
								break;
							}
						}

						if (!hasOrder) {
							showText("选择项出错了,请重新选择订单!!");
						} else {
							Uid = _uid;
						}

					}
				});

		// Added before setAdapter, since older ListView versions accept footers only before an
		// adapter is set.
		listView.addFooterView(listView_footer);
		// 将listview和adapter绑定在一起
		listView.setAdapter(masterListAdapter);
		// 给listView添加滚动条滚动事件监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so RefreshListView still sees scroll events for its own pull handling.
				listView.onScrollStateChanged(view, scrollState);

				// 处理什么时候调用获取更新数据的接口
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// Reached only when scrolling stops with the last position, which includes the
					// footer, in view.
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// For example, with pageIndex 4 and totalPage 4 no request is sent; the
						// footer shows the load-over text, or hides it when there is only one
						// page.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more
										.setText(R.string.load_over);
							} else {
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		// 设置listview刷新接口
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull restarts from page 1, and its reply replaces the list rather than
				// appending to it.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

}
