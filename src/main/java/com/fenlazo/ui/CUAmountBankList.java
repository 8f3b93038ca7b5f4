/*
 * Shows the user's bank cards in a paged, pull-to-refresh list and can return a chosen card's id
 * to the screen that opened it. A first load, a pull-down refresh and a scroll to the bottom each
 * set listType and pageIndex before a request is made, and refresh() starts a thread on run(),
 * which fetches one page of "bank_list" and posts the reply's state to handler. On the thread that
 * created it, handler reads the shared data field, recomputes totalPage and puts the rows into the
 * adapter; loadFailed resets the widgets and the page count when a request fails. loadState keeps
 * a second bottom-of-list load from starting while one is running.
 */
package com.fenlazo.ui;

import android.content.Intent;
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

import com.fenlazo.adapter.CUAmountBankAdapter;
import com.fenlazo.bean.CUAmountBankInfo;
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

public class CUAmountBankList extends BaseActivity
{
	/**
	 * ListInfo is also the failure code: run() posts data.getState() as the message code, and
	 * handler treats code 0 as a failed request.
	 */
	private final static int ListInfo = 0;
	private final static int SaveInfo = 1;
	private final static int GetInfo = 2;
	/**
	 * listType records which kind of load is running, so handler and loadFailed know which widgets
	 * to reset.
	 */
	private final static int INITLIST = 1;
	private final static int REFRESH = 2;
	private final static int LOADMORE = 3;
	/**
	 * loadState is STATE_LOAD while a further page is being fetched and STATE_IDLE otherwise.
	 */
	private final static int STATE_IDLE = 1;
	private final static int STATE_LOAD = 2;

	/**
	 * Assigned by run() on the worker thread and read by handler; the message is sent only after
	 * the last assignment.
	 */
	private DataInfo data = new DataInfo();
	private int currType = ListInfo;
	private ImageButton backBtn;
	private Button sureBtn;
	private Button btn_add;
	private TextView titleTxt;
	private ArrayList<CUAmountBankInfo> CUAmountBankInfoList = new ArrayList<CUAmountBankInfo>();
	private CUAmountBankInfo _CUAmountBankInfo = new CUAmountBankInfo();
	private RefreshListView listView;
	private CUAmountBankAdapter orderAdapter;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;

	private int pageSize = 10;
	/**
	 * pageIndex is the 1-based page asked for next, and totalPage is recomputed from each reply's
	 * count.
	 */
	private int pageIndex = 1;
	private int totalPage = 0;
	private int listType;
	private int loadState;
	/**
	 * Comes from the launching Intent; 1 hides the add button and is passed to the adapter.
	 */
	private int type = 0;
	/**
	 * Stays 0, which is RESULT_CANCELED, until a card is picked, so the back button reports no
	 * choice.
	 */
	private int isResult = 0;
	private int dataId;
	private Intent backIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_layout);
		setView();
		initListView();
		loadListData();
	}

	private void setView()
	{
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// Without a "type" extra the default 0 is kept.
		type = getIntent().getIntExtra("type", type);
		titleTxt.setText("我的银行卡");
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		if (type == 1)
			btn_add.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_add:
			{
				Intent intent = new Intent(CUAmountBankList.this, CUAmountBankAdd.class);
				// Request code 10 is matched in onActivityResult, which reloads from page 1 when
				// the add screen returns RESULT_OK.
				startActivityForResult(intent, 10);
			}
			break;
			case R.id.top_layout_back:
			{
				setResult(isResult, backIntent);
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
			// Name/value pairs in turn; pageIndex 2 and pageSize 10 send now_page=2 and
			// page_num=10.
			String[] values = new String[] { "now_page", pageIndex + "", "page_num", pageSize + "" };
			data = RequestUrl.common(CUAmountBankList.this, "bank_list", values);
			// A failed reply whose message contains "未登陆" causes one log-in with the stored
			// account and password, and the page is asked for again only if that log-in returns
			// state 1; otherwise handler gets the log-in reply.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆"))
			{
				data = RequestUrl.login(CUAmountBankList.this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if (data.getState() == 1)
					data = RequestUrl.common(CUAmountBankList.this, "bank_list", values);
			}
		}
		// The state becomes the message code, so the widgets are updated on the handler's thread,
		// not on this worker thread.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 取得总页数
			totalPage = StringUnit.getSize(StringUnit.toInt(data.getCount()), pageSize);
			// The rows are rebuilt from data on every reply, failed ones included.
			CUAmountBankInfoList.clear();
			CUAmountBankInfoList = JsonData.getAmountBank(CUAmountBankList.this, data.getData());
			// State 0 lands here. Rows are filled only for an initial load, the refresh header or
			// footer is reset, and loadState goes back to idle. The server message is shown unless
			// it contains "没有找到".
			if (msg.what == ListInfo)
			{
				if (listType == INITLIST)
				{
					if (loading != null)
					{
						loading.dismiss();
					}
					orderAdapter.addInfoList(CUAmountBankInfoList, 1);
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
						// Flag 1 is passed when the list starts again from page 1 (initial load
						// and refresh), 0 when a later page is added.
						orderAdapter.addInfoList(CUAmountBankInfoList, 1);
					}
					break;
					case REFRESH:
					{
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						// After a refresh the list scrolls back to its first row.
						listView.setSelection(0);
						orderAdapter.addInfoList(CUAmountBankInfoList, 1);
						loadState = STATE_IDLE;
					}
					break;
					case LOADMORE:
					{
						// 设置footView
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						orderAdapter.addInfoList(CUAmountBankInfoList, 0);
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
		orderAdapter = new CUAmountBankAdapter(this, pxdp, new OnMyClickListener()
		{
			@Override
			public Boolean onMyClick(String text)
			{
				// Empty text from the adapter is ignored; any other text is shown and the list
				// reloads from page 1.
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
				// Only a row reported with isSelect true ends the screen, returning its id under
				// "bankid" with RESULT_OK; other clicks only store the id in dataId.
				boolean isSelect = value.getBoolean("isSelect");
				dataId = id;
				if (isSelect)
				{
					isResult = RESULT_OK;
					backIntent.putExtra("bankid", id);
					setResult(isResult, backIntent);
					finish();
				}
			}
		}, type);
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
					// getCount includes the footer row, so this runs once the footer itself is on
					// screen.
					listView_footer.setVisibility(View.VISIBLE);
					// 加载更多数据
					if (loadState == STATE_IDLE)
					{
						// Set before the page check so no second event can start a load; the else
						// branch sets it back to idle.
						loadState = STATE_LOAD;
						// 更新数据
						if (pageIndex < totalPage)
						{
							// Example: with totalPage 3, pageIndex 2 becomes 3 and page 3 is
							// requested; once pageIndex is 3 the else branch runs instead.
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
							// With one page or none, the footer text is hidden rather than showing
							// that all pages are loaded.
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
				// A refresh does not check loadState and always starts again from page 1.
				listType = REFRESH;
				// 初始化刷新变量每次布局刷新的时候
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void loadListData()
	{
		// Used for the first load, after a card is added and after an adapter message, always from
		// page 1.
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	private void refresh()
	{
		// Without a connection no request is made: a notice is shown and the attempt ends here, the
		// page not loaded being asked for again.
		if (NetWork.haveNetworkConnection(this))
		{
			// Each request gets a new thread running run() on this activity.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other results leave the list as it is.
		if (requestCode == 10 && resultCode == RESULT_OK)
			loadListData();
	}
}
