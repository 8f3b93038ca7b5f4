/*
 * Runs the form for publishing a demand: the user picks a category, a demand type and an address,
 * adds pictures and fills in contact text, then publishes. Picture input goes from camera or
 * picker (request 1 or 2) to RotaPictureActivity (request 3), which writes into newFile; that file
 * is then uploaded. Clicks set currType, run makes the upload or publish request that currType
 * picks, and handler reads the same currType and the shared data field to act on the result.
 * urlList and smallurlList hold full and small URLs of the uploaded pictures at the same indexes.
 * save checks the fields before any publish request is made.
 */
package com.fenlazo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.adapter.LoadGridViewAdapter;
import com.fenlazo.bean.CategoryInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.map.MapActivity;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CUInput extends BaseFragment {
	
	/**
	 * Values of currType: UPIMG selects the picture upload in run and handler, SaveTask selects
	 * publishing.
	 */
	private static final int UPIMG 	 = 0;
	private static final int SaveTask = 1;
	
	/**
	 * Category names in database order; these are the entries of the category dialog and are
	 * looked up again in dictClass to find the id.
	 */
	private ArrayList<String> cates = new ArrayList<String>();
	private String bCateText = "";
	private Map<Integer, String> dictClass = new LinkedHashMap<Integer, String>();
	
	private int currType = SaveTask;
	/**
	 * Taken from the "mode" intent extra, default 1; 1 lets a grid tap edit or delete a picture,
	 * any other value only opens the picture viewer.
	 */
	private int canUP = 1;
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	
	private ArrayList<String> urlList 		= new ArrayList<String>();
	private ArrayList<String> smallurlList 	= new ArrayList<String>();
	/**
	 * Holds only the newest thumbnail, so an upload passes the adapter one item with flag 0 rather
	 * than the whole list.
	 */
	private ArrayList<String> smallurlList1	= new ArrayList<String>();
	
	private int classID 	= 0;
	private int taskClass 	= 0;
	private int province	= 0;
	private int city		= 0;
	private int area		= 0;
	
	/**
	 * Defaults until setView replaces them with the size of the setphoto drawable; height sets the
	 * grid row and column size.
	 */
	private int height 		= 100;
	private int width 		= 100;
	
	private LoadGridViewAdapter adapter;
	private GridView gridView;
	private DataInfo data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from any old parent, since a view
		// can have only one parent when the fragment adds it again.
		if(view == null){
			view = inflater.inflate(R.layout.cuinput_layout, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		setGridView();
		loadViewData();
	}
	
	private void setView(){
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setText("发布");
		sureBtn.setBackgroundResource(0);
		sureBtn.setOnClickListener(this);
		backBtn.setVisibility(View.GONE);
		titleTxt.setText("发布需求");
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		// Read here so that GridViewClickListener knows which tap behaviour to use.
		canUP = activity.getIntent().getIntExtra("mode", 1);
		
		input_class = (TextView) findViewById(R.id.input_class);
		input_address= (TextView) findViewById(R.id.input_address);
		input_task = (TextView) findViewById(R.id.input_task);
		input_userName = (EditText) findViewById(R.id.input_userName);
		input_tel = (EditText) findViewById(R.id.input_tel);
		input_memo  = (EditText) findViewById(R.id.input_memo);
		input_title = (EditText) findViewById(R.id.input_title);
		up_fileBtn = (ImageView)findViewById(R.id.up_file_layout);
		up_fileBtn.setOnClickListener(this);
		
		btnSave=(Button) findViewById(R.id.input_save_btn);
		btnSave.setOnClickListener(this);
		
		layout_class = (LinearLayout)findViewById(R.id.input_class_layout);
		layout_class.setOnClickListener(this);
		layout_address = (LinearLayout)findViewById(R.id.input_address_layout);
		layout_address.setOnClickListener(this);
		layout_task = (LinearLayout)findViewById(R.id.input_task_layout);
		layout_task.setOnClickListener(this);
	}
	
	/**填充数据*/
	private void loadViewData(){
		// Puts the form back to empty, then fills name, phone, address, coordinates and region
		// from the stored user and application values. It also runs after each successful publish,
		// so a second demand starts from a clean form.
		classID = 0;
		taskClass = 0; 
		logo="";
		sb_name="";
		content="";
		urls="";
		title="";
		taskStr = "";
		address = "";
		phone = "";
		username="";
		input_userName.setText(userInfo.getName());
		input_tel.setText(userInfo.getTelPhone());
		
		lat = userInfo.getLat();
		lng = userInfo.getLng();
		input_address.setText(userInfo.getAddress());
		province = MyApplication.provinceID;
		city = MyApplication.cityID;
		area = MyApplication.districtID;
		
		input_class.setText("");
		input_memo.setText("");
		input_task.setText("");
		input_title.setText("");
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		// A new adapter over the just cleared lists drops the thumbnails of the last demand.
		adapter = new LoadGridViewAdapter(activity, mScreenWidth, mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
		
		// Categories are loaded from the database only once; a later reset keeps cates and
		// dictClass as they are.
		if(cates.size() <= 0){
			ArrayList<CategoryInfo> cateList = DBOperation.getClass(activity);
			for(int i = 0;i<cateList.size();i++){
				dictClass.put(cateList.get(i).getId(), cateList.get(i).getName());
				cates.add(cateList.get(i).getName());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_file_layout:
			currType = UPIMG;
			// Without a login the click only starts the login flow; no dialog opens and nothing is
			// saved.
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else {
				CommonUnit.loginAccount(activity);
			}
			
			break;
		case R.id.input_save_btn:
		case R.id.top_layout_sure:
			currType = SaveTask;
			if(MyApplication.LOGINTYPE){
				save();
			}else {
				CommonUnit.loginAccount(activity);
			}
			break;
		case R.id.input_class_layout:
			bcateDialog();
			break;
		case R.id.input_task_layout:
			final String taskTypes[]=getResources().getStringArray(R.array.task_type);
			new MyDialogSelect(activity, "需求类别", taskTypes, new OnMyItemClickListener() {
				
				@Override
				public void onMyItemClick(int id) {
					// taskClass keeps the picked index and taskStr keeps the array text; taskStr
					// is what run sends as "classify".
					taskClass = id;
					taskStr = taskTypes[id];
					input_task.setText(taskStr);
				}
			}).show();
			
			break;
		case R.id.input_address_layout:
			Intent intent = new Intent(activity, MapActivity.class);
			intent.putExtra("title", getString(R.string.service_address));
			// With no longitude yet the map is told "this" and opens on its own position,
			// otherwise "user" and opens on the stored one; the result comes back as request 10.
			if(StringUnit.isNullOrEmpty(lng)){
				intent.putExtra("type", "this");
			}else {
				intent.putExtra("type", "user");
			}
			
			startActivityForResult(intent, 10);
			break;
		default:
			break;
		}
		
	}
	
	/**类型选择**/
	private TextView input_class;
	private LinearLayout layout_class;
	
	/**类型提示**/
	private TextView input_task;
	private LinearLayout layout_task;
	
	/**地址选择**/
	private TextView input_address;
	private LinearLayout layout_address;
	
	private EditText 	input_userName;
	private EditText 	input_tel;
	private EditText 	input_memo;
	private EditText 	input_title;
	private ImageView 	up_fileBtn;
	private Button		btnSave;
	
	
	private void bcateDialog(){
		final String cateNames[]=new String[cates.size()];
		cates.toArray(cateNames);
		MyDialogSelect dialog = new MyDialogSelect(activity,getString(R.string.service_cate), cateNames, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int id) {
				bCateText = cateNames[id];
				// Finds the id by matching the picked name against dictClass. If two categories
				// share a name, the first one in insertion order wins, because the LinkedHashMap
				// keeps database order and the loop breaks on the first match.
				for (Map.Entry<Integer, String> entry : dictClass.entrySet()) {  
					  int key = entry.getKey();
					  String value = entry.getValue();
					  	if(value.equals(bCateText)){
					  		classID = key;
					  		sb_name = value;
					  		break;
					  	}
				}
				input_class.setText(bCateText);
			}
		});
		dialog.show();
		// With more than 9 categories the dialog height is set to the screen height minus pxtodp.
		if(cates.size()>9){
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.height=mScreenHeight - pxtodp;
			dialog.getWindow().setAttributes(params);
		}
		
	}

	@Override
	public void run() {
		// currType picks the request: UPIMG uploads newFile, anything else publishes the form. It
		// must not change until the handler has run, because handleMessage reads it again to choose
		// its branch.
		if(currType == UPIMG){
			// Arguments are key, value pairs in turn, here id, mulu and type.
			String params[] = {"id","0","mulu","need","type", "0"}; 
			data = RequestUrl.upImages(activity, newFile, params);
			// If the reply carries the not-logged-in text, the stored account logs in again and
			// the upload is tried once more, only when login returns state 1. If login fails, data
			// is the login reply, so handler shows the login message.
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")){
				data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if(data.getState() == 1){
					data = RequestUrl.upImages(activity, newFile,params);  
				}
			}
			handler.sendEmptyMessage(data.getState());
		}else {
			// Every value comes from fields that save filled just before; numbers are turned into
			// strings, e.g. classID 7 becomes "7".
			String params[] = {"classify",taskStr, 
							   "device", classID+"",
							   "sb_name", sb_name, 
							   "title", title,
							   "content", content,
							   "address", address, 
							   "lng", lng,
							   "lat", lat,
							   "username", username,
							   "phone", phone,
							   "logo",logo,
							   "images", urls,   
							   "province",province+"",
							   "city",city+"",	
							   "area",area+""
			};
			data = RequestUrl.common(activity, "release_demand", params);
			// Same single re-login and retry as the upload branch.
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")){
				data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if(data.getState() == 1){
					data = RequestUrl.common(activity, "release_demand", params);    
				}
			}
			handler.sendEmptyMessage(data.getState());
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loading != null){
				loading.dismiss();
			}
			// msg.what is the state from run: 0 shows the server message as a failure, any other
			// value counts as success.
			if(msg.what == 0){
				showText(data.getMessage(), false);
			}else {
				if(currType == UPIMG){
					// The full URL and its small form are appended at the same index, which the
					// delete in GridViewClickListener relies on.
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				}else {
					showText(data.getMessage());
					// An account without a name takes the name typed into the form. The login call
					// here has its result ignored; it runs off the UI thread, as network calls must.
					if(StringUnit.isNullOrEmpty(userInfo.getName())){
						userInfo.setName(username);
						new Thread(new Runnable() {
							public void run() {
								RequestUrl.login(activity ,userInfo.getUserAccount(), userInfo.getPassword(), 1);
							}
						}).start();
					}
					loadViewData();
					// Tells the hosting activity to move to the tab named "订单"; the bundle is
					// empty.
					ftaListener.onFragmentToActivity("订单", null);
				}
			}
		}
	};
	
	/**服务分类**/
	private String sb_name;
	
	private String taskStr;
	/**用户名称*/
	private String username;
	/**联系电话**/
	private String phone;
	/**上传照片**/
	private String logo;
	/**介绍*/
	private String content;
	/**图片*/
	private String urls;
	/**地区*/
	private String address;
	/**标题*/
	private String title;
	/**经度**/
	private String lng;
	/**纬度**/
	private String lat;
	//-------图片上传--------
	private File pictureFile;
	private String fileName;
	private String imgPath;
	private File newFile ;
	private void save(){
		// Fields are read from the inputs before checking, so run sends what is on screen at the
		// moment of the click.
		phone = input_tel.getText().toString();
		username = input_userName.getText().toString();
		address = input_address.getText().toString();
		title = input_title.getText().toString();
		content = input_memo.getText().toString();
		
		// Uploaded URLs are joined with commas and the trailing comma is dropped, e.g. ["a","b"]
		// -> "a,b,". -> "a,b". logo takes the first URL. Both are made again from the pictures
		// now in the grid, so a removed picture is not sent.
		urls = "";
		logo = "";
		if(urlList != null && urlList.size() != 0){
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<urlList.size(); i++){
				buffer.append(urlList.get(i)).append(",");
				if(StringUnit.isEmpty(logo)){
					logo=urlList.get(i);
				}
			}
			urls=buffer.toString();
			urls = urls.substring(0, urls.length() -1);
		}
		// Checks run in order and the first failure shows its message and stops, so at most one
		// message appears per click. Category and demand type come first, then pictures, then the
		// text fields, then the phone format.
		if(classID <=0){
			showText("分类没有选择!", false);
		}else if(StringUnit.isEmpty(taskStr)){
			showText("需求没有填写!", false);
		}else if(StringUnit.isEmpty(taskStr)){
			showText("需求没有填写!", false);
		}else if(StringUnit.isEmpty(urls)){
			showText("必须上传一张图片!", false);
		}else if(StringUnit.isEmpty(logo)){
			showText("必须上传一张图片!", false);
		}else {
			username = input_userName.getText().toString();
			address = input_address.getText().toString();
			title = input_title.getText().toString();
			content = input_memo.getText().toString();
			if(StringUnit.isEmpty(username)){
				showText("请填写您的姓名!", false);
			}else if(StringUnit.isEmpty(address)){
				showText("请选择您所在的位置!", false);
			}else if(StringUnit.isEmpty(title)){
				showText("请填写需求的简要标题!", false);
			}else if(StringUnit.isEmpty(content)){
				showText("请填写需求的详情!", false);
			}else if(StringUnit.isEmpty(phone)){						//验证手机号是否为空
				showText(R.string.phone_number_null, false);
			}else if(!StringUnit.isMobileNO(phone)){
				showText(R.string.phone_error, false);
			}else {						//验证成功
				// Line breaks in the details text are sent as spaces, e.g. "a\nb" becomes "a b".
				content = content.replace("\n", " ");
				// Only this branch starts the publish; every failed check leaves the form as it
				// was.
				loadData(R.string.progress_submiting);
			}
		}
	}
	
	private void upPicture(){
		final String arrays[]=getResources().getStringArray(R.array.gravater);
		MyDialogSelect dialog=new MyDialogSelect(activity, getString(R.string.up_images), arrays, new OnMyItemClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onMyItemClick(int id) {
				// Choice 0 takes a photo with the camera into a file under a new temp name, and
				// the result comes back as request 1. Choice 1 opens a picker for JPEG images and
				// comes back as request 2.
				switch (id) {
				case 0:
					fileName = StringUnit.getTempFileName();
					pictureFile = FileUnit.getImgFilePath(activity, fileName);
					// A null file means no place to write the picture, so the camera is not
					// started.
					if(pictureFile == null){
						showText(R.string.sdcard_error, false);
					}else {
						Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(pictureFile));
						startActivityForResult(intent, 1);
					}
					break;
				case 1:
					Intent intent=new Intent();
					intent.addCategory (Intent.CATEGORY_OPENABLE);     
					// OPEN_DOCUMENT is used when isMaxKitKat is set, GET_CONTENT otherwise.
					if(MyApplication.isMaxKitKat){
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}else {
						intent.setAction(Intent.ACTION_GET_CONTENT);
					}
					intent.setType("image/jpeg");
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
	 
	public void setGridView(){
		// The grid is given a fixed height of one picture and a column width of that same size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setColumnWidth(height);								// 设置列表项宽
        gridView.setNumColumns(height*10);							// 设置列数量
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(1);
        adapter = new LoadGridViewAdapter(activity, mScreenWidth, mScreenHeight, height);
        gridView.setAdapter(adapter);
        adapter.addNeedsInfoList(smallurlList, 0);
        gridView.setOnItemClickListener(new GridViewClickListener());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One intent is shared by the camera and picker branches; both send RotaPictureActivity
		// the source path, a "new_" target path and type 2, and it comes back as request 3.
		Intent intent=new Intent();
		switch (requestCode) {
		case 1:
			if(resultCode==Activity.RESULT_OK){
				// pictureFile holds the target made before the camera started; without it there is
				// no file to read.
				if(pictureFile==null){
					
					String err = "拍摄的图像未能获取!原因:您的手机不支持";
					showText(err, false);
					if(MyApplication.outLog){
						System.out.println("UserinfoActivity ::  "+err);
					}
					Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
				}else {
					// The target reuses the capture's temp name with a "new_" prefix, e.g. name X
					// gives "new_X".
					newFile = FileUnit.getImgFilePath(activity, "new_"+ fileName);
					intent.setClass(activity, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:
			// The result code is not checked here; a null intent, as on cancel, skips the branch.
			if(data!=null){
				Uri uri =data.getData();
				// Tries to take the path straight from the URI; an empty result falls back to the
				// image lookup through the activity.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if(StringUnit.isEmpty(filepath)){
					imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
				}else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(activity, "new_"+ fileName);
				if(newFile == null){
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(activity, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			if(resultCode == Activity.RESULT_OK){
				// Only when the rotated picture was saved does the upload of newFile start;
				// currType is still UPIMG from the click on the upload button.
				loadData(R.string.progress_uppicture);
			}
			break;
		case 10:
			// The map screen signals success with result code 1. A missing coordinate turns into
			// "0.0", because the default 0 is a double joined to a string.
			if(resultCode == 1){
				 input_address.setText(data.getStringExtra("address"));
				 lat=data.getDoubleExtra("lat", 0)+"";
				 lng=data.getDoubleExtra("lng", 0)+"";
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * position indexes both urlList and smallurlList; delete removes the same index from both, so
	 * they stay paired, and the adapter gets the whole list with flag 1.
	 */
	private class GridViewClickListener implements AdapterView.OnItemClickListener{
       @Override  
       public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		   //点击gritView中的图片 实现动作  
    	   if(canUP == 1){
    		   new MyDialogSelect(activity, getString(R.string.edit_pics), getResources().getStringArray(R.array.edit_picture), new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Choice 0 opens the full pictures at the tapped index; any other choice
						// deletes it.
						if(id == 0){
			        		   Intent intent = new Intent();
			        		   intent.putStringArrayListExtra("urlList", urlList);
			        		   intent.putExtra("index", position);
			        		   intent.setClass(activity, PhotosActivity.class);
			        		   startActivity(intent);
						}else {
							urlList.remove(position);
							smallurlList.remove(position);
							adapter.addNeedsInfoList(smallurlList, 1);
						}
					}
				}).show();
    	   }else {
    		   Intent picintent = new Intent();
    		   picintent.putStringArrayListExtra("urlList", urlList);
    		   picintent.putExtra("index", position);
    		   picintent.setClass(activity, PhotosActivity.class);
    		   startActivity(picintent);
    	   }
       }   
	} 
	
	@Override
	protected boolean onBackPressed() {
		// Returns false in every case; this fragment takes no back-press action.
		return false;
	}

	/**
	 * Messages from the activity are ignored.
	 */
	@Override
	public void onActivityToFragment(String tabID, Bundle data) {
	}

	
	
}
