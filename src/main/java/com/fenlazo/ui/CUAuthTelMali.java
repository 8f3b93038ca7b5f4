/*
 * Lets the user change the phone number or email on their account, or bind a phone number to a
 * WeChat or QQ sign-in, using a code the server sends. Each click sets the shared type field and
 * starts a request. run() works on a worker thread, picks the endpoint from type and currType,
 * keeps the reply in data and posts its state to handler. handler branches on type again on the
 * main thread. A successful code request starts a 60-second countdown on the code button, and
 * binding chains a register request with a login.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.ManagerActivity;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;

import java.util.Timer;
import java.util.TimerTask;

/***
 *   认证手机或邮箱
 *
 */
public class CUAuthTelMali extends BaseActivity {
	
	private ImageButton backBtn;	
	private Button sureBtn;	
	private TextView titleTxt;
	private TextView spantel;	
	private EditText input_number;	
	private EditText input_code;
	private Button getcodeBtn;
	private Button save_btn;
	
	private Timer timer;
	private TimerTask timerTask;				
	private String typeStr="手机";
	private int currType=0;   //0 手机 1 邮箱 2 绑定手机
	/**
	 * Selects both the request run() makes and the branch handler takes; set by each click before
	 * a request starts, and switched to RegLogin in the middle of binding.
	 */
	private int type=0;
	private int inputType=0; //1: 微信, 其他: QQ
	/**
	 * Copied from input_code in save() and sendCode() and read later by run() on the worker
	 * thread.
	 */
	private String code;

	private CodeOnClickListener listener;
		
