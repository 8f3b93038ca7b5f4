/*
 * Shows the user's balance record as a paged, pull-to-refresh list of 15 rows a page. A first
 * load, a pull-down refresh and a scroll to the bottom set listType and pageIndex, then refresh()
 * starts a thread on run(), which fetches one page of "capital_log" and posts the reply's state to
 * handler. On the thread that created it, handler reads the shared data field, recomputes
 * totalPage and fills the adapter, while loadFailed resets the footer, the refresh header and the
 * page count after a failure. Clicking a row only records which record it was.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.adapter.CUAmountLogAdapter;
import com.fenlazo.bean.CUAmountLogInfo;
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

public class CUAmountLogList extends BaseActivity
{
	/**
	 * ListInfo is also the failure code, because run() posts data.getState() as the message code.
	 */
	private final static int ListInfo = 0;
	private final static int SaveInfo = 1;
	private final static int GetInfo = 2;
	/**
	 * listType tells handler and loadFailed which kind of load is running.
	 */
	private final static int INITLIST = 1;
	private final static int REFRESH = 2;
	private final static int LOADMORE = 3;
	/**
	 * loadState is STATE_LOAD while a further page is being fetched, so scroll events cannot start
	 * another.
	 */
	private final static int STATE_IDLE = 1;
	private final static int STATE_LOAD = 2;

	/**
	 * Assigned by run() on the worker thread and read by handler after the message arrives.
	 */
	private DataInfo data = new DataInfo();
	private int currType = ListInfo;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private int id = 0;

	private ArrayList<CUAmountLogInfo> CUAmountLogInfoList = new ArrayList<CUAmountLogInfo>();

	private CUAmountLogInfo _CUAmountLogInfo = new CUAmountLogInfo();
	private RefreshListView listView;
	private CUAmountLogAdapter orderAdapter;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;

	/**
	 * With 15 rows a page, a count of 30 gives now_page values 1 and 2.
	 */
	private int pageSize = 15;
	private int pageIndex = 1;
	private int totalPage = 0;
	private int listType;
	private int loadState;
	private int dataId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_loglist_layout);
		setView();
		initListView();
		loadListData();
	}

	private void setView()
	{
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// Without an "id" extra the default 0 is kept.
		id = getIntent().getIntExtra("id", id);
		titleTxt.setText("余额记录");
		listView = (RefreshListView) findViewById(R.id.data_listview);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_layout_back:
			{
				finish();
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void run()
	{
		if (currType == ListInfo)
		{
			// pageIndex 3 sends now_page=3 and page_num=15.
			String[] values = new String[] { "now_page", pageIndex + "", "page_num", pageSize + "" };
			data = RequestUrl.common(CUAmountLogList.this, "capital_log", values);
			// A reply with state 0 whose message contains "未登陆" causes one log-in with the stored
			// account and password; the page is requested again only if the log-in returns state
			// 1, else handler gets the log-in reply.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆"))
			{
				data = RequestUrl.login(CUAmountLogList.this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if (data.getState() == 1)
					data = RequestUrl.common(CUAmountLogList.this, "capital_log", values);
			}
		}
		// The widgets are updated from handler on the thread that created it, not from this worker
		// thread.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 取得总页数
			totalPage = StringUnit.getSize(StringUnit.toInt(data.getCount()), pageSize);
			// The rows are rebuilt from data on each reply, failed ones included.
			CUAmountLogInfoList.clear();
			CUAmountLogInfoList = JsonData.getAmountInfos(CUAmountLogList.this, data.getData());
			// State 0 comes here. The list is filled only on the initial load, the refresh header
			// or footer is reset, loadState goes back to idle, and any message without "没有找到"
			// is shown.
			if (msg.what == ListInfo)
			{
				if (listType == INITLIST)
				{
					if (loading != null)
					{
						loading.dismiss();
					}
					orderAdapter.addInfoList(CUAmountLogInfoList, 1);
				}
				loadFailed();
				if (data != null)
				{
					String getmsg = data.getMessage();
					if (!StringUnit.isNullOrEmpty(getmsg) && getmsg.indexOf("没有找到") == -1)
						showText(getmsg, false);
				}
			}
			else
			{
				// Any state other than 0 counts as success.
				switch (listType)
				{
					case INITLIST:
					{
						if (loading != null)
						{
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						// Flag 1 when the list restarts from page 1, 0 when a later page is added.
						orderAdapter.addInfoList(CUAmountLogInfoList, 1);
					}
					break;
					case REFRESH:
					{
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						// After a refresh the list scrolls back to its first row.
						listView.setSelection(0);
						orderAdapter.addInfoList(CUAmountLogInfoList, 1);
						loadState = STATE_IDLE;
					}
					break;
					case LOADMORE:
					{
						// 设置footView
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						orderAdapter.addInfoList(CUAmountLogInfoList, 0);
						loadState = STATE_IDLE;
					}
					break;
				}
			}
		}
	};

	private void initListView()
	{
		LayoutInflater inflater = getLayoutInflater();
		listView_footer = inflater.inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		float pxdp = getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUAmountLogAdapter(this, pxdp, new OnMyClickListener()
		{
			@Override
			public Boolean onMyClick(String text)
			{
				// Empty text is ignored; other text is shown and the list reloads from page 1.
				if (!StringUnit.isEmpty(text))
				{
					showText(text);
					loadListData();
				}
				return false;
			}
		}, new OnMyItemClickListeners()
		{
			@Override
			public void onMyItemClick(int id, Bundle value)
			{
				int type = value.getInt("type");
				int _orderId = value.getInt("orderID");
				// The row is matched by its record id, not by its position in the list.
				boolean hasOrder = false;
				// Every row the list shows is searched, from all the pages loaded so far.
				for (int i = 0; i < orderAdapter.getCount(); i++)
				{
					CUAmountLogInfo oInfo = orderAdapter.getItem(i);
					if (oInfo.getId() == _orderId)
					{
						_CUAmountLogInfo = oInfo;
						_orderId = oInfo.getId();
						hasOrder = true;
						break;
					}
				}
				// An id not among the rows shows an error; a match only stores the record and
				// dataId, and the screen stays open.
				if (!hasOrder)
					showText("选择项出错了,请重新选择订单!!");
				else
				{
					dataId = _orderId;
				}
			}
		});
		// 添加底部视图
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);

		// 监听
		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				listView.onScrollStateChanged(view, scrollState);
				// 判断滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1))
				{
					// getCount includes the footer row, so this runs once the footer is on screen.
					listView_footer.setVisibility(View.VISIBLE);
					// 加载更多数据
					if (loadState == STATE_IDLE)
					{
						// Set before the page check; the else branch sets it back to idle when no
						// page is left.
						loadState = STATE_LOAD;
						// 更新数据
						if (pageIndex < totalPage)
						{
							// Example: with totalPage 3, pageIndex 2 becomes 3 and page 3 is
							// fetched; at pageIndex 3 no request is made.
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						}
						else
						{
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// One page or none hides the footer text instead of showing that
							// everything is loaded.
							if (totalPage > 1)
								listView_footer_more.setText(R.string.load_over);
							else
								listView_footer_more.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// 添加数据刷新监听-下拉刷新
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh skips the loadState check and restarts from page 1.
				listType = REFRESH;
				// 初始化刷新变量每次布局刷新的时候
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void loadListData()
	{
		// Used for the first load and after an adapter message, always from page 1.
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	private void refresh()
	{
		// Without a connection no thread starts: a notice is shown and loadFailed steps pageIndex
		// back for a further page.
		if (NetWork.haveNetworkConnection(this))
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		else
		{
			showText(R.string.open_net, false);
			loadFailed();
		}
	}

	/**
	 * Ends a failed refresh or further page as its success would, and takes back the page that
	 * was not loaded.
	 */
	private void loadFailed()
	{
		if (listType == REFRESH)
			listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		else if (listType == LOADMORE)
		{
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}
}
