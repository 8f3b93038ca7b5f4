/*
 * Shows a paged list of demand orders that the user can filter by order state, demand category and
 * region, loading further pages on scroll and page 1 again on pull. Each request reads shared
 * fields (pageIndex, stateId, orderIDId and the region ids set by saveArea) in run(), which
 * refresh() starts on a worker thread, and posts the reply state to the handler. The handler
 * rebuilds or extends CUTaskInfoList and the adapter according to listType. loadState keeps one
 * further-page request at a time, and loadFailed takes back a page step when a request fails. The
 * chosen region is kept in four preference files, and the two filter menus live in popup windows
 * that are built again after each close.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.ui.R;
import com.fenlazo.adapter.TaskAdapter;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.MyAdapterOperateListener;
import com.fenlazo.imp.MyCityClickListener;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.CUViewMenu;
import com.fenlazo.widget.MyDialogCity;
import com.fenlazo.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 类 名 称： CUIndex
 * 类 描 述： 需求列表
 */
public class CUIndex extends BaseFragment {
    /**
     * listType tells the handler how to merge a reply: INITLIST replaces the list from page 1 and
     * closes the loading dialog, REFRESH replaces it after a pull, and LOADMORE appends one page.
     */
    private final static int INITLIST = 1; // 初始化列表
    private final static int LOADMORE = 3; // 加载更多
    private final static int REFRESH = 2; // 下拉刷新
    /**
     * Only STATE_IDLE lets the scroll listener ask for another page.
     */
    private final static int STATE_IDLE = 1; // 空闲状态
    private final static int STATE_LOAD = 2; // 加载状态

    private LinearLayout lineAreaList; // 区域选择
    private Button sureBtn; // 确定按钮
    private TextView textArea;
    private Button btn_state , btn_order;
    private TextView areaStr; // 当前区域
    // 加载更多
    private View listView_footer; // 加载更过 布局
    private TextView listView_footer_more; // 加载更多
    private ProgressBar listView_footer_ProgressBar; // 进度

    /**
     * Last server reply: run() writes it on the worker thread before posting its message, and the
     * handler reads it.
     */
    private DataInfo dataInfo; // 数据
    private int listType; // 请求类型
    private int loadState; // 加载状态判断
    private RefreshListView listView; // 列表
    private TaskAdapter orderAdapter; // 列表Adapter
    private ArrayList<CUTaskInfo> CUTaskInfoList = new ArrayList<CUTaskInfo>(); // 任务列表
    private CUTaskInfo _CUTaskInfo = new CUTaskInfo();

    /**
     * Sent as page_num; together with the server's total count it gives totalPage in the handler.
     */
    private int pageSize = 10; // 页面数据条数
    /**
     * Sent as now_page, counting from 1: it is reset to 1 on each first load and pull, raised by
     * one per further page, and lowered again by loadFailed.
     */
    private int pageIndex = 1; // 页面索引
    private int totalPage = 0; // 总页数
    private int dataId;
    /**
     * Selects which popup popClose acts on; onClick changes it only after closing the other popup.
     */
    private int poptype = 0; // 0 全部状态 , 1 全部分类

    private PopupWindow popupwindow;
    private PopupWindow popupwindow2;
    private CUViewMenu viewState;
    private CUViewMenu viewOrderID;
    private SharedPreferences preferences; // 数据共享
    private SharedPreferences preferences2; // 数据共享
    private SharedPreferences preferences3; // 数据共享
    private SharedPreferences preferencesNames;

    /**
     * states/statesId and orderIDs/orderIDsId are parallel lists: the label at an index is shown
     * in the menu and the value at the same index is sent to the server.
     */
    private ArrayList<String> states = new ArrayList<String>();
    private ArrayList<Integer> statesId = new ArrayList<Integer>();
    private ArrayList<String> orderIDs = new ArrayList<String>();
    private ArrayList<String> orderIDsId = new ArrayList<String>();

    /**
     * Sent as state and classify; initSelect sets them to 0 and the empty string, the first entry
     * of each menu.
     */
    private int stateId ;
    private String orderIDId ;

