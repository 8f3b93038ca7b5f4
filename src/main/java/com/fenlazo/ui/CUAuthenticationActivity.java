/*
 * Runs a two-page verification screen: a personal form (name, ID number, ID photos) and a company
 * form (company name, legal person, licence number, licence photo). On start and on each page
 * selection it fetches that side's existing review record, then fills the form and a status line
 * from it. Photos go from the camera or gallery through RotaPictureActivity and are then uploaded,
 * and the returned URLs are added to the lists of the page that was shown. All network work
 * happens in run() on a worker thread, which branches on currType. Results return through handler
 * with the request type and page in msg.arg1 and msg.arg2.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.adapter.LoadGridViewAdapter;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资质认证
 */
public class CUAuthenticationActivity extends BaseActivity {

	/**
	 * The request-type constants all share the currType field, and both run() and handler branch
	 * on them, so their values must stay distinct from one another.
	 */
	private static final int getUserAuth = 5;//获取个人审核信息
	private static final int getCompanAuth = 6;//获取企业审核信息

	private static final int UPIMG = -1;//上传图片
	private static final int SaveMaster = 0;//保存个人
	private static final int SaveCommpany = 1;//保存企业
	
	/**
	 * LEFT and Right serve as page indexes in pageViews and viewPager, and also as the urlType
	 * values carried in msg.arg2.
	 */
	private static final int LEFT = 0;
	private static final int Right = 1;

	private LoadGridViewAdapter adapter;
	private LoadGridViewAdapter adaptercompany;
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	private GridView gridViewcompany;
	private GridView gridView;

	private TextView input_info;//证件说明
	private TextView input_company_info;//证件说明
	private EditText input_userCode;//证件号码
	private EditText input_userName;//真实姓名
	private LinearLayout img_layout;//照片布局
	private Button input_save_btn;
	private EditText input_company_Name;//企业名称
	private EditText input_company_userName;//企业法人
	private EditText input_company_userCode;//营业执照号码
	private LinearLayout company_img_layout;//照片布局
	private Button input_company_save_btn;


	private TextView personTxt;//个人认证
	private TextView companyTxt;//企业认证
	private ImageView currentImg;

	/**
	 * Default reply object; run() sends it unchanged only when currType matches none of its
	 * branches.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * Set by the click handlers and by onPageSelected before each request, because run() reads it
	 * to choose what to send.
	 */
	private int currType = getUserAuth;
	/**
	 * Chooses which page's URL lists receive an upload and which lists preview and delete use. It
	 * is set on page selection and by the save buttons, so it follows the page being shown.
	 */
	private int urlType = LEFT;//照片保存的客户端 0个人 1企业
	private ViewPager viewPager;//页卡内容
	private PagerAdapter viewPagerAdapter;
	private int currIndex = 0;//当前页卡编号

	/**
	 * The uid values read from the fetched records. A positive value makes the matching save send
	 * rid "1"; otherwise rid is sent as an empty string.
	 */
	private int authID = 0;
	private int authcID = 0;
	/**
	 * Form values copied by saveMaster and saveCommpany for run() to send; the two *Urls fields
	 * hold the full-size URLs joined with commas.
	 */
	private String userName;
	private String userCode;
	private String userUrls;
	private String companyTitle;
	private String companyName;
	private String companyCode;
	private String companyUrls;
	private List<View> pageViews;
	private BitmapManager bmpManager;

	/**
	 * pictureFile receives the camera output, and newFile is the rotated copy that the UPIMG
	 * request uploads.
	 */
	private File pictureFile;//拍摄的原图
	private File newFile;//拍摄的新图
	private String fileName;
	private String imgPath;

	/**
	 * Replaced in setView by the size of the setphoto drawable; height is then used as the grid
	 * cell size.
	 */
	private int height = 100;
	private int width = 100;
	/**
	 * Only the value 1 lets a tap on a grid thumbnail open the preview/delete dialog.
	 */
	private int canUP = 1;//0 不能修改图片  1可以修改

	private View leftView;
	private View rightView;

