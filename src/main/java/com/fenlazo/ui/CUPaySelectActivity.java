/*
 * Lets the user pay for a task with Alipay or WeChat, or top up an amount with Alipay in
 * "addprice" mode. setView reads the task id, the mode and, for "addprice", a price from the
 * intent, and closes at once when the required value is not positive. A pay button sets currType
 * and calls loadData. run requests the matching endpoint, logs in again once when told the user is
 * not logged in, and posts the reply state to handler, which passes the reply's data to Pay_alipay
 * or Pay_weixin. completeAccess takes a result bundle and closes with RESULT_OK when its type is
 * not 0.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.CallBack;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.Pay_alipay;
import com.fenlazo.unit.Pay_weixin;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;

public class CUPaySelectActivity extends BaseActivity implements CallBack {
	private static final int alipay = 0;
	private static final int wxpay = 1;
	/**
	 * Starts non-null; each request replaces it, and handler reads whatever it holds last.
	 */
	private DataInfo data = new DataInfo();
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	/**
	 * Chosen payment channel, which also selects the branch taken in run and in handler.
	 */
	private int currType = alipay;
	/**
	 * Stays "paytask" when the intent has no "mode" extra or an empty one.
	 */
	private String mode="paytask";
	private int did = 0;	
	/**
	 * 9999 is used only when an "addprice" intent lacks a "price" extra.
	 */
	private float price=9999;
	private int isResult=0;
	private Pay_alipay pay_alipay;
	private Pay_weixin pay_weixin;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading!=null){
				loading.dismiss();
			}
			
			// State 1 starts payment through the object for the chosen channel, built from the
			// reply's data; any other state shows the server message.
			if (currType == alipay) {
				if (msg.what == 1) {
					pay_alipay=new Pay_alipay(CUPaySelectActivity.this,data.getData());
					pay_alipay.Pay();
				} else {
					showText(data.getMessage(), false);
				}
			}else if (currType == wxpay) {
				if (msg.what == 1) {
					pay_weixin=new Pay_weixin(CUPaySelectActivity.this,data.getData());
					pay_weixin.Pay();
				}else {
					showText(data.getMessage(), false);
				}
			}else{
				if (msg.what == 1) {
					setResult(isResult);
					finish();
				}else {
					showText(data.getMessage(), false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_payselect_layout);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		
		did=getIntent().getIntExtra("id", did);
		String _mode=getIntent().getStringExtra("mode");
		if (!StringUnit.isNullOrEmpty(_mode)){
			mode=_mode;
		}
		
		// "addprice" mode requires a positive price, and any other mode requires a positive task
		// id. For example, price 0 or did 0 closes the screen with the current result code before
		// the title is set.
		if (mode.equals("addprice")){
			price=getIntent().getFloatExtra("price", price);
			if (price<=0){
				setResult(isResult);
				finish();
				return ;
			}
		}else{
			if (did <=0){
				setResult(isResult);
				finish();
				return ;
			}
		}		
		
		titleTxt.setText(R.string.home_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_alipay:
			// Logged-out users are sent to login, and no request is made.
			if (MyApplication.LOGINTYPE){
				currType=alipay;
				loadData(R.string.progress_submiting);
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.pay_wxpay:
			if (MyApplication.LOGINTYPE){
				currType=wxpay;
				loadData(R.string.progress_submiting);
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
		// In "addprice" mode only the Alipay choice sends a request, and only then goes a reply to
		// the handler. The amount goes as "money", e.g. 50.0f becomes "50.0".
		if (!StringUnit.isNullOrEmpty(mode) && mode.equals("addprice")){
			if (currType==alipay){
				String[] values={"money",new StringBuilder(String.valueOf(price)).toString()};
				data=RequestUrl.common(this,"app_recharge",values);	
				if (!StringUnit.isEmpty(data.getMessage())){
					if (data.getMessage().contains("未登陆")){
						data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
						if (data.getState()==1){
							data=RequestUrl.common(this,"app_recharge",values);	
						}
					}				
				}		
				handler.sendEmptyMessage(data.getState());
			}else if (loading!=null){
				// WeChat sends nothing here: only the loading dialog is closed.
				loading.dismiss();
			}
		}else{
			if (currType==alipay){
				// did is sent as its decimal string, for example 42 becomes "42".
				String[] values={"did",new StringBuilder(String.valueOf(did)).toString()};
				data=RequestUrl.common(this,"alipayapp",values);	
				// The retry does not check state first; any message containing the not-logged-in
				// text triggers a login with flag 1, followed by one retry if that login returns
				// state 1.
				if (!StringUnit.isEmpty(data.getMessage())){
					if (data.getMessage().contains("未登陆")){
						data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
						if (data.getState()==1){
							data=RequestUrl.common(this,"alipayapp",values);	
						}
					}				
				}		
				
			}else if (currType==wxpay){
				String OpenID = MyApplication.wxOpenID;
				// Adds the openid held in MyApplication.wxOpenID beside the task id.
				String[] values={"did",new StringBuilder(String.valueOf(did)).toString(),"openid",OpenID};
				data=RequestUrl.common(this,"weixinpayphone",values);	
				if (!StringUnit.isEmpty(data.getMessage())){
					if (data.getMessage().contains("未登陆")){
						data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
						if (data.getState()==1){
							data=RequestUrl.common(this,"weixinpayphone",values);	
						}
					}				
				}				
			}
			
			// Both pay channels report to handler here, so handler dismisses the loading dialog in
			// either case.
			handler.sendEmptyMessage(data.getState());
		}
		
	}

	private void sendCode() {
	}
	
	@Override
	public void completeAccess(Bundle bundle) {
		if (bundle!=null){
			if (loading!=null){
				loading.dismiss();
			}
			int type=bundle.getInt("type");
			String message=bundle.getString("message");
			if (type==0){
				showText(message);
			}else{
				showText(message);
				isResult=Activity.RESULT_OK;
				setResult(isResult);
				finish();
			}				
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK only after completeAccess has recorded success.
		setResult(isResult);
		super.onBackPressed();
	}

}