    // 区域选择
    private String searchCityName = "全国"; // 搜索区域
    /**
     * Id of the chosen region at the level given by searchCityType; saveArea copies it into one of
     * the four ids below.
     */
    private int searchCityID = 0; // 搜索区域
    private int searchCityType = 0; // 区域级别
    /**
     * Province and city joined by a dot; it is passed to the city dialog when that dialog opens.
     */
    private String searchCityNames = ""; // 搜索区域 -- 重名处理

    /**
     * Region ids sent with each request; saveArea clears all four and then sets at most one.
     */
    private int provinceID = 0;
    private int cityID = 0;
    private int districtID = 0;
    private int streetID = 0;



    @SuppressWarnings({"NullableProblems", "unchecked"})
    private Handler handler = new Handler() {
        @SuppressWarnings("all")
        @Override
        public void handleMessage(Message msg) {
            // Recomputed from every reply, failed ones included, so the scroll listener's
            // pageIndex < totalPage test uses the latest count.
            totalPage = StringUnit.getSize(StringUnit.toInt(dataInfo.getCount()), pageSize);
            // The page just fetched. Like the adapter below, which gets mode 1 for a first load or
            // refresh and mode 0 for load-more, the field starts again or appends, so it holds every
            // row shown.
            ArrayList<CUTaskInfo> pageList = JsonData.getOrderTaskInfos(activity, dataInfo.getData());
            // A first load always empties the list, while a refresh empties it only when the reply
            // succeeded.
            if (listType == INITLIST || (listType == REFRESH && msg.what != 0)) {
                CUTaskInfoList.clear();
            }
            CUTaskInfoList.addAll(pageList);
            // On failure, a first load still hands the current list to the adapter and closes the
            // dialog; loadFailed then ends any pull or page step.
            if (msg.what == 0) {
                if (listType == INITLIST) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    orderAdapter.addInfoList(CUTaskInfoList, 1);
                }
                loadFailed();
                String getmsg = "";
                if (dataInfo != null) {
                    getmsg = dataInfo.getMessage();
                    if (!StringUnit.isNullOrEmpty(getmsg)) {
                        // A message containing 没有找到 is not shown; any other non-empty message is.
                        if (getmsg.indexOf("没有找到") == -1) {
                            showText(getmsg, false);
                        }
                    }
                }
            } else {
                switch (listType) {
                    case INITLIST:
                        if (loading != null) {
                            loading.dismiss();
                        }
                        loadState = STATE_IDLE;
                        orderAdapter.addInfoList(CUTaskInfoList, 1);
                        break;
                    case REFRESH:// 刷新
                        // Ends the pull animation, labelling it with the current time, then
                        // scrolls back to the top, where the new first page starts.
                        listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
                        listView.setSelection(0);
                        orderAdapter.addInfoList(CUTaskInfoList, 1);
                        loadState = STATE_IDLE;
                        break;
                    case LOADMORE:// 更多
                        listView_footer_more.setText(R.string.load_more);
                        listView_footer_ProgressBar.setVisibility(View.GONE);
                        // Only the new page is passed, with mode 0, because the earlier pages were
                        // already handed over.
                        orderAdapter.addInfoList(pageList, 0);
                        loadState = STATE_IDLE; // 设置状态
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, and isNewView tells onActivityCreated whether
        // the list and menus still need building.
        if (view == null) {
            isNewView = true;
            view = inflater.inflate(R.layout.cuindex_layout, null, false);
        } else {
            isNewView = false;
        }

        // A kept view may still be attached to its old parent, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setView runs every time to reread the saved region and set listeners, but the list and
        // menus are built only once per inflated view; the filters then go back to their first
        // entries and page 1 is loaded.
        setView();
        if (isNewView) {
            initListView();
            initTab();
        }
        initSelect();
        loadListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_arealist: //区域
                // Opens the region dialog with the provinces list held by the application.
                new MyDialogCity(activity, application.provinces.get("provinces"), new MyCityClickListener() {
                    @Override
                    public void OnCityClick(String provinceName, String cityName, String countyName, int provinceId, int cityId, int countyId) {
                        // A pick counts only when both province and city are set; it sets the city
                        // level (type 1), saves the region in the four preference files and
                        // reloads from page 1.
                        if (!(StringUnit.isEmpty(provinceName) || StringUnit.isEmpty(cityName))) {
                            // 选择区域
                            areaStr.setText(cityName);
                            searchCityID = cityId;
                            searchCityName = cityName;
                            searchCityType = 1;
                            searchCityNames = provinceName + "." + cityName;
                            // Called after searchCityType is set to 1, so the id lands in cityID.
                            saveArea(cityId, cityName);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("searchCityID", searchCityID);
                            editor.commit();
                            SharedPreferences.Editor editor2 = preferences2.edit();
                            editor2.putString("searchCityName", searchCityName);
                            editor2.commit();
                            SharedPreferences.Editor editor3 = preferences3.edit();
                            editor3.putInt("searchCityType", searchCityType);
                            editor3.commit();
                            SharedPreferences.Editor editor4 = preferencesNames.edit();
                            editor4.putString("searchCityNames", searchCityNames);
                            editor4.commit();
                            loadListData();
                        }
                    }
                    @Override
                    public void OnCityCancel() {
                        // Cancel returns to id 0 at province level with the name 全国, then reloads
                        // the list.
                        searchCityID = 0;
                        searchCityName = "全国";
                        searchCityType = 0;
                        searchCityNames = "全国";
                        saveArea(searchCityID, searchCityName);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("searchCityID", searchCityType);
                        editor.commit();
                        SharedPreferences.Editor editor2 = preferences2.edit();
                        editor2.putString("searchCityName", searchCityName);
                        editor2.commit();
                        SharedPreferences.Editor editor3 = preferences3.edit();
                        editor3.putInt("searchCityType", 1);
                        editor3.commit();
                        SharedPreferences.Editor editor4 = preferencesNames.edit();
                        editor4.putString("searchCityNames", searchCityNames);
                        editor4.commit();
                        loadListData();
                    }
                }, 2, searchCityNames,1).show();
                break;
            case R.id.top_layout_sure:
                Intent intent = new Intent(activity, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_state:
                // popClose acts on the current poptype, so calling it before poptype changes
                // closes the other menu if that menu is open.
                if(poptype != 0){
                    popClose("");
                }
                poptype = 0;
                // A second tap on the same button closes its menu. Otherwise the popup is built on
                // first use, or after popClose dropped it, and shown one pixel below the button.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    if (popupwindow == null) {
                        initmPopupWindowView();
                    }
                    popupwindow.showAsDropDown(v, 0, 1);
                }
                break;
            case R.id.btn_order:
                if(poptype != 1){
                    popClose("");
                }
                poptype = 1;
                if (popupwindow2 != null && popupwindow2.isShowing()) {
                    popupwindow2.dismiss();
                } else {
                    if (popupwindow2 == null) {
                        initmPopupWindowView2();
                    }
                    popupwindow2.showAsDropDown(v, 0, 1);
                }
                break;
        }
    }