	/**
	 * urlList and curlList hold full-size URLs; smallurlList and csmallurlList hold the thumbnail
	 * URLs at the same indexes, so removing by grid position keeps each pair aligned. The *1 lists
	 * are cleared and refilled with just the newest thumbnail before being passed to an adapter.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private ArrayList<String> curlList = new ArrayList<String>();
	private ArrayList<String> csmallurlList = new ArrayList<String>();
	private ArrayList<String> csmallurlList1 = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutaskdetail_layout);

		// Order matters: initviewPager looks up fields inside the pages that initView inflates,
		// setGridView needs those grids, and loadView needs the save buttons and photo layouts.
		setView();
		initView();
		initviewPager();
		setGridView();
		loadView();
	}

	private void setView(){

		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("认证");

		backBtn.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.detali_viewpager);
		personTxt = (TextView) findViewById(R.id.title_two_left);
		companyTxt = (TextView) findViewById(R.id.title_two_right);
		currentImg = (ImageView) findViewById(R.id.title_two_img);
		// Indicator bar half the screen wide and 8 px tall; onPageSelected slides it between the
		// two halves.
		currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth/2, 8));
		personTxt.setText("个人");
		companyTxt.setText("企业");
		personTxt.setOnClickListener(this);
		companyTxt.setOnClickListener(this);

		// Decoded only to measure the placeholder; e.g. a 100×100 drawable gives 100 px grid
		// columns.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.loading), mScreenWidth, mScreenHeight);

		//获取认证信息
		currType = getUserAuth;
		// currType is getUserAuth here, so the personal record is fetched first; the company
		// record is fetched when page 1 is selected.
		loadData(0);
	}

	private void initView(){
		leftView = this.getLayoutInflater().inflate(R.layout.cu_authentication_master_layout, null);
		rightView = this.getLayoutInflater().inflate(R.layout.cu_authentication_company_layout, null);

		pageViews = new ArrayList<View>();

		// Added at index LEFT and then Right so that adapter positions match the constants.
		pageViews.add(LEFT, leftView);
		pageViews.add(Right, rightView);

		setPageChange();
	}

	private void initviewPager(){
		input_info = (TextView) leftView.findViewById(R.id.input_info);
		input_userName = (EditText) leftView.findViewById(R.id.input_userName);
		input_userCode = (EditText) leftView.findViewById(R.id.input_userCode);
		img_layout = (LinearLayout) leftView.findViewById(R.id.img_layout);
		input_save_btn = (Button) leftView.findViewById(R.id.input_save_btn);
		gridView = (GridView) leftView.findViewById(R.id.up_img_gridview);
		input_company_Name = (EditText) rightView.findViewById(R.id.input_company_Name);
		input_company_userName = (EditText) rightView.findViewById(R.id.input_company_userName);
		input_company_userCode = (EditText) rightView.findViewById(R.id.input_company_userCode);
		company_img_layout = (LinearLayout) rightView.findViewById(R.id.company_img_layout);
		input_company_save_btn = (Button) rightView.findViewById(R.id.input_company_save_btn);
		gridViewcompany = (GridView) rightView.findViewById(R.id.company_up_img_gridview);
		input_company_info = (TextView) rightView.findViewById(R.id.input_company_info);
	}

	private void loadView(){
		// Users whose userInfo is already marked as verified lose the submit button and photo area
		// on that side.
		if(userInfo.isReal()){
			input_save_btn.setVisibility(View.GONE);
			img_layout.setVisibility(View.GONE);
		}

		if(userInfo.isCompany()){
			input_company_save_btn.setVisibility(View.GONE);
			company_img_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// Each upload or save branch sets currType first (saves also set urlType). If
		// MyApplication.LOGINTYPE is false, CommonUnit.loginAccount runs instead and nothing is
		// sent.
		switch(v.getId()){
		case R.id.top_layout_sure:
			showText("建设中!请稍后...");
			break;

		// Both upload areas behave the same; the target page comes from urlType, which follows the
		// page shown.
		case R.id.up_file_layout:
			currType = UPIMG;
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.company_up_file_layout:
			currType = UPIMG;
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;

		case R.id.input_save_btn:
			currType = SaveMaster;
			urlType = LEFT;
			if(MyApplication.LOGINTYPE){
				saveMaster();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_company_save_btn:
			currType = SaveCommpany;
			urlType = Right;
			if(MyApplication.LOGINTYPE){
				saveCommpany();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;

		case R.id.title_two_left:
			viewPager.setCurrentItem(0);
			break;
		case R.id.title_two_right:
			viewPager.setCurrentItem(1);
			break;
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	//解释获取到的认证信息
	private void handlerOldInfo(int type,String jsonStr){
		// Fills one page from the record's JSON: type 1 is personal, anything else is company. A
		// null or empty string leaves the page unchanged. Missing keys keep the defaults (state 0,
		// empty strings), so a record without "state" shows as under review and hides the submit
		// controls.
		if(!StringUnit.isNullOrEmpty(jsonStr)){
			try {
				int state = 0;
				String remarks = "";
				String real_name = "";
				String real_car = "";
				String company_name = "";
				String corporation = "";
				String license_num = "";
				// JSON and other exceptions are caught and printed; fields already set before the
				// failure stay set.
				JSONObject jsonobj = new JSONObject(jsonStr);
				if(jsonobj.has("state"))//状态
					state = jsonobj.getInt("state");
				if(jsonobj.has("remarks"))//原因
					remarks = jsonobj.getString("remarks");

				if(type==1){
					if(jsonobj.has("uid"))//主键id
						authID = jsonobj.getInt("uid");
					if(jsonobj.has("real_name"))//真实姓名
						real_name = jsonobj.getString("real_name");
					if(jsonobj.has("real_car"))//身份证号
						real_car = jsonobj.getString("real_car");

					input_userName.setText(real_name);
					input_userCode.setText(real_car);
					// State 0 (pending) and 1 (approved) hide submit and photos. State 2
					// (rejected) keeps them so the user can resubmit, and shows the remarks in
					// red, or a generic note if remarks is empty. Any other state resets the
					// colour but keeps the old text.
					if((state==0||state==1)){
						input_save_btn.setVisibility(View.GONE);
						img_layout.setVisibility(View.GONE);
					}
					
					input_info.setTextColor(getResources().getColor(R.color.text_title));
					switch (state) {
					case 0:
						input_info.setText("您的申请正在审核中.请耐心等待");
						break;
					case 1:
						input_info.setText("您已成功通过实名认证!");
						break;
					case 2:
						input_info.setTextColor(getResources().getColor(R.color.red));
						if(remarks.length()>0){
							input_info.setText("您的申请审核未通过.原因:"+remarks);
						}else{
							input_info.setText("您提交的申请没有通过审核,请检查");
						}
						break;
					default:
						break;
					}
				}else{
					if(jsonobj.has("uid"))//主键id
						authcID = jsonobj.getInt("uid");
					if(jsonobj.has("company_name"))//企业名称
						company_name = jsonobj.getString("company_name");
					if(jsonobj.has("corporation"))//企业法人
						corporation = jsonobj.getString("corporation");
					if(jsonobj.has("license_num"))//营业执照
						license_num = jsonobj.getString("license_num");
					
					input_company_Name.setText(company_name);
					input_company_userName.setText(corporation);
					input_company_userCode.setText(license_num);
					
					// Same state handling as the personal page, applied to the company controls.
					if((state==0||state==1)){
						input_company_save_btn.setVisibility(View.GONE);
						company_img_layout.setVisibility(View.GONE);
					}
					
					input_company_info.setTextColor(getResources().getColor(R.color.text_title));
					switch (state) {
					case 0:
						input_company_info.setText("您的申请正在审核中.请耐心等待");
						break;
					case 1:
						input_company_info.setText("您已成功通过实名认证!");
						break;
					case 2:
						input_company_info.setTextColor(getResources().getColor(R.color.red));
						if(remarks.length()>0){
							input_company_info.setText("您的申请审核未通过.原因:"+remarks);
						}else{
							input_company_info.setText("您提交的申请没有通过审核,请检查");
						}
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a worker thread and branches on currType as it is when the request starts. The reply
	 * goes to handler with that type and the page that was shown (msg.arg1, msg.arg2), so a tab
	 * switch while the request runs does not change what the reply means.
	 */
	@Override
	public void run() {
		int currType = this.currType, urlType = this.urlType;
		DataInfo data = this.data;
		String[] values = null;
		switch(currType){
		case UPIMG://上传照片
			// values is a flat key/value array: even indexes hold parameter names and odd indexes
			// hold their values.
			values = new String[6];
			values[0] = "id";
			values[1] = "0";
			values[2] = "mulu";
			values[3] = "card";
			values[4] = "type";
			values[5] = "0";

			// Shared retry pattern: a state-0 reply whose message contains "未登陆" (not logged in)
			// triggers RequestUrl.login with the stored account, then one repeat of the request if
			// login returns state 1. If login fails, the login reply is what reaches handler.
			data = RequestUrl.upImages(this, newFile, values);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.upImages(this, newFile, values);
					}
				}
			}
			break;
		case SaveMaster://个人实名认证
			values = new String[8];
			values[0] = "real_name";
			values[1] = userName;
			values[2] = "real_car";
			// The ID number is sent with a trailing space appended; the licence number below is
			// sent the same way.
			values[3] = userCode+" ";
			values[4] = "z_pictrue";
			values[5] = userUrls;
			values[6] = "rid";
			// "1" only when a personal record was loaded with a positive uid.
			values[7] = authID>0?"1":"";
			data = RequestUrl.common(this, "real_authen", values);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(this, "real_authen", values);
					}
				}
			}
			break;
		case SaveCommpany://保存企业
			values = new String[10];
			values[0] = "company_name";
			values[1] = companyTitle;
			values[2] = "corporation";
			values[3] = companyName;
			values[4] = "license_num";
			values[5] = companyCode+" ";
			values[6] = "license";
			values[7] = companyUrls;
			values[8] = "rid";
			values[9] = authcID>0?"1":"";
			data = RequestUrl.common(this, "corporation", values);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(this, "corporation", values);
					}
				}
			}
			break;
		case getUserAuth://请求用户审核信息
			data = RequestUrl.common(this, "real_info", null);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(this, "real_info", null);
					}
				}
			}
			break;
		case getCompanAuth://请求企业审核信息
			data = RequestUrl.common(this, "company_info", null);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(this, "company_info", null);
					}
				}
			}
			break;
		}
		// msg.what carries the reply state, and handler treats 0 as failure.
		handler.obtainMessage(data.getState(), currType, urlType, data).sendToTarget();
	}

	private void refresh(){
		// Starts run() on a new thread only when a network connection exists; otherwise it only
		// shows the open_net message.
		if(NetWork.haveNetworkConnection( getApplicationContext())){
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/**
	 * A failed fetch of either record is silent and leaves the form blank, while other failures
	 * show the server message. On success the work is dispatched by the request type carried in
	 * arg1.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			int currType = msg.arg1, urlType = msg.arg2;
			DataInfo data = (DataInfo) msg.obj;
			if(loading!=null){
				loading.dismiss();//销毁进度条
			}
			if(msg.what==0){
				if(currType!=getUserAuth&&currType!=getCompanAuth){
					showText(data.getMessage(),false);
				}
			}else{
				if(currType==UPIMG){
					// The target list follows urlType, the page that was shown when the upload
					// started.
					if(urlType==LEFT){
						// The full URL and its thumbnail are added at the same index. After two
						// personal uploads, urlList has 2 entries, which meets saveMaster's
						// minimum.
						urlList.add(data.getData());//加入缓存列表
						smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));//加入缓存列表
						smallurlList1.clear();
						smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));//加入缓存列表
						adapter.addNeedsInfoList(smallurlList1,0);
					}else{
						curlList.add(data.getData());//加入缓存列表
						csmallurlList.add(StringUnit.getSmallImgUrl(data.getData()));//加入缓存列表
						csmallurlList1.clear();
						csmallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));//加入缓存列表
						adaptercompany.addNeedsInfoList(csmallurlList1,0);
					}
				}else if(currType==SaveMaster){
					// A successful submit closes the screen after the notice.
					showText("提交成功!请耐心等待管理员审核");
					finish();
				}else if(currType==SaveCommpany){
					showText("提交成功!请耐心等待管理员审核");
					finish();
				}else if(currType==getUserAuth){
					handlerOldInfo(1,data.getData());
				}else if(currType==getCompanAuth){
					handlerOldInfo(2,data.getData());
				}
			}
		}
	};

	//设置viewpage切换事件
	private void setPageChange(){
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, because instantiateItem returns the page View itself.
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			/*
			 * 删除页卡
			 */
			@Override  
			public void destroyItem(View view, int position, Object object) {
				((ViewPager) view).removeView(pageViews.get(position));   
			}

			/*
			 * 这个方法用来实例化页卡
			 */
			@Override   
			public Object instantiateItem(View view, int position) {
				((ViewPager) view).addView(pageViews.get(position));   
				return pageViews.get(position);   
			}
		};

		viewPager.setAdapter(viewPagerAdapter);
		//OnPageChangeListener监听事件函数
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Indicator travel distance: on a 1080 px wide screen, one is 540.
			int one = mScreenWidth/2;//页卡1 -> 页卡2 偏移量  
			int two = mScreenWidth;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			/**
			 * 页面切换后调用 
			 * 参数 position  是新的页面位置
			 */
			@Override
			public void onPageSelected(int position) {
				//动画结束停留在结束位置
				Animation animation = null;
				// Selecting a page switches currType and urlType to that side and fetches its
				// record again on every selection. It also recolours the tabs and slides the
				// indicator from the side recorded in currIndex.
				switch (position) {
				case 0:
					currType = getUserAuth;
					urlType = LEFT;
					personTxt.setTextColor(getResources().getColor(R.color.green));
					companyTxt.setTextColor(getResources().getColor(R.color.text_normal));
					if(currIndex == 1){
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					break;
				case 1:
					currType = getCompanAuth;
					urlType = Right;
					personTxt.setTextColor(getResources().getColor(R.color.text_normal));
					companyTxt.setTextColor(getResources().getColor(R.color.green));
					if(currIndex == 0){
						animation = new TranslateAnimation(0, one, 0, 0);
					}
					break;
				}
				// Updated before the next selection so that the next animation knows where it
				// starts.
				currIndex = position;
				loadData(0);
				// fillAfter keeps the bar at its end position once the 300 ms slide is over.
				animation.setFillAfter(true);
				animation.setDuration(300);
				currentImg.startAnimation(animation);
			}

			/**
			 * 页面状态改变后调用
			 * 参数 state的状态有三个 1-正在滑动  2-滑动停止  0-什么都没做
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 设置图片列表
	 */
	public void setGridView() {

		// A fixed 999 px width and height×10 columns give far more columns than items, so the
		// square thumbnails, each height wide, lie in a single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999,height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height*10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(this,mScreenWidth,mScreenHeight,height);
		gridView.setAdapter(adapter);
		// Each adapter starts from its page's thumbnail list, which is still empty at this point.
		adapter.addNeedsInfoList(smallurlList,0);
		gridView.setOnItemClickListener(new GridViewClickListener());

		LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(999,height);
		gridViewcompany.setLayoutParams(cparams);
		gridViewcompany.setStretchMode(GridView.NO_STRETCH);
		gridViewcompany.setColumnWidth(height);
		gridViewcompany.setNumColumns(height*10);
		gridViewcompany.setHorizontalSpacing(5);
		gridViewcompany.setVerticalSpacing(1);

		adaptercompany = new LoadGridViewAdapter(this,mScreenWidth,mScreenHeight,height);
		gridViewcompany.setAdapter(adaptercompany);
		adaptercompany.addNeedsInfoList(csmallurlList,0);
		gridViewcompany.setOnItemClickListener(new GridViewClickListener());
	}

	/**
	 * Both grids share this listener; it picks lists by urlType rather than by the grid that was
	 * tapped.
	 */
	private class GridViewClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			if(canUP==1){
				MyDialogSelect md = new MyDialogSelect(
						CUAuthenticationActivity.this, 
						getString(R.string.edit_pics), 
						getResources().getStringArray(R.array.edit_picture), 
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int which) {
								// Choice 0 opens PhotosActivity with that page's full URL list and
								// the tapped index. Any other choice removes the item at position
								// from both parallel lists and hands the shortened thumbnail list
								// to the adapter.
								if(which==0){//预览图片
									Intent intent = new Intent();
									if(urlType==LEFT)
										intent.putStringArrayListExtra("urlList", urlList);
									else
										intent.putStringArrayListExtra("urlList", curlList);
									intent.putExtra("index", position);
									intent.setClass(CUAuthenticationActivity.this, PhotosActivity.class);
									startActivity(intent);
								}else{//删除图片
									if(urlType==LEFT){
										urlList.remove(position);
										smallurlList.remove(position);
										adapter.addNeedsInfoList(smallurlList,1);
									}else{
										curlList.remove(position);
										csmallurlList.remove(position);
										adaptercompany.addNeedsInfoList(csmallurlList,1);
									}
								}
							}
						});
				md.show();
			}
		}
	}

	/**
	 * 上传图片选择框
	 */
	private void upPicture() {
		// Choice 0 starts the camera writing to a new temp file (request 1), with an sdcard error
		// if no file path is available. Choice 1 opens a content picker for images (request 2).
		String[] items = getResources().getStringArray(R.array.gravater);
		MyDialogSelect md = new MyDialogSelect(this, getString(R.string.up_images), items, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int which) {
				switch(which){
				case 0:

					fileName = StringUnit.getTempFileName();
					pictureFile = FileUnit.getImgFilePath(CUAuthenticationActivity.this, fileName);
					if(pictureFile==null){
						showText(R.string.sdcard_error,false);
						return;
					}
					Intent getPictureFromCaremer = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					getPictureFromCaremer.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
					startActivityForResult(getPictureFromCaremer,1);
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
					break;
				}
			}
		});
		md.show();
	}

	//保存信息
	private void saveMaster(){
		// URLs are joined with commas and the trailing comma is removed; e.g. [a, b] becomes
		// "a,b". Checks run in order: name, ID, at least two photos, ID format. Only when all pass
		// is loadData called, with currType already SaveMaster.
		userName = input_userName.getText().toString();
		userCode = input_userCode.getText().toString();
		if(urlList!=null&&urlList.size()!=0){
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < urlList.size(); i++) {
				buffer.append(urlList.get(i)).append(",");
			}
			userUrls = buffer.toString();
			userUrls = userUrls.substring(0,userUrls.length()-1);
		}

		if(StringUnit.isEmpty(userName)){
			showText("真实姓名没有填写!",false);
		}else if(StringUnit.isEmpty(userCode)){
			showText("身份证号没有填写!",false);
		}else if(StringUnit.isEmpty(userUrls)||urlList.size()<2){
			showText("必须上传身份证的正面与背面两张照片!",false);
		}else if(!StringUnit.isIdCard(userCode)){
			showText("身份证号填写不正确!",false);
		}else{
			loadData(R.string.progress_submiting);
		}
	}

	//保存信息
	private void saveCommpany(){
		// Company submission needs at least one photo, and the licence number gets no format check
		// beyond being non-empty.
		companyTitle = input_company_Name.getText().toString();
		companyName = input_company_userName.getText().toString();
		companyCode = input_company_userCode.getText().toString();
		if(curlList!=null&&curlList.size()!=0){
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < curlList.size(); i++) {
				buffer.append(curlList.get(i)).append(",");
			}
			companyUrls = buffer.toString();
			companyUrls = companyUrls.substring(0,companyUrls.length()-1);
		}

		if(StringUnit.isEmpty(companyTitle)){
			showText("企业名称没有填写!",false);
		}else if(StringUnit.isEmpty(companyName)){
			showText("企业法人没有填写!",false);
		}else if(StringUnit.isEmpty(companyCode)){
			showText("营业执照号码没有填写!",false);
		}else if(StringUnit.isEmpty(companyUrls)||curlList.size()==0){
			showText("必须上传营业执照的照片!",false);
		}else{
			loadData(R.string.progress_submiting);
		}
	}


	/**
	 * 处理拍照、选图与旋转图片的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 (camera) and request 3 act only on RESULT_OK. Request 2 (gallery) goes ahead
		// whenever data is non-null: it resolves the file path from a non-standard URI first, then
		// from the media store.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if(pictureFile==null){
					String msg = "拍摄的图像未能获取!原因:您的手机不支持";
					showText(msg,false);
					if(MyApplication.outLog) System.out.println("UserinfoActivity :: "+" "+msg);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					return;
				}
				// The rotated copy goes to a new_-prefixed file; RotaPictureActivity gets both
				// paths and type 2, and reports back as request 3.
				newFile = FileUnit.getImgFilePath(CUAuthenticationActivity.this,"new_"+fileName);
				intent.setClass(CUAuthenticationActivity.this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent,3);
			}
			break;
		case 2:
			if(data!=null){
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if(StringUnit.isEmpty(filepath)){
					imgPath = FileUnit.getAbsoluteImagePath(CUAuthenticationActivity.this,uri);
				}else{
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(CUAuthenticationActivity.this,"new_"+fileName);
				if(newFile==null){
					showText(R.string.sdcard_error,false);
					return;
				}
				intent.setClass(CUAuthenticationActivity.this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent,3);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				// currType is still UPIMG from the upload click, so this request uploads newFile.
				loadData(R.string.progress_uppicture);
			}
			break;
		}
	}

}
