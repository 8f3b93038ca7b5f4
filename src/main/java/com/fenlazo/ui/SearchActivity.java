/*
 * Searches needs by keyword and shows the results 15 per page in a pull-to-refresh list with a
 * load-more footer. The search button starts page 1 through the base class loadData. Pulling down
 * reloads page 1, and scrolling to the last row fetches the next page; both go through refresh()
 * on a new thread. run() fetches the page for the shared pageIndex and keywords, logging in again
 * once if the reply says 未登陆. The handler then rebuilds arrayList and passes it to the adapter
 * according to listType. loadState keeps a second page fetch from starting while one is running.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.adapter.NeedsAdapter;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.NeedsInfo;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.RefreshListView;

import java.util.ArrayList;

/** 搜索页面 */
public class SearchActivity extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt;
	private EditText keywordsTxt;

	private RefreshListView listView;
	private ArrayList<NeedsInfo> arrayList = new ArrayList<NeedsInfo>();
	private NeedsAdapter adapter;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private View listView_footer;

	private DataInfo dataInfo;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	/**
	 * pageIndex is 1-based. It is raised before a load-more fetch and lowered again by loadFailed
	 * if that fetch fails.
	 */
	private int pageIndex = 1;
	private static final int LOADMORE = 3;
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	/**
	 * loadState starts at 0, which is neither STATE_IDLE nor STATE_LOAD. Load-more therefore stays
	 * blocked until a first load finishes and sets it to idle.
	 */
	private int loadState;
	private int listType;
	/**
	 * The handler recomputes totalPage from the reply's message, read as a number, together with
	 * the page size 15.
	 */
	private int totalPage;

	private String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		setView();
		initListView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		keywordsTxt = (EditText) findViewById(R.id.search_title_key);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.search);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		case R.id.search_title_sure:
			// keywords is kept for run(). Later refresh and load-more requests reuse the last
			// searched text, even if the box has been edited since.
			keywords = keywordsTxt.getText().toString();
			if (StringUnit.isEmpty(keywords)) {
				this.showText(R.string.key_null);
			} else {
				loadData();
			}
			break;
		}
	}

	@Override
	public void run() {
		dataInfo = RequestUrl.getKeyNeeds(this, pageIndex, 15, keywords);
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("未登陆")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), userInfo.getFlag());
			// If the login itself fails, its reply becomes dataInfo, and its state and message are
			// what the handler sees.
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.getKeyNeeds(this, pageIndex, 15, keywords);
			}
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		listView = (RefreshListView) findViewById(R.id.search_layout_listview);
		// The adapter starts with the empty arrayList, so the list is blank until the first search
		// returns.
		adapter = new NeedsAdapter(this, 1, mScreenHeight);
		adapter.addInfoList(arrayList, INITLIST);
		listView.addFooterView(listView_footer);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// A next page is considered only when scrolling stops with the last position, the
				// footer, in view.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						listView_footer.setVisibility(View.VISIBLE);
						if (loadState == STATE_IDLE) {
							loadState = STATE_LOAD;
							// Example: with totalPage 3 and pageIndex 1, two more fetches load
							// pages 2 and 3. At pageIndex 3 the footer reads load_over. With one
							// page or none, the footer text is hidden instead.
							if (pageIndex < totalPage) {
								pageIndex++;
								listView_footer_more.setText(R.string.progress_loading);
								listView_footer_ProgressBar.setVisibility(View.VISIBLE);
								listType = LOADMORE;
								loadState = STATE_LOAD;
								refresh();// 启动新线程来执行任务
							} else {
								loadState = STATE_IDLE;
								listView_footer_ProgressBar.setVisibility(View.GONE);
								if(totalPage>1){
								listView_footer_more.setText(R.string.load_over);}
								else{
									listView_footer_more.setVisibility(View.GONE);
								}
							}
						}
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
				// A pull refresh restarts at page 1 without the progress dialog, and its end is
				// reported through onRefreshComplete.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void refresh() {
		// Without a network connection no thread starts: a message is shown and the attempt ends
		// here.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			this.showText(R.string.open_net);
			loadFailed();
		}
	}

	/**
	 * Ends a failed refresh or further page as its success would, and takes back the page that
	 * was not loaded.
	 */
	private void loadFailed() {
		if (listType == REFRESH) {
			listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		} else if (listType == LOADMORE) {
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}

	private void loadData() {
		// A new search replaces the list from its first page and shows the progress dialog.
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply is parsed before its state is checked, so arrayList is replaced on
				// failures too, and totalPage is recomputed from every reply.
				totalPage = StringUnit.getSize(StringUnit.toInt(dataInfo.getMessage()), 15);
				arrayList.clear();
				arrayList.addAll(JsonData.getNeedsInfos(SearchActivity.this, dataInfo.getData()));
				// State 0 counts as failure. An initial search still hands the adapter whatever
				// the reply held, and loadFailed rolls back the page step or closes the refresh
				// header.
				if (msg.what == 0) {
					if (listType == INITLIST) {
						if (loading != null) {
							loading.dismiss();
						}
						adapter.addInfoList(arrayList, INITLIST);
					}
					loadFailed();
					SearchActivity.this.showText(dataInfo.getMessage());
				} else {
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						adapter.addInfoList(arrayList, INITLIST);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						// A refresh scrolls back to the top, and the fetched first page replaces
						// the list.
						listView.setSelection(0);
						adapter.addInfoList(arrayList, INITLIST);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// Load-more passes flag 0 instead of INITLIST, and arrayList holds only
						// the newly fetched page.
						adapter.addInfoList(arrayList, 0);
						loadState = STATE_IDLE;
						break;
					}
				}
			};
		};

}