    /**
     * 设置布局
     */
    private void setView() {
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        textArea = (TextView) findViewById(R.id.top_layout_title);
        lineAreaList = (LinearLayout) findViewById(R.id.top_layout_arealist);
        lineAreaList.setOnClickListener(this);
        sureBtn.setVisibility(View.VISIBLE);
        sureBtn.setOnClickListener(this);
        btn_state = (Button) findViewById(R.id.btn_state);
        btn_order = (Button) findViewById(R.id.btn_order);
        btn_state.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        // 区域
        areaStr = (TextView) findViewById(R.id.top_layout_area);

        // The region is read back from four separate preference files holding one key each; the
        // defaults are id 0, type 0 and 全国, the same values that cancel stores.
        preferences = activity.getSharedPreferences("searchCityID", Context.MODE_WORLD_READABLE);
        searchCityID = preferences.getInt("searchCityID", 0);
        preferences2 = activity.getSharedPreferences("searchCityName", Context.MODE_WORLD_READABLE);
        searchCityName = preferences2.getString("searchCityName", "全国");
        preferences3 = activity.getSharedPreferences("searchCityType", Context.MODE_WORLD_READABLE);
        searchCityType = preferences3.getInt("searchCityType", 0);
        preferencesNames = activity.getSharedPreferences("searchCityNames", Context.MODE_WORLD_READABLE);
        searchCityNames = preferencesNames.getString("searchCityNames", "全国");
        // Turns the saved id and type into the id fields that run() sends, and shows
        // searchCityName in the header.
        saveArea(searchCityID, "全国");
    }

