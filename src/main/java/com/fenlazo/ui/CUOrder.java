/*
 * Shows two paged lists in a ViewPager: the user's demands on the left tab and their orders on the
 * right. Each list supports pull-to-refresh and loads further pages when scrolled to the bottom.
 * Tab switches, pulls, bottom scrolls, row actions and activity results set listType and
 * pageIndex. They then start a load, and refresh() runs run() on a new thread. run() fetches one
 * page, logs in again and retries when the reply calls for it, and posts the reply to handler.
 * handler applies the reply to the shown tab using the shared fields type, listType, pageIndex,
 * totalPage and loadState; listView, its footer and its adapter are rebuilt on each tab switch.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.adapter.OrderAdapter;
import com.fenlazo.adapter.TaskAdapter;
import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CUOrder extends BaseFragment {

	/**
	 * Page positions in pageViews and the pager: LEFT is the demands page and MID the orders page,
	 * with the same values as the type values Needs and APPLY.
	 */
	private static final int LEFT = 0;
	private static final int MID = 1;
	/**
	 * APPLY has the value 1 in three roles: the orders tab's type, the flag given to addInfoList
	 * with a whole list, and the quote screen's request code.
	 */
	private static final int APPLY = 1;

	/**
	 * loadState starts at 0, which is neither value, so the bottom-scroll check sends no page
	 * request until a first reply or loadFailed sets STATE_IDLE.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;

	/**
	 * Needs is the demands tab's type and also the flag given to addInfoList with a single further
	 * page. INITLIST, REFRESH and LOADMORE are values of listType, which tells the handler and
	 * loadFailed what kind of load a reply belongs to.
	 */
	private static final int Needs = 0;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;

	/**
	 * Holds every demand row loaded so far on the demands tab, across pages, and item taps search
	 * it by id. _CUTaskInfo keeps the row last tapped.
	 */
	private ArrayList<CUTaskInfo> CUTaskInfoList = new ArrayList<CUTaskInfo>();
	private CUTaskInfo _CUTaskInfo = new CUTaskInfo();
	/**
	 * Holds the order rows loaded so far, searched by order number on a tap. _CUOrderInfo keeps
	 * the row last tapped, whose fields go to the screen that is opened.
	 */
	private ArrayList<CUOrderInfo> CUOrderInfoList = new ArrayList<CUOrderInfo>();
	private CUOrderInfo _CUOrderInfo = new CUOrderInfo();
	private TaskAdapter orderAdapter;
	private OrderAdapter orderAdapter2;
	/**
	 * listView is whichever of the two lists is on the shown tab, and the footer, scroll, refresh
	 * and reply code all work through it. It must be switched before initListView or
	 * initOrderListView run.
	 */
	private RefreshListView listView;
	private RefreshListView listViewLeft;
	private RefreshListView listViewMid;
	/**
	 * The footer views are inflated anew on every tab setup and shared by the scroll listener, the
	 * handler and loadFailed.
	 */
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private int loadState;

	private TextView titleTxt;
	private Button sureBtn;
	private ImageButton backBtn;

	private Button btn_myneed;
	private Button btn_myorder;

	private int currIndex;
	private ViewPager viewPager;
	private List<View> pageViews;
	private View leftList;
	private View midList;
	private PagerAdapter viewPagerAdapter;

	/**
	 * pageIndex is 1-based and is read by run() on its worker thread when the request is built.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private DataInfo dataInfo;
	/**
	 * totalPage is the page count taken from the last usable reply, and it stays 0 until one
	 * arrives, so no further page is requested before then.
	 */
	private int totalPage;

	/**
	 * netreloadnum limits the demands tab to one re-login retry on its empty-data message. Tab
	 * switches, pulls and reloads set it back to 0.
	 */
	private int netreloadnum = 0;
	private int listType;

	private int orderId;
	private String mOrderNo;
	/** 0: my demands, 1: my orders */
	private int type = 0;


	/**
	 * Built with the default constructor, so it delivers on the looper of the thread that created
	 * the fragment. run() posts every reply here, and the list and adapter changes for a reply
	 * happen in handleMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading indicator is dismissed for every reply, whichever tab it belongs to.
			if(loading!=null)loading.dismiss();
			// A reply carries the tab it was made for. One for the tab no longer shown only ends
			// that list's refresh: the tab loads again when it is shown.
			if(msg.arg1!=type){
				(msg.arg1==Needs?listViewLeft:listViewMid).onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				return;
			}
			dataInfo = (DataInfo) msg.obj;
			// totalPage is recomputed from the row count on every response but a failed refresh or
			// further page, which keep the pages shown. The bottom-scroll check compares pageIndex
			// against this value.
			if(msg.what!=0 || listType==INITLIST)totalPage = StringUnit.getSize(StringUnit.toInt(dataInfo.getCount()), pageSize);

			if(type==Needs){
				// Rows are parsed before the failure check. The page is kept apart because
				// LOADMORE gives only it to the adapter. INITLIST and a successful REFRESH rebuild
				// the list from this page, while a failed REFRESH and LOADMORE append to it.
				ArrayList<CUTaskInfo> page = JsonData.getOrderTaskInfos(activity, dataInfo.getData());
				// The list keeps every page the adapter shows, as item taps look the item up here.
				if(listType==INITLIST || listType==REFRESH && msg.what!=0)CUTaskInfoList.clear();
				CUTaskInfoList.addAll(page);
				// On failure, a first load still gives the new adapter the list, which holds only
				// what this reply parsed.
				if(msg.what==0){// request failed
					loadFailed();
					if(listType==INITLIST){
						orderAdapter.addInfoList(CUTaskInfoList,APPLY);
					}
					if(dataInfo!=null){
						String getmsg = dataInfo.getMessage();
						if(!StringUnit.isNullOrEmpty(getmsg)){
							// On this tab, a server message containing this text is not shown, and
							// an empty message is replaced by a fixed text.
							if(getmsg.indexOf("没有找到")==-1){
								showText(getmsg, false);
							}
						}else{
							showText("没有数据", false);
						}
					}
				}else{
					switch(listType){
					case INITLIST:
						// Setting STATE_IDLE here is what first allows bottom-scroll page requests
						// on a freshly loaded tab.
						loadState = STATE_IDLE;
						orderAdapter.addInfoList(CUTaskInfoList,APPLY);
						break;
					case REFRESH:
						// Ends the pull header with the refresh time and returns to the top, as
						// the list now starts again at page 1.
						listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						orderAdapter.addInfoList(CUTaskInfoList,APPLY);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						// The footer goes back to its idle text. Only the new page is given to the
						// adapter, as the earlier pages are already in it.
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						orderAdapter.addInfoList(page,Needs);
						loadState = STATE_IDLE;
						break;
					}
				}
			}else if(type==APPLY){
				// The orders branch mirrors the demands branch with CUOrderInfoList and
				// orderAdapter2, but it shows every non-empty failure message.
				ArrayList<CUOrderInfo> page = JsonData.getOrderInfos(activity, dataInfo.getData());
				if(listType==INITLIST || listType==REFRESH && msg.what!=0)CUOrderInfoList.clear();
				CUOrderInfoList.addAll(page);
				if(msg.what==0){// request failed
					loadFailed();
					if(listType==INITLIST){
						orderAdapter2.addInfoList(CUOrderInfoList,APPLY);
					}
					if(dataInfo!=null){
						String getmsg = dataInfo.getMessage();
						if(!StringUnit.isNullOrEmpty(getmsg)){
							showText(getmsg, false);
						}else{
							showText("没有数据!", false);
						}
					}
				}else{
					switch(listType){
					case INITLIST:
						loadState = STATE_IDLE;
						orderAdapter2.addInfoList(CUOrderInfoList,APPLY);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						orderAdapter2.addInfoList(CUOrderInfoList,APPLY);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						orderAdapter2.addInfoList(page,Needs);
						loadState = STATE_IDLE;
						break;
					}
				}
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is kept across calls, so a return to this fragment reuses the inflated layout.
		// isNewView records which case happened, and onActivityCreated uses it to decide whether
		// to load.
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cuorder_layout, null);
		} else {
			isNewView = false;
		}
		// A cached view may still be attached to an old parent; detach it first
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setView runs on every call and inflates fresh tab pages, whether or not the layout was
		// reused.
		setView();	

		pageIndex = 1;
		netreloadnum = 0;
		// A new layout, or the demands tab, sets up the left list and loads its first page. A
		// reused layout on the orders tab is neither set up nor loaded here.
		if(isNewView || type==Needs){
			initListView();
			loadListData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title bar buttons are hidden in setView, and a click on either only shows a fixed
		// text.
		case R.id.top_layout_back:
		case R.id.top_layout_sure:
			showText("建设中!请稍后...", false);
			break;
		// The tab buttons only move the pager; onPageSelected does the tab switch and the reload.
		case R.id.btn_myneed:
			pageIndex = 1;
			netreloadnum = 0;
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_myorder:
			pageIndex = 1;
			netreloadnum = 0;
			viewPager.setCurrentItem(1);
			break;
		}
	}


	private void setView(){
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		backBtn.setVisibility(View.GONE);

		titleTxt.setText("订单");	
		sureBtn.setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		btn_myneed = (Button) findViewById(R.id.btn_myneed);
		btn_myorder = (Button) findViewById(R.id.btn_myorder);

		// Green text marks the demands tab as selected at start; onPageSelected swaps the styles
		// and backgrounds later.
		btn_myneed.setTextAppearance(activity, R.style.btn_green);
		btn_myorder.setTextAppearance(activity, R.style.btn_white);

		btn_myneed.setOnClickListener(this);
		btn_myorder.setOnClickListener(this);

		LayoutInflater mInflater = activity.getLayoutInflater();  
		// Both pages are inflated here and stored in pageViews in position order, LEFT then MID,
		// so the pager adapter can add and remove them by position.
		leftList = mInflater.inflate(R.layout.refresh_left_layout, null);
		midList = mInflater.inflate(R.layout.refresh_mid_layout, null);


		listViewLeft = (RefreshListView) leftList.findViewById(R.id.invite_left_listview);
		listViewMid = (RefreshListView) midList.findViewById(R.id.invite_mid_listview);
		// The left list starts as current, so the initListView call in onActivityCreated sets up
		// the demands list.
		listView=listViewLeft;

		pageViews = new ArrayList<View>();
		pageViews.add(LEFT, leftList);
		pageViews.add(MID, midList);

		setPageChange();
	}

	/**
	 * Sets up the demands list held in listView. It creates a new footer, a TaskAdapter whose row
	 * taps are looked up in CUTaskInfoList, a scroll listener that requests further pages, and a
	 * pull listener that reloads page 1.
	 */
	private void initListView(){
		listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		float pxdp = getResources().getDimension(R.dimen.space_size100);
		orderAdapter = new TaskAdapter(activity,pxdp,new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String msg) {
				Boolean bool = false;
				if(!StringUnit.isEmpty(msg)){
					showText(msg);
					loadListData();
					bool = true;
				}else{
					bool = false;
				}
				return bool;
			}
		},
		new OnMyItemClickListeners(){
			@Override
			public void onMyItemClick(int pos, Bundle selectInfo) {
				// This type is the action chosen in the row, not the tab type it shadows.
				int type = selectInfo.getInt("type");
				int _orderId = selectInfo.getInt("orderID");
				boolean hasOrder = false;
				// The tapped row is found again by id among the rows loaded so far. If it is not
				// there, the tab reloads instead of opening a screen.
				for(CUTaskInfo oInfo : CUTaskInfoList){
					if(oInfo.getId()==_orderId){
						_CUTaskInfo = oInfo;
						_orderId = oInfo.getId();
						hasOrder = true;
						break;
					}
				}
				if(!hasOrder){
					showText("选择项出错了,请重新选择订单!!", false);
					reLoad();
					return;
				}else{
					orderId = _orderId;
					// Action 10 opens the payment screen and action 9 the comment screen, each
					// with the id and its own request code, which onActivityResult uses to reload
					// on RESULT_OK. Other actions do nothing.
					if(type==10){
						Intent intent = new Intent(activity,CUPayInfoActivity.class);
						intent.putExtra("id",_orderId);
						startActivityForResult(intent, 10);
					}else if(type==9){
						Intent intent = new Intent(activity,CUCommentActivity.class);
						intent.putExtra("id",_orderId);
						startActivityForResult(intent, 9);
					}
				}
			}
		});

		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on to the RefreshListView's own scroll methods before the bottom check.
				listView.onScrollStateChanged(view, scrollState);
				// Scrolled to the bottom: load the next page if there is one
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {  
					listView_footer.setVisibility(View.VISIBLE);
					// STATE_LOAD blocks a second page request while one is still running. The
					// handler sets it back to STATE_IDLE, and loadFailed() when the request fails.
					if(loadState == STATE_IDLE){
						loadState = STATE_LOAD;
						// Example: with pageIndex 2 and totalPage 3, page 3 is requested. With
						// pageIndex 3, the footer shows load_over, or is hidden when there is only
						// one page.
						if(pageIndex<totalPage){
							pageIndex = pageIndex+1;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						}else{
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if(totalPage>1){
								listView_footer_more.setText(R.string.load_over);
							}else{
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pull to refresh
				listType = REFRESH;
				pageIndex = 1;
				netreloadnum = 0;
				refresh();
			}
		});
	}
	/**
	 * Does the same setup as initListView for the orders list, with an OrderAdapter whose row taps
	 * are looked up in CUOrderInfoList. listView must point at listViewMid.
	 */
	private void initOrderListView(){
		listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		float pxdp = getResources().getDimension(R.dimen.space_size100);
		orderAdapter2 = new OrderAdapter(activity,pxdp,new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String msg) {
				Boolean bool = false;
				if(!StringUnit.isEmpty(msg)){
					showText(msg);
					loadListData();
					bool = true;
				}else{
					bool = false;
				}
				return bool;
			}
		},
		new OnMyItemClickListeners(){
			@Override
			public void onMyItemClick(int pos, Bundle selectInfo) {
				// The row is matched by order number, so getOrder_id() must be non-null for every
				// row loaded.
				int type = selectInfo.getInt("type");
				String orderNo = selectInfo.getString("orderNo");
				boolean hasOrder = false;
				for(CUOrderInfo oInfo : CUOrderInfoList){
					if(oInfo.getOrder_id().equals(orderNo)){
						_CUOrderInfo = oInfo;
						hasOrder = true;
						break;
					}
				}
				if(!hasOrder){
					showText("选择项出错了,请重新选择订单!!", false);
					reLoad();
					return;
				}else{
					mOrderNo = orderNo;
					// Action 0 opens the quote screen with the demand id, vt 1 and the offered
					// price under request code APPLY. Action 1 opens the code image screen with
					// the whole row under request code 2.
					if(type==0){
						Intent intent = new Intent(activity,CUQuoteActivity.class);
						intent.putExtra("id",_CUOrderInfo.getDid());
						intent.putExtra("vt", 1);
						intent.putExtra("price",_CUOrderInfo.getOffer());
						startActivityForResult(intent, APPLY);
					}else if(type==1){
						Intent intent = new Intent(activity,CUSubCodeImgActivity.class);
						intent.putExtra("orderInfo",_CUOrderInfo);
						startActivityForResult(intent, 2);
					}
				}
			}
		});

		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter2);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Scrolled to the bottom: load the next page if there is one
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {  
					listView_footer.setVisibility(View.VISIBLE);
					if(loadState == STATE_IDLE){
						loadState = STATE_LOAD;
						if(pageIndex<totalPage){
							pageIndex = pageIndex+1;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						}else{
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if(totalPage>1){
								listView_footer_more.setText(R.string.load_over);
							}else{
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pull to refresh
				listType = REFRESH;
				pageIndex = 1;
				netreloadnum = 0;
				refresh();
			}
		});
	}

	/**
	 * Starts run() on a new thread for the current type and pageIndex. Callers set listType first,
	 * as the handler and loadFailed read it.
	 */
	private void refresh(){
		// Without a connection no thread is started, so the attempt fails here.
		if(NetWork.haveNetworkConnection(activity)){
			Thread thread = new Thread(this);
			thread.start();
		}else{
			showText(R.string.open_net, false);
			loadFailed();
		}
	}

	/**
	 * Ends a failed refresh or further page as its success would, and takes back the page that
	 * was not loaded, so that the next pull or bottom scroll tries again.
	 */
	private void loadFailed(){
		if(listType==REFRESH){
			listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		}else if(listType==LOADMORE){
			// Example: a failed request for page 3 sets pageIndex back to 2, so pageIndex <
			// totalPage holds again and the next bottom scroll asks for page 3.
			pageIndex = pageIndex-1;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		// Reset for every list type, INITLIST included, so paging is never left blocked after a
		// failure.
		loadState = STATE_IDLE;
	}


	/**
	 * Reloads page 1 as a pull would, used when a tapped row is no longer found. The handler or
	 * loadFailed then ends the pull header.
	 */
	private void reLoad(){
		listType = REFRESH;
		pageIndex = 1;
		netreloadnum = 0;
		refresh();
	}

	@Override
	public void run() {
		// Local copies: another tab's request may run at the same time.
		int type = this.type;
		DataInfo dataInfo = new DataInfo();
		switch(type){
		case Needs:
			// Asks for page pageIndex with pageSize rows and is_user 1. A retry sends the same
			// values, so it asks for the same page.
			String[] values = { "now_page", pageIndex + "", "page_num", pageSize + "", "is_user", "1" };
			dataInfo = RequestUrl.common(activity,"demand_list", values);
			if (dataInfo.getState() == 0) {
				if (MyApplication.outLog) System.out.println("CUOrder: 我发布的订单! 读取失败: " + dataInfo.getMessage()+" netreloadnum:"+netreloadnum);
				boolean doLoad = false;

				// Retry once after logging in again when the session was lost
				if (!StringUnit.isEmpty(dataInfo.getMessage())) {
					// The first text always leads to a re-login. The second does only while
					// netreloadnum is below 1, so it is retried once until something resets the
					// counter.
					if(dataInfo.getMessage().contains("未登陆")){
						netreloadnum=1;
						doLoad = true;
					}else if(dataInfo.getMessage().contains("暂无数据")){
						if(netreloadnum<1){
							doLoad = true;
							netreloadnum=1;
						}
					}
				}
				if(doLoad){
					if (MyApplication.outLog) System.out.println("CUOrder: 重试! netreloadnum:"+netreloadnum);
					// Logs in with the stored account and password, and only a login state of 1
					// leads to the second request.
					dataInfo = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(dataInfo.getState()==1){
						dataInfo = RequestUrl.common(activity,"demand_list", values);
					}
				}else{
					if (MyApplication.outLog) System.out.println("CUOrder: 放弃! netreloadnum:"+netreloadnum);
				}
			}
			break;
		case APPLY:
			String[] order_values = { "now_page", pageIndex + "", "page_num", pageSize + "", "state", "-1" };
			dataInfo = RequestUrl.common(activity,"my_app_orders", order_values);
			if (dataInfo.getState() == 0) {
				boolean doLoad = false;

				// Retry after logging in again when the session was lost
				if (!StringUnit.isEmpty(dataInfo.getMessage())) {
					// In this branch only the first text leads to a retry; netreloadnum is set to
					// 0 here and limits nothing.
					if(dataInfo.getMessage().contains("未登陆")){
						netreloadnum=0;
						doLoad = true;
					}
				}
				if(doLoad){
					dataInfo = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(dataInfo.getState()==1){
						dataInfo = RequestUrl.common(activity,"my_app_orders", order_values);
					}
				}
			}
			break;
		}

		// The response state becomes msg.what, and the handler treats 0 as failure. When a
		// re-login attempt fails, the login response is the one delivered here. The tab and the
		// response go with it.
		handler.sendMessage(handler.obtainMessage(dataInfo.getState(), type, 0, dataInfo));
	}


	/**
	 * Loads page 1 of the current tab as a first load through loadData, which is given the loading
	 * text. Unlike a pull, it leaves netreloadnum unchanged.
	 */
	private void loadListData(){
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	private void setPageChange(){
		// Pages are added to and removed from the pager by their position in pageViews. Because
		// instantiateItem returns the view itself, isViewFromObject compares by identity.
		viewPagerAdapter = new PagerAdapter() {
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
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The tab left gives up its footer: the tab shown gets a new one below.
				listView.removeFooterView(listView_footer);
				// Example: moving to position 1 sets type to APPLY, points listView at
				// listViewMid, builds its footer and a new OrderAdapter, and then loads page 1
				// below.
				switch (arg0) {
				case LEFT:
					type = Needs;
					pageIndex = 1;
					netreloadnum = 0;
					listView = listViewLeft;
					btn_myneed.setTextAppearance(activity, R.style.btn_green);
					btn_myorder.setTextAppearance(activity, R.style.btn_white);

					btn_myneed.setBackgroundResource(R.drawable.btn_green);
					btn_myorder.setBackgroundResource(R.drawable.btn_white);
					initListView();
					break;
				case MID:
					type = APPLY;
					pageIndex = 1;
					netreloadnum = 0;
					listView = listViewMid;
					btn_myneed.setTextAppearance(activity, R.style.btn_white);
					btn_myorder.setTextAppearance(activity, R.style.btn_green);

					btn_myorder.setBackgroundResource(R.drawable.btn_green);
					btn_myneed.setBackgroundResource(R.drawable.btn_white);

					initOrderListView();
					break;		
				}
				currIndex = arg0;
				// Every switch starts a fresh first load for the shown tab, since its adapter was
				// just rebuilt.
				loadListData();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});	
	}


	@Override
	public void onActivityToFragment(String className, Bundle bundle) {}
	@Override
	protected boolean onBackPressed() {
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code used by a row action reloads page 1 of the current tab on RESULT_OK.
		// The quote screen's code is APPLY, which is 1, and any other code or result changes
		// nothing.
		switch (requestCode) {
		case APPLY:// quote
			if(resultCode==Activity.RESULT_OK){
				loadListData();
			}
			break;
		case 10:// payment
			if(resultCode==Activity.RESULT_OK){
				loadListData();
			}
			break;
		case 2:// code image
			if(resultCode==Activity.RESULT_OK){
				loadListData();
			}
			break;
		case 9:// comment
			if(resultCode==Activity.RESULT_OK){
				loadListData();
			}
			break;
		}
	}
}