	/**
	 * type is compared against these values, and several of them share a value: uptel and SENDCODE
	 * are 0, upemail and SaveRun are 1, bindtel and Register are 2.
	 */
	private static final int upemail=1;
	private static final int uptel=0;
	private static final int SENDCODE=0;
	private static final int SaveRun=1;
	private static final int Register=2;
	private static final int bindtel=2;
	private static final int RegLogin=3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.cu_auth_telmali);		
		setView();	
	}
	
	private void setView(){
		backBtn=(ImageButton)findViewById(R.id.top_layout_back);			
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView)findViewById(R.id.top_layout_title);
		spantel=(TextView)findViewById(R.id.spantel);
		input_number=(EditText)findViewById(R.id.input_number);
		input_code=(EditText)findViewById(R.id.input_code);
		getcodeBtn=(Button)findViewById(R.id.btn_sms);
		
		listener=new CodeOnClickListener();
		getcodeBtn.setOnClickListener(listener);
		save_btn=(Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		// When the extras t and input are absent, the fields keep their defaults of 0, so a bare
		// launch acts as a phone change with QQ credentials.
		currType=getIntent().getIntExtra("t", currType);
		inputType=getIntent().getIntExtra("input", inputType);
		titleTxt.setText("更换"+typeStr);
		if(currType==1)
		{
			typeStr="邮箱";
			spantel.setText("邮箱地址");
			titleTxt.setText("更换"+typeStr);
		}else if(currType==2)
		{
			titleTxt.setText("绑定手机");
		}
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.top_layout_back:
			finish();
			break;			
		case R.id.save_btn:
		{
			// Binding a phone needs no existing login; changing a phone or email does, and without
			// one the login flow opens instead. Both change cases use type upemail, and run()
			// tells phone from email through currType.
			if(currType==2)
			{
				type=bindtel;
				save(); //绑定账号
			}else
			{
				if(MyApplication.LOGINTYPE)
				{
					type=upemail;
					save();
				}else
				{
					CommonUnit.loginAccount(this);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Last server reply, written by run() on the worker thread and read by handler for its
	 * message; phone is captured on each click for both.
	 */
	private DataInfo data;
	private String phone;
	private class CodeOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			type=SENDCODE;
			sendCode();
		}		
	}	
	private DataInfo codedata=new DataInfo();
	/**
	 * For the first three branches, msg.what is data.getState(): 0 shows the server message and
	 * any other value counts as success. The Handler is built with the activity, so these branches
	 * run on the main thread and can touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loading!=null)
			{
				loading.dismiss();
			}
			if(type==upemail)
			{
				save_btn.setEnabled(true);
				if(msg.what==0)
				{
					showText(data.getMessage());
				}else{
					if(timerTask!=null){
						timerTask.cancel();
					}
					showText("绑定已成功!谢谢!");
					Intent intent=new Intent();
					intent.putExtra("value", phone);
					setResult(upemail,intent);
					finish();					
				}
			}else if(type==SENDCODE)
			{
				if(msg.what==0)
				{
					showText(data.getMessage());
				}else{
					startCount();  //开始倒计时
					if(currType==1)
					{
						showText("验证码已发送到您邮箱中");
					}else{
						showText(R.string.send_code_success);
					}
				}
			}else if(type==bindtel)
			{
				if(msg.what==0)
				{
					showText(data.getMessage());
				}else{
					if(!DBOperation.isAccount(CUAuthTelMali.this, phone))
					{
						DBOperation.saveAccount(CUAuthTelMali.this, phone, "", 1, 1, MyApplication.pwdMD5);
					}					
					// Chains a second request: run() now logs in with the new number and
					// MyApplication.qqautopwd, and the RegLogin branch below then opens CUMain.
					type=RegLogin;
					loadData(0);					
				}
			}else if(type==RegLogin)
			{
				Intent intent=new Intent(CUAuthTelMali.this,CUMain.class);												
				ManagerActivity.getAppManager().finishActivity();
				startActivity(intent);
				CUAuthTelMali.this.finish();
			}
		}
	};
	/**
	 * Applies countdown ticks sent from the timer thread. what 0 detaches the click listener so
	 * taps do nothing while counting, and what 1 reattaches it; the button text comes from
	 * codedata.
	 */
	private Handler handlerCode=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0)
			{
				getcodeBtn.setOnClickListener(null);
			}else{
				getcodeBtn.setOnClickListener(listener);
			}
			if(codedata!=null)
			{
				getcodeBtn.setText(codedata.getData());
			}
		}		
	};
	
	@Override
	public void run() {
		// For the code request, binding uses re_yzm with only the number, while change requests
		// use auth_yzm and send 手机 or 邮箱 according to currType.
		if(type==SENDCODE)
		{
			if(currType==2)
			{
				String[] values=new String[]{
					"number",input_number.getText().toString()
				};
				data=RequestUrl.common(this, "re_yzm", values);
			}else
			{
				String[] values=new String[]{
					"number",input_number.getText().toString(),
					"type",currType==0?"手机":"邮箱"
				};
				data=RequestUrl.common(this, "auth_yzm", values);
			}			
		}else if(type==upemail)
		{
			String[] values=new String[]{
					"number",phone,
					"yzm",code,
					"type",currType==0?"手机":"邮箱"
			};
			data=RequestUrl.common(this, "authentication", values);
			// After a successful change, the stored credentials log in again and replace data, so
			// handler sees the login state, not the authentication state.
			if(data.getState()==1)
			{
				data=RequestUrl.login(this, userInfo.getUserAccount(),userInfo.getPassword(), 1);
			}
		}else if(type==bindtel)
		{
			String[] values;
			// inputType 1 sends the WeChat openid and token, and any other value sends the QQ
			// ones; both register with MyApplication.qqautopwd as the password.
			if(inputType==1)
			{
				values=new String[]{
					"number",phone,
					"password",MyApplication.qqautopwd,
					"yzm",code,
					"app_wx_openid",MyApplication.wxOpenID,
					"app_wx_accesstoken",MyApplication.wxTokenID,
				    "is_red", "1"
				};
			}else{
				values=new String[]{
						"number",phone,
						"password",MyApplication.qqautopwd,
						"yzm",code,
						"app_qq_openid",MyApplication.qqOpenID,
						"app_qq_accesstoken",MyApplication.qqTokenID,
					    "is_red", "1"
					};
			}			
			data=RequestUrl.common(this, "register", values);
		}else if(type==RegLogin)
		{
			data=RequestUrl.login(this, phone, MyApplication.qqautopwd, 1);
		}
		handler.sendEmptyMessage(data.getState());
	}
	private void save()
	{
		phone=input_number.getText().toString();
		code=input_code.getText().toString();
		if(currType==1)
		{
			if(StringUnit.isEmpty(phone))
			{
				showText("邮箱地址不能为空",false);
				return;
			}else if(!StringUnit.isEmail(phone))
			{
				showText("邮箱格式不正确",false);
				return;
			}
		}else
		{
			if(StringUnit.isEmpty(phone)){
				showText(R.string.phone_number_null,false);
				return;
			}else if(StringUnit.isMobileNO(phone)==false){
				showText(R.string.phone_error,false);
				return;
			}
		}
		// The checks match sendCode(); an empty code stops here with a message and no request.
		if(StringUnit.isEmpty(code))
		{
			showText(R.string.code_null);
		}else
		{
			loadData(R.string.progress_submiting);
		}
	}
	int count=60;
	public void startCount(){
		timer=new Timer();	
		// Runs on the timer thread, so it only fills codedata and signals handlerCode. It starts
		// at 60 with a 1000 ms period: the ticks from 0 to 59 s show 等待 60 down to 1 秒, and the
		// tick at 60 s restores 重新获取, the listener and count.
		timerTask=new TimerTask() {						
			@Override
			public void run() {
				if(count>0)
				{
					String data="等待 "+count+" 秒";
					int color=getResources().getColor(R.color.ccc);
					codedata.setState(color);
					codedata.setData(data);
					handlerCode.sendEmptyMessage(0);
					count--;
				}else
				{
					String data="重新获取";
					int color=getResources().getColor(R.color.green);
					codedata.setState(color);
					codedata.setData(data);
					handlerCode.sendEmptyMessage(1);
					count=60;
					timerTask.cancel();
				}
			}
		};
		timer.schedule(timerTask, 0,1000);
	}
	/***
	 *  发送验证码
	 */
	private void sendCode()
	{
		phone=input_number.getText().toString();
		code=input_code.getText().toString();
		if(currType==1)
		{
			if(StringUnit.isEmpty(phone))
			{
				showText("邮箱地址不能为空",false);
				return;
			}else if(!StringUnit.isEmail(phone))
			{
				showText("邮箱格式不正确",false);
				return;
			}
		}else
		{
			if(StringUnit.isEmpty(phone)){
				showText(R.string.phone_number_null,false);
				return;
			}	
			else if(StringUnit.isMobileNO(phone)==false){
				showText(R.string.phone_error,false);
				return;
			}
		}		
		// Unlike save(), the code is not required here; with a connection, run() starts on a new
		// thread with type SENDCODE.
		if(NetWork.haveNetworkConnection(getApplicationContext())){			
			Thread thread=new Thread(this);
			thread.start();		
		}else{
			showText(R.string.open_net);
		}
	}
}
