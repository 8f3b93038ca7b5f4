/*
 * Shows one task in a two-page ViewPager: the task's details on the left page and a paged list of
 * its quotes on the right. onCreate reads the task from the Intent, inflates both pages and binds
 * their views, then fills the details with loadViewData. Network calls run on worker threads
 * through run(), which reads the shared currType to choose between the details request and the
 * quote-list request. The reply is posted to the handler, which updates the UI on the main thread.
 * Quote paging is driven by pageIndex, totalPage, listType and loadState, which the scroll,
 * refresh and failure paths all share.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.adapter.CUQuoteAdapter;
import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CUTaskDetailActivity extends BaseActivity {
	
	// left is cuinfo, right is cuquote list

	
	private static final int LEFT = 0;
	/**
	 * LEFT and Right are both the pager positions and the indices in pageViews; initView adds LEFT
	 * first, because add(1, view) on an empty list would throw.
	 */
	private static final int Right = 1;

	/**
	 * Chooses which request run() makes and how the handler reads the reply: GetInfo for task
	 * details, ListInfo for the quote list. onPageSelected and onActivityResult set it.
	 */
	private int currType = GetInfo;
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	
	private View leftView;
	private View rightList;
	private List<View> pageViews;
	
	private Button quote_btn,sureBtn;	
	private LinearLayout quote_layout;
	private LinearLayout order_code_layout;
	private TextView order_typem,order_name,order_memo,order_cels,order_user,order_address,order_date,order_task;
	private TextView order_code,order_id;
	private ImageButton backBtn;
	
	private BitmapManager bmpManager;
	
	private TextView titleTxt,listView_footer_more;

	private RelativeLayout viewLayout;
	private TextView detail,quote;
	private ImageView currentImg;
	
	private int currIndex = 0;
	private ArrayList<CUQuoteInfo> CUOrderInfoList =new ArrayList<CUQuoteInfo>();
	/**
	 * Holds the quote last picked in the list, which is passed on to CUQuoteViewActivity.
	 */
	private CUQuoteInfo _CUOrderInfo = new CUQuoteInfo();
	
	/**
	 * pageIndex is one-based. totalPage stays 0 until the first list reply, so a bottom scroll
	 * before then takes the no-more-pages branch.
	 */
	private int pageIndex = 1,totalPage;
	private int pageSize = 10;
	
	private RefreshListView listView;
	private ProgressBar listView_footer_ProgressBar;
	private View listView_footer;
	/**
	 * Starts at 0, not STATE_IDLE, so load-more cannot begin until an INITLIST reply or loadFailed
	 * sets it idle.
	 */
	private int loadState;
	
	/**
	 * These values travel to the handler as msg.arg1. Any other value falls to the handler's last
	 * branch.
	 */
	private static final int GetInfo = 0,ListInfo = 1;
	
	private DataInfo data;
	private CUTaskInfo taskInfo;
	
	/**
	 * Load-more only starts from STATE_IDLE. The handler sets it back to STATE_IDLE after each
	 * list reply, and loadFailed() after a failed one.
	 */
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	
	/**
	 * Says which list operation is pending. The handler uses it to decide between replacing and
	 * appending, and loadFailed uses it to decide what to undo.
	 */
	private int listType = 0;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private String orderId;
	
	private CUQuoteAdapter orderAdapter;
	
	private LinearLayout recommend_layout;
	private LinearLayout recommend_master, recommend_company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutaskdetail_layout);
		// The order matters: setView reads taskInfo, which initView needs, and initviewPager binds
		// the left-page views that loadViewData fills.
		setView();
		initView();
		initviewPager();
		loadViewData();
	}
	
	private void setView(){
		 backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		 sureBtn = (Button)findViewById(R.id.top_layout_sure);
		 titleTxt = (TextView)findViewById(R.id.top_layout_title);
		 titleTxt.setText("订单详情");

		 backBtn.setOnClickListener(this);
		 sureBtn.setOnClickListener(this);
		 
		 viewPager = (ViewPager)findViewById(R.id.detali_viewpager);	
		 detail = (TextView)findViewById(R.id.title_two_left);
		 quote = (TextView)findViewById(R.id.title_two_right);
		 currentImg = (ImageView)findViewById(R.id.title_two_img);
		 // The tab indicator is half the screen wide. onPageSelected slides it by that same half
		 // width.
		 currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth/2, 8));
		 detail.setText("详情");
		 quote.setText("报价者");
		 detail.setOnClickListener(this);
		 quote.setOnClickListener(this);
		 
		 // This Intent copy is shown first. A successful details reply replaces it in the handler.
		 taskInfo = (CUTaskInfo) getIntent().getSerializableExtra("CUTaskInfo");
		 
		 // Image loads show the loading drawable until each picture arrives.
		 bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.loading), mScreenWidth, mScreenHeight);
	}
	
	private void initView(){
		leftView = getLayoutInflater().inflate(R.layout.cutaskdetailleft_layout, null);
		rightList =  getLayoutInflater().inflate(R.layout.cu_rightlist_layout, null);
		listView =(RefreshListView) rightList.findViewById(R.id.invite_right_listview);
		pageViews = new ArrayList<View>();
		pageViews.add(LEFT, leftView);
		pageViews.add(Right, rightList);
		
		setPageChange();
		
		// The task's owner gets the recommend buttons, but only while the state is 1. Anyone else
		// gets the chat button, and only when the message server is open.
		if(taskInfo.getUid()==MyApplication.uid){
			if(taskInfo.getState() == 1){
				recommend_layout = (LinearLayout) rightList.findViewById(R.id.recommend_layout);
				recommend_master = (LinearLayout) rightList.findViewById(R.id.recommend_master);
				recommend_company = (LinearLayout) rightList.findViewById(R.id.recommend_company);
				
				recommend_master.setOnClickListener(this);
				recommend_company.setOnClickListener(this);
				
				recommend_layout.setVisibility(View.VISIBLE);
			}
		}else{
			if(MyApplication.messageServerOpen)
			sureBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.title_two_left:
			viewPager.setCurrentItem(LEFT);
			break;
		case R.id.title_two_right:
			viewPager.setCurrentItem(Right);
			break;
		case R.id.quote_layout:
		case R.id.quote_btn:
			// A quote is allowed only for a logged-in user, a task in state 1, and a viewer who is
			// not the owner. Request code 1 makes onActivityResult reload the details.
			if(MyApplication.LOGINTYPE){	
				if(taskInfo.getState()==1 && !(taskInfo.getUid()+"").equals(userInfo.getUserID())){
					Intent intent = new Intent(CUTaskDetailActivity.this,CUQuoteActivity.class);
					intent.putExtra("id", taskInfo.getId());
					startActivityForResult(intent, 1);
				}
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.top_layout_sure:
			if(taskInfo != null && MyApplication.messageServerOpen){
				Intent intent = new Intent(this,ChatLsitActivity.class);
				// The chat title uses the nickname and falls back to the username when it is
				// empty. loadViewData uses the reverse order.
				String name = taskInfo.getNickname();
				if(name.length() <= 0)
					name = taskInfo.getUsername();
				intent.putExtra("name", name);
				intent.putExtra("account", taskInfo.getUid()+"");
				startActivity(intent);
			}
			break;
		case R.id.recommend_master:
			Intent intent = new Intent(this, CUMasterListActivity.class);
			intent.putExtra("id", taskInfo.getId());
			// recommend_master sends vt 1 and recommend_company sends vt 2, both with the task id.
			intent.putExtra("vt", 1);
			startActivity(intent);
			break;
		case R.id.recommend_company:
			Intent intent1 = new Intent(this, CUMasterListActivity.class);
			intent1.putExtra("id", taskInfo.getId());
			intent1.putExtra("vt", 2);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Renders taskInfo into the left page. It runs from onCreate and again after each details
	 * reply, so the dot group is emptied and a new image list and adapter are built each time.
	 */
	private void loadViewData(){
		
		if(taskInfo != null){
			boolean showInfo = false;
			
			// Only state 1 shows the quote entry. States 2 and 3 allow the owner to see the order
			// code.
			switch (taskInfo.getState()) {
			case 1:
				quote_layout.setVisibility(View.VISIBLE);
				break;
			case 2:
				showInfo = true;
				break;
				
			case 3:
				showInfo = true;
				break;

			default:
				break;
			}
			
			// Owner test: the user id string is compared with uid+"". The owner never sees the
			// quote entry, and sees reg_yzm only in state 2 or 3 when it is non-empty.
			if(userInfo.getUserID().equals((taskInfo.getUid()+""))){
				quote_layout.setVisibility(View.GONE);
				if(showInfo){
					if(!StringUnit.isNullOrEmpty(taskInfo.getReg_yzm()) ){
						order_code_layout.setVisibility(View.VISIBLE);
						order_code.setText(taskInfo.getReg_yzm());
					}
				}
			}
			
			// is_bj equal to 1 hides the quote entry whatever the state.
			if(taskInfo.getIs_bj()==1){
				quote_layout.setVisibility(View.GONE);
			}
			
			String className = taskInfo.getClassify();
			order_task.setText(className);
			order_typem.setText(className);
			// Each of the three known classify values gets its own badge colour. Any other value
			// keeps the current background.
			if(className.equals("安装")){
				order_typem.setBackgroundResource(R.drawable.icon_blue);
			}else if(className.equals("维修")){
				order_typem.setBackgroundResource(R.drawable.icon_yelow);
			}else if(className.equals("采购")){
				order_typem.setBackgroundResource(R.drawable.icon_green);
			}
			order_id.setText(taskInfo.getTaskid());
			order_date.setText(taskInfo.getAddtime());
			order_name.setText(taskInfo.getTitle());
			String name = taskInfo.getUsername();
			if(StringUnit.isNullOrEmpty(name))
				name = taskInfo.getNickname();
			order_user.setText(name);
			order_memo.setText(taskInfo.getContent());
			
			// The address is written only when both the province and the city are non-empty, as
			// "province.city". Otherwise the earlier text stays.
			if(!StringUnit.isNullOrEmpty(taskInfo.getProvince()) && !StringUnit.isNullOrEmpty(taskInfo.getCity())){
				order_address.setText(taskInfo.getProvince()+"."+taskInfo.getCity());
			}
					
			order_cels.setText(taskInfo.getDevice() );
			
			viewLayout = (RelativeLayout) leftView.findViewById(R.id.layout_viewpager);
			ViewGroup group = (ViewGroup) leftView.findViewById(R.id.img_point);
			group.removeAllViews();
			viewPagerAd = (ViewPager) leftView.findViewById(R.id.img_layout);
			if(StringUnit.isNullOrEmpty(taskInfo.getImages())){
				viewPagerAd.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				viewLayout.setVisibility(View.GONE);
			}else{
				// The image strip is half as tall as it is wide; for example, a 1080 px screen
				// gives 1080*2/4 = 540.
				int height = mScreenWidth * 2 / 4;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,height);
				viewLayout.setLayoutParams(params);
				views = new ArrayList<ImageView>();  
				// Images come as one comma-separated string: "a,b" gives 2 pages. A string of only
				// commas splits to an empty array, which reaches the branch that hides the strip.
				final String[]  img = taskInfo.getImages().split(",");
				if(img.length>0){
					for (int i = 0; i < img.length; i++) {  
						// Each click handler needs its own final copy of the loop index.
						final int index = i;
						
						ImageView Image = new ImageView(this);  
						Image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
						
						Image.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent picintent=new Intent();
								// The viewer receives every URL plus the tapped position, so it
								// can open at that image.
								picintent.putExtra("urlArray", img);
								picintent.putExtra("index", index);
								picintent.setClass(CUTaskDetailActivity.this,PhotosActivity.class);
								startActivity(picintent);
								
							}
						});
						
						views.add(Image);  
						bmpManager.loadPic(this, img[i], Image);
					}  
				}else{
					viewLayout.setVisibility(View.GONE);
				}
				
				// Dots are built only for two or more images, one per page.
				if(img.length>1){
					points = new ImageView[views.size()];  
					for (int i = 0; i < views.size(); i++) {  
						imageView = new ImageView(this);
						imageView.setPadding(5, 5, 5, 5);   
						points[i] = imageView;  
						// The first dot starts as current, matching the pager's initial page.
						if (i == 0) {  
							points[i].setBackgroundResource(R.drawable.point_current);  
						} else {  
							points[i].setBackgroundResource(R.drawable.point_normal);  
						}  
						group.addView(points[i]);  
					} 
				}
				
				
				viewPagerAd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				viewPagerAd.setAdapter(new viewPagerAdAdapter(views));  
				viewPagerAd.setOnPageChangeListener(new GuidePageChangeListener());
			}
		}
	}
	
	/**
	 * Runs on a worker thread started by refresh or by the base class.
	 */
	@Override
	public void run() {
		// Local copies: the details and the quote list may be requested at the same time.
		int currType = this.currType;
		DataInfo data = new DataInfo();
		switch (currType) {
		case GetInfo:
			String[] values = {"id",taskInfo.getId()+""};
			data = RequestUrl.common(CUTaskDetailActivity.this, "demand_details", values);
			
			// A failure whose message contains 未登陆 triggers a login with the stored account and
			// password, then repeats the same request once. If that login fails, its reply is what
			// goes to the handler.
			if(data.getState() ==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")){
				data = RequestUrl.login(CUTaskDetailActivity.this, userInfo.getUserAccount(), userInfo.getPassword(),1);//重新登录
				if(data.getState()==1){
					data = RequestUrl.common(CUTaskDetailActivity.this, "demand_details", values);
				}
			}
			
			break;
		case ListInfo:
			// Asks for page pageIndex, with pageSize rows, of the quotes on this task (did). The
			// state and s_type values are sent as given.
			String[] value = {"now_page",pageIndex+"","page_num",pageSize+"","state","11","s_type","0","did",taskInfo.getId()+""};
			data = RequestUrl.common(CUTaskDetailActivity.this, "accept_demand_list", value);
			if(data.getState() ==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")){
				data = RequestUrl.login(CUTaskDetailActivity.this, userInfo.getUserAccount(), userInfo.getPassword(),1);//重新登录
				if(data.getState()==1){
					data = RequestUrl.common(CUTaskDetailActivity.this, "accept_demand_list", value);
				}
			}
			break;

		default:
			break;
		}
		// The reply state becomes msg.what, and the handler treats 0 as failure. The request's type
		// and its reply go with it.
		handler.sendMessage(handler.obtainMessage(data.getState(), currType, 0, data));
	}
	
	/**
	 * Runs on the main thread. currType is the one the request started with, which the message
	 * carries.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int currType = msg.arg1;
			data = (DataInfo) msg.obj;
			if(loading!=null){
				loading.dismiss();
			}
			
			if(currType==ListInfo){
				if(msg.what == 0){
					showText(data.getMessage());
					loadFailed();
				}else{
					// CUOrderInfoList keeps every page the adapter shows, as onMyItemClick
					// searches only this list.
					ArrayList<CUQuoteInfo> page = JsonData.getQuoteInfos(CUTaskDetailActivity.this,data.getData());
					// INITLIST and REFRESH replace the stored quotes, while LOADMORE appends the
					// new page to them.
					if(listType!=LOADMORE)CUOrderInfoList.clear();
					CUOrderInfoList.addAll(page);
					if(msg.what == 0){
						if(listType==INITLIST){
							if(loading!=null){
								loading.dismiss();
							}
							orderAdapter.addInfoList(CUOrderInfoList,1);
						}
						
						if(data!=null){
							String getmsg = data.getMessage();
							if(!StringUnit.isNullOrEmpty(getmsg)){
								showText(getmsg);
							}else{
								showText("没有数据!");
							}
						}
					}else{
						// Derived from the reply's count and pageSize. It bounds the bottom-scroll
						// check in initListView.
						totalPage = StringUnit.getSize(StringUnit.toInt(data.getCount()), pageSize);
						switch (listType) {
						case INITLIST:
							if(loading!=null){
								loading.dismiss();
							}
							loadState = STATE_IDLE;
							// INITLIST and REFRESH hand the adapter the whole stored list, while
							// LOADMORE hands it only the new page.
							orderAdapter.addInfoList(CUOrderInfoList,1);
							break;
						case REFRESH:
							// The pull header is closed with the update time, and the list is
							// scrolled back to the top.
							listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							listView.setSelection(0);
							orderAdapter.addInfoList(CUOrderInfoList,1);
							loadState = STATE_IDLE;
							break;
						case LOADMORE:
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							orderAdapter.addInfoList(page,0);
							loadState = STATE_IDLE;
							break;
						}
					}	
				}
			}else if(currType==GetInfo){
				if(msg.what == 0){
					showText(data.getMessage());
				}else{
					try {
						// The reply is parsed into a new model and swapped in only after parsing
						// succeeds. A parse error leaves the old task and its view unchanged.
						CUTaskInfo model = new CUTaskInfo();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						taskInfo = model;
						loadViewData();
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				// For any other request type, success shows send_code_success and closes the
				// activity.
				if(msg.what == 0){
					showText(data.getMessage());
				}else{
					showText(R.string.send_code_success);
					finish();
				}
			}
		}
	};
	
	/**
	 * Restarts from page one as INITLIST so that the reply replaces the list.
	 */
	private void loadListData(){
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}
	
	/**
	 * Each call starts a new worker thread on run() for the quote list. Without a connection
	 * nothing is started and the attempt fails here.
	 */
	private void refresh(){
		currType = ListInfo;
		if(NetWork.haveNetworkConnection(getApplicationContext())){
			Thread thread = new Thread(this);
			thread.start();
		}else{
			showText(R.string.open_net);
			loadFailed();
		}
	}
	
	/**
	 * Ends a failed refresh or further page as its success would, and takes back the page that
	 * was not loaded, so that the next pull or bottom scroll tries again.
	 */
	private void loadFailed(){
		if(listType==REFRESH){
			listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		}else if(listType==LOADMORE){
			// For example, a bottom scroll raised pageIndex from 2 to 3; after the failure it goes
			// back to 2, so the next try asks for page 3 again.
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}
	
	//init viewpager
	private void initviewPager(){
		// Binds the left-page views that loadViewData writes to, so it must run before
		// loadViewData. Both quote views send clicks to onClick.
		order_typem = (TextView)leftView.findViewById(R.id.order_typem);
		order_name = (TextView)leftView.findViewById(R.id.order_title);
		order_memo = (TextView)leftView.findViewById(R.id.order_memo);
		order_cels = (TextView)leftView.findViewById(R.id.order_cels);
		order_user = (TextView)leftView.findViewById(R.id.order_user);
		order_address = (TextView)leftView.findViewById(R.id.order_adds);
		order_date = (TextView)leftView.findViewById(R.id.order_date);
		order_id = (TextView)leftView.findViewById(R.id.order_id);
		
		
		quote_layout = (LinearLayout)leftView.findViewById(R.id.quote_layout);
		quote_layout.setOnClickListener(this);
		
		quote_btn = (Button)leftView.findViewById(R.id.quote_btn);
		quote_btn.setOnClickListener(this);
		
		order_task = (TextView)leftView.findViewById(R.id.order_task);
		order_code = (TextView)leftView.findViewById(R.id.order_code);
		order_code_layout = (LinearLayout)leftView.findViewById(R.id.order_code_layout);
	}
	
	private void setPageChange(){

		// Serves the two fixed pages from pageViews, adding each page to the pager on demand and
		// removing it when the pager drops it.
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
				((ViewPager)container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Half the screen width, the indicator's slide distance; on a 1080 px screen, 540.
			int one = mScreenWidth/2;
			int two = mScreenWidth;
			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				switch (arg0) {
				case LEFT:
					// This only sets the type for later requests; no request starts here.
					currType = GetInfo;
					detail.setTextColor(getResources().getColor(R.color.green));
					quote.setTextColor(getResources().getColor(R.color.text_normal));
					if(currIndex==Right){
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					break;
				case Right:
					// Each visit to the quote page rebuilds the list's footer and adapter, then
					// reloads page one.
					currType = ListInfo;
					detail.setTextColor(getResources().getColor(R.color.text_normal));
					quote.setTextColor(getResources().getColor(R.color.green));
					if(currIndex ==LEFT){
						// Slides the indicator from x 0 to x one, under the right tab.
						animation = new TranslateAnimation(0, one,0, 0);
					}
					initListView();
					loadListData();
					break;

				default:
					break;
				}
				// Recorded before the animation, so the next selection knows which tab the
				// indicator sits under.
				currIndex = arg0;
				animation.setFillAfter(true);
				animation.setDuration(300);
				currentImg.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	private void initListView(){
		// The footer of an earlier selection of the quote page gives way to a new one.
		listView.removeFooterView(listView_footer);
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		
		// The space_size80 dimension, in pixels, is handed to the adapter.
		float pxdp = getResources().getDimension(R.dimen.space_size80);

		orderAdapter = new CUQuoteAdapter(this,pxdp ,new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String result) {
				// A non-empty result from the adapter is shown and the list is reloaded from page
				// one, returning true. An empty result returns false and leaves the list as it is.
				if(!StringUnit.isEmpty(result)){
					showText(result);
					loadListData();
					return true;
				}else{
					return false;
				}
			}
		}, new OnMyItemClickListeners() {
			
			@Override
			public void onMyItemClick(int index,Bundle value){
				String _orderId = value.getString("orderID");
				int type  = value.getInt("type");
				boolean hasOrder = false;
				// The quote is looked up by the orderID in the Bundle. If no stored quote matches,
				// an error is shown and nothing opens.
				for(CUQuoteInfo oInfo : CUOrderInfoList){
					if(oInfo.getOrder_id().equals(_orderId)){
						_CUOrderInfo = oInfo;
						_orderId = oInfo.getOrder_id();
						hasOrder = true;
						break;
					}
				}
				
				if(!hasOrder){
					showText("选择项出错了,请重新选择订单!!");
				}else{
					orderId = _orderId;
					// Only type 1 opens the quote view, with request code 10 for onActivityResult.
					if(type==1){
						Intent _intent2= new Intent(CUTaskDetailActivity.this,CUQuoteViewActivity.class);
						_intent2.putExtra("CUOrderInfo", _CUOrderInfo);
						startActivityForResult(_intent2, 10);
					}	
				}
			}
		} );
		
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Load-more fires when scrolling stops with the last row, footer included, in
				// view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					if(loadState == STATE_IDLE){
						loadState = STATE_LOAD;
						// With pageIndex 1 and totalPage 3, this asks for page 2. At 3 of 3, it
						// goes to the else branch instead.
						if(pageIndex < totalPage ){
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						}else{
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// "Load over" is shown only when there were several pages. A single
							// page hides the footer text.
							if(totalPage >1){
								listView_footer_more.setText(R.string.load_over);
							}else{
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}	
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);// listview头部显示时间
			}
		});
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts from page one as REFRESH, which replaces the list
				// when the reply arrives.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful quote (request 1) or a worker chosen on the quote screen (request 10)
		// reloads the details.
		if((requestCode ==1 || requestCode == 10) && resultCode == RESULT_OK){
			currType = GetInfo;
			loadData(0);
		}
	}
	
	/**
	 * Pages the task's image views. Each one is added at the front of the container when shown and
	 * removed when the pager drops it.
	 */
	public class viewPagerAdAdapter extends PagerAdapter {  
		  
		private List<ImageView> views = null;  
		public viewPagerAdAdapter(List<ImageView> views) {  
			this.views = views;  
		}  
		  
		  
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager) container).removeView(views.get(position));  
		}  
		  
		  
		@Override  
		public void finishUpdate(View arg0) {  
		}  
		  
		  
		@Override  
		public int getCount() {  
			return views.size();  
		}  
		  
		  
		@Override  
		public Object instantiateItem(View container, int position) {  
			((ViewPager) container).addView(views.get(position), 0);  
			return views.get(position);  
		}  
		  
		  
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			return arg0 == arg1;  
		}  
		  
		  
		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1) {  
		}  
		  
		  
		@Override  
		public Parcelable saveState() {  
			// No paging state is saved, so restoreState has nothing to read.
			return null;  
		}  
		  
		  
		@Override  
		public void startUpdate(View arg0) {  
		}  
	}
	
	/** 
	 * Highlights the indicator dot of the selected image page
	 */  
	private final  class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override  
		public void onPageScrollStateChanged(int arg0) {  
		}  
		  
		  
		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {  
		}  
		  
		  
		@Override  
		public void onPageSelected(int arg0) {  
			// For example, with 3 dots and page 1 selected, dot 1 is set current and dots 0 and 2
			// are set normal.
			for (int i = 0; i < points.length; i++) {  
				points[arg0].setBackgroundResource(R.drawable.point_current);  
				  
				if (arg0 != i) {  
					points[i].setBackgroundResource(R.drawable.point_normal);  
				}  
			}

		}  
	}
	
	private ViewPager viewPagerAd = null;  
	private ImageView imageView = null;  
	/**
	 * Built by loadViewData only when there are two or more images, and read by
	 * GuidePageChangeListener.
	 */
	private ImageView[] points = null;  
    /**
     * The current image pages, rebuilt on each loadViewData call.
     */
    private List<ImageView> views  ; 
}
