/*
 * Shows a worker's quote for one task and lets the signed-in party pay for it or call. onCreate
 * reads the task id, binds the views and calls loadData(GetInfo). run fetches "sel_worder" for
 * that id, logs in again and retries once when the reply says the user is not logged in, and posts
 * the reply state to handler. handler parses the JSON payload into workerInfo and fills the views
 * through loadViewData. Paying opens CUPaySelectActivity for a result; a successful payment
 * reloads the data and makes this screen return RESULT_OK when it closes.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUSelectWorkerInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class CUPayInfoActivity extends BaseActivity{
	/**
	 * Request kind stored in currType; run and handler only act when currType equals it.
	 */
	private static final int GetInfo=0;
	
	private TextView title;
	private Button sendBtn;
	
	private TextView quote_price;
	private TextView master_name;
	private TextView quote_title;
	private ImageView head_img;
	private Button quote_call;
	private Button quote_pay;
	
	/**
	 * Null until the first reply parses; the detail and call actions in onClick do nothing while
	 * it is null.
	 */
	private CUSelectWorkerInfo workerInfo;
	private int taskID=0;
	private DataInfo dataInfo;
	
	private BitmapManager bmpManager;
	private int currType=GetInfo;
	/**
	 * Result code handed back on every exit; 0 equals Activity.RESULT_CANCELED until
	 * onActivityResult sees a successful payment.
	 */
	private int isResult=0;
	
	/**
	 * Built on the thread that creates the activity, so view updates here run on the UI thread.
	 * what carries the reply state: 1 means success, and any other value shows the server message.
	 * A parse failure is only printed, which leaves the previous workerInfo and views in place.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading!=null){
				loading.dismiss();
			}
			if (msg.what==1){
				if (currType==GetInfo){
					try {
						CUSelectWorkerInfo _workerInfo=new CUSelectWorkerInfo();
						JSONObject json=new JSONObject(dataInfo.getData());
						JsonData.convertJsonToModel(_workerInfo, json);
						// Assigned only after conversion succeeds, so a failed parse never leaves
						// a half-filled model in workerInfo.
						workerInfo=_workerInfo;
						loadViewData();
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				showText(dataInfo.getMessage(),false);
			}				
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cupay_layout);
		setView();
		loadData(GetInfo);
	}
	
	private void setView(){
		// A missing extra keeps the default 0, which closes the screen with the current result
		// code.
		taskID=getIntent().getIntExtra("id", taskID);
		if (taskID <=0){
			setResult(isResult);
			finish();
		}else{
			title=(TextView) findViewById(R.id.top_layout_title);
			sendBtn=(Button) findViewById(R.id.top_layout_sure);
			title.setText("在线支付");
			sendBtn.setVisibility(View.GONE);
			
			quote_price=(TextView)findViewById(R.id.quote_price);
			master_name=(TextView)findViewById(R.id.master_name);
			quote_title=(TextView)findViewById(R.id.quote_title);
			head_img=(ImageView)findViewById(R.id.head_img);
			quote_call=(Button)findViewById(R.id.quote_call);
			quote_pay=(Button)findViewById(R.id.quote_pay);
			bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.headimg));
		}
	}
	
	
	private void loadViewData(){
		if (workerInfo!=null){
			String name=workerInfo.getNickname();
			// Falls back to the username when the nickname is empty.
			if (name.length()<=0){
				name=workerInfo.getUsername();
			}
			master_name.setText(name);
			quote_title.setText(workerInfo.getTitle());
			String imgStr=workerInfo.getHead_img();
			if (!StringUnit.isNullOrEmpty(imgStr)){
				// Width and height are both 80*0.01*pxdp truncated to int; for example, pxdp 200
				// gives 160.
				bmpManager.loadCutPic(this, StringUnit.getSmallImgUrl(imgStr),head_img, (int)(80*0.01*pxdp) ,(int)(80*0.01*pxdp));
			}
			// Price and pay controls are filled only when the current user id matches the worker's
			// uid or fid; otherwise they keep their layout state.
			if (workerInfo.getUid()==MyApplication.uid || workerInfo.getFid()==MyApplication.uid){
				// Only states 1 and 4 show the pay button, labelled with the offer amount; any other
				// state hides it.
				if (workerInfo.getState()==1 || workerInfo.getState()==4){
					quote_pay.setVisibility(View.VISIBLE);
					quote_pay.setText("在线支付("+workerInfo.getOffer()+")元");
				}else{
					quote_pay.setVisibility(View.GONE);
				}
				quote_price.setText(workerInfo.getOffer()+"");
				// Only a fid match shows the call button, and nothing here hides it again.
				if (workerInfo.getFid()==MyApplication.uid){
					quote_call.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.muser_info:
			if (workerInfo!=null){
				Intent intent= new Intent(CUPayInfoActivity.this,CUMasterDetailActivity.class);
				intent.putExtra("id",workerInfo.getUid());
				startActivity(intent);
			}
			break;
			
		case R.id.quote_call://拨号
			if (workerInfo!=null){
				if (MyApplication.LOGINTYPE ){
					String telStr=workerInfo.getPhone();
					if (!StringUnit.isNullOrEmpty(telStr)){
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// it needs the CALL_PHONE permission.
						Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telStr));				
						startActivity(intent);
					}else{
						showText("师傅电话号码不正确!",false);
					}
				}else{
					CommonUnit.loginAccount(this);
				}
			}
			break;
		case R.id.quote_pay:
			if (MyApplication.LOGINTYPE ){
				Intent intent= new Intent( CUPayInfoActivity.this,CUPaySelectActivity.class);
				intent.putExtra("id",taskID);
				// Request code 10 is the value onActivityResult checks to recognise this return.
				startActivityForResult( intent, 10);
			}else{
				CommonUnit.loginAccount(this);
			}
			
			break;
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		}
	}

	@Override
	public void run() {
		if (currType==GetInfo){
			String[] values={"did",taskID+""};
			dataInfo=RequestUrl.common(this,"sel_worder",values);
			// Re-login happens only on state 0 with a message containing the not-logged-in text,
			// using the stored account, password and flag. The fetch is retried once, and only if
			// login returns state 1, so after a failed login handler receives the login reply.
			if (dataInfo.getState()==0  && !StringUnit.isEmpty(dataInfo.getMessage())){
				if (dataInfo.getMessage().contains("未登陆")){
					dataInfo=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), userInfo.getFlag());
					if (dataInfo.getState()==1){
						dataInfo=RequestUrl.common(this,"sel_worder",values);
					}
				}				
			}
		}
		
		// The last reply held in dataInfo, whether fetch or login, decides what handler shows.
		handler.sendEmptyMessage(dataInfo.getState());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
        	// Reloads so the pay button reflects the new order state, and records success so the
        	// caller gets RESULT_OK.
        	loadData(GetInfo);
        	isResult=Activity.RESULT_OK;
        }
        
    }
	
	@Override
	public void onBackPressed() {
		// Passes the current result code when the user leaves with the back key.
		setResult(isResult);
		super.onBackPressed();
	}
}