    /**
     * 初始化顶部
     */
    private void initTab(){
        // Each list is cleared first, so building the menus again never doubles their entries.
        states.clear();
        states.add("全部订单");
        states.add("发布中");
        states.add("服务中");
        states.add("已完成");
        orderIDs.clear();
        orderIDs.add("所有需求");
        orderIDs.add("安装需求");
        orderIDs.add("维修需求");
        orderIDs.add("采购需求");
        statesId.clear();
        statesId.add(0);
        statesId.add(1);
        statesId.add(2);
        statesId.add(3);
        orderIDsId.clear();
        orderIDsId.add("");
        orderIDsId.add("安装");
        orderIDsId.add("维修");
        orderIDsId.add("采购");

        viewState = new CUViewMenu(activity, states, null,1);
        viewOrderID = new CUViewMenu(activity, orderIDs, null,2);
        TabListener();
    }

    private void initSelect(){
        stateId = 0;
        orderIDId = "";
    }

    private void TabListener() {
        // Picking an entry stores the value at the same index of the parallel list, closes the
        // popup with that entry's label as the new button text, and reloads from page 1.
        viewState.setOnSelectListener(new CUViewMenu.OnSelectListener() {
            @Override
            public void getPosition(int position) {
                stateId = statesId.get(position);
                popClose(states.get(position));
                loadListData();

            }

            @Override
            public void getChildPosition(int childposition) {

            }
        });

        viewOrderID.setOnSelectListener(new CUViewMenu.OnSelectListener() {
            @Override
            public void getPosition(int position) {
                orderIDId = orderIDsId.get(position);
                popClose(orderIDs.get(position));
                loadListData();
            }

            @Override
            public void getChildPosition(int childposition) {

            }
        });
    }

    public void initmPopupWindowView() {
        // The height is half the button height plus four rows of pxtodp*3/10. Before layout the
        // button height is 0, so pxtodp*16/100 is used instead. With pxtodp 1000 and a button of
        // 120 this gives 60 + 1200 = 1260, and before layout 160 + 1200 = 1360.
        int height = (pxtodp * 16 / 100) + (pxtodp * 3 / 10) * 4;
        int btnHeight = btn_state.getHeight();
        if(btnHeight > 0){
            height = (btnHeight * 3 / 6) + (pxtodp * 3 / 10) * 4;
        }
        popupwindow = new PopupWindow(viewState, pxtodp,height);
        popupwindow.setAnimationStyle(R.style.PopupWindowAnimation);
    }

    public void initmPopupWindowView2() {
        // Sized like the state menu, but with pxtodp*20/100 when the button has no height yet.
        int height = (pxtodp * 20 / 100) + (pxtodp * 3 / 10) * 4;
        int btnHeight = btn_order.getHeight();
        if(btnHeight > 0){
            height = (btnHeight * 3 / 6) + (pxtodp * 3 / 10) * 4;
        }
        popupwindow2 = new PopupWindow(viewOrderID, pxtodp,height);
        popupwindow2.setAnimationStyle(R.style.PopupWindowAnimation);
    }

    /**
     * Closing also drops the popup, so the next open builds it again and measures the button
     * afresh; a non-empty title becomes the button text, and popClose("") only closes.
     */
    public void popClose(String title) {
        if(poptype == 0){
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
                popupwindow = null;
                if(btn_state != null && !StringUnit.isNullOrEmpty(title)){
                    btn_state.setText(title);
                }
            }
        }else{
            if (popupwindow2 != null && popupwindow2.isShowing()) {
                popupwindow2.dismiss();
                popupwindow2 = null;
                if(btn_order != null && !StringUnit.isNullOrEmpty(title)){
                    btn_order.setText(title);
                }
            }
        }
    }


    private void saveArea(int _cityID, String cityName){
        provinceID = 0;
        cityID = 0;
        districtID = 0;
        streetID = 0;
        // searchCityType picks the level: 0 province, 1 city, 2 district, 3 street. For type 1 and
        // id 25 this leaves cityID at 25 and the other three at 0, and any other type leaves all
        // four at 0.
        if (searchCityType == 0) {
            provinceID = _cityID;
        } else if (searchCityType == 1) {
            cityID = _cityID;
        } else if (searchCityType == 2) {
            districtID = _cityID;
        } else if (searchCityType == 3) {
            streetID = _cityID;
        }
        areaStr.setText(searchCityName);
    }


    /**
     * Function : 加载列表
     */
    private void initListView() {
        listView = (RefreshListView) findViewById(R.id.order_layout_listview);
        View header = activity.getLayoutInflater().inflate(R.layout.cutask_item_top, null);
        listView.addHeaderView(header);
        // 加载更多
        listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
        listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
        listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

        float pxdp = getResources().getDimension(R.dimen.space_size100);  // 控制图片大小
        // The first callback shows any non-empty text it receives and reloads from page 1; empty
        // text does nothing.
        orderAdapter = new TaskAdapter(activity, pxdp, new OnMyClickListener() {

            @Override
            public Boolean onMyClick(String text) {
                if (!StringUnit.isEmpty(text)) {
                    showText(text);
                    loadListData();
                }
                return false;
            }
        }, new OnMyItemClickListeners() {
            @Override
            public void onMyItemClick(int id, Bundle value) {
                boolean hasOrder = false;
                int type = value.getInt("type");
                int _orderId = value.getInt("orderID");
                // CUTaskInfoList holds every row shown, from all pages loaded. An order that is not
                // there reports the selection error.
                for(CUTaskInfo oInfo : CUTaskInfoList) {
                    if(oInfo.getId() == _orderId){
                        _CUTaskInfo = oInfo;
                        _orderId = oInfo.getId();
                        hasOrder = true;
                        break;
                    }
                }
                if(!hasOrder){
                    showText("选择项出错了,请重新选择订单!!",false);
                }else{
                    dataId = _orderId;
                    // Type 10 opens CUPayInfoActivity and type 9 opens CUCommentActivity with the
                    // order id, each using its type as the request code so onActivityResult can
                    // reload; other types do nothing.
                    if(type == 10){
                        Intent intent = new Intent(activity, CUPayInfoActivity.class);
                        intent.putExtra("id", _orderId);
                        startActivityForResult(intent, 10);
                    }else if(type == 9){
                        Intent intent = new Intent(activity, CUCommentActivity.class);
                        intent.putExtra("id", _orderId);
                        startActivityForResult(intent, 9);
                    }
                }
            }
        }, new MyAdapterOperateListener() {
            @Override
            public void onAdapterOperate(int type) {

                // Any adapter operation closes the open filter menu.
                popClose("");
            }
        });
        // Header and footer are both added before setAdapter, which older ListView versions
        // require.
        listView.addFooterView(listView_footer);
        listView.setAdapter(orderAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() { // listView滚动监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // setOnScrollListener keeps a single listener, so scroll events are passed on to
                // RefreshListView's own handlers here.
                listView.onScrollStateChanged(view, scrollState);
                // Another page is requested only when scrolling stops with the last row, the
                // footer, in view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 显示加载更多
                    listView_footer.setVisibility(View.VISIBLE);
                    // loadState blocks a second page request while one is in flight. The handler
                    // sets it back to idle when a result arrives, refresh() when offline.
                    if (loadState == STATE_IDLE) {
                        loadState = STATE_LOAD;  // 设置状态
                        // With totalPage 3, pageIndex 2 becomes 3 and page 3 is requested. At
                        // pageIndex 3 no request is made: the footer shows the end text when there
                        // is more than one page, and hides its text otherwise.
                        if (pageIndex < totalPage) {
                            pageIndex++; // 本页索引
                            listView_footer_more.setText(R.string.progress_loading);
                            listView_footer_ProgressBar.setVisibility(View.VISIBLE);
                            listType = LOADMORE;
                            loadState = STATE_LOAD;  // 设置状态
                            refresh();  // 更新列表
                        } else {
                            loadState = STATE_IDLE;  // 设置状态
                            listView_footer_ProgressBar.setVisibility(View.GONE);
                            if (totalPage > 1) {
                                listView_footer_more.setText(R.string.load_over);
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

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            public void onRefresh() {// 执行下拉刷新动作,纯在线刷新,不做本地数据保存
                // A pull reloads page 1 with the current filters, going through refresh() directly
                // rather than loadData.
                listType = REFRESH;
                pageIndex = 1;
                refresh();
            }

        });
    }

    /**
     * 更新列表
     */
    private void refresh() {
        // Each request passes this network check first, and run() then executes on a new worker
        // thread.
        if (NetWork.haveNetworkConnection(activity)) {
            Thread thread = new Thread(this);
            thread.start();
        } else {
            // Without a connection the attempt ends here.
            showText(R.string.open_net, false);
            loadFailed();
        }
    }

    /**
     * Ends a failed refresh or further page as its success would, and takes back the page that
     * was not loaded.
     */
    private void loadFailed() {
        // A pull is ended on failure too, so the list leaves its refreshing state.
        if (listType == REFRESH) {
            listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
        } else if (listType == LOADMORE) {
            // Takes back the step the scroll listener made, so the next scroll to the end asks for
            // the same page again: 2 became 3 on scroll, and goes back to 2 here.
            pageIndex--;
            listView_footer_more.setText(R.string.load_more);
            listView_footer_ProgressBar.setVisibility(View.GONE);
        }
        // Reached for every listType, a first load included.
        loadState = STATE_IDLE;
    }

    @Override
    public void run() {
        // Names and values alternate. pageIndex and the filters are read when the thread runs, so
        // the values set just before it started are the ones sent.
        String[] values = {"now_page", pageIndex + "", "page_num", pageSize + "",
                "state", stateId+"", "classify", orderIDId ,"province", provinceID + "", "city", cityID + "", "area", districtID + ""};
        dataInfo = RequestUrl.common(activity, "demand_list", values);
        if (dataInfo.getState() == 0) {
            // A failure whose message contains 未登陆 triggers one login with the saved account and,
            // if that login succeeds, one retry; any other failure goes straight to the handler.
            if (!StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("未登陆")) {
                dataInfo = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPassword(), 1);
                if (dataInfo.getState() == 1) {
                    dataInfo = RequestUrl.common(activity, "demand_list", values);
                }
            }
        }
        // what carries the final state, from the retry, the login or the first call, and the
        // handler reads everything else from dataInfo.
        handler.sendEmptyMessage(dataInfo.getState());
    }

    /**
     * 加载网络数据
     */
    private void loadListData() {
        // Called for every filter change, every region change and every successful return from the
        // pay or comment screen.
        listType = INITLIST;
        pageIndex = 1;
        loadData(R.string.progress_loading);
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the filter menu of the current poptype if it is open.
        popClose("");
        return false;
    }

    @Override
    public void onActivityToFragment(String tabID, Bundle data) {


        // Closes the filter menu of the current poptype if it is open.
        popClose("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10 and 9 match the ones used when the list opens the pay and comment
        // screens.
        if(requestCode == 10){
            // The list reloads only when the opened screen reports success.
            if (resultCode == Activity.RESULT_OK) {
                loadListData();
            }
        }else if(requestCode == 9){
            if (resultCode == Activity.RESULT_OK) {
                loadListData();
            }
        }
    }
}
