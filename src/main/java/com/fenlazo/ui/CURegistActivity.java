/*
 * Registration screen: it checks phone, password, SMS code and the agreement tick, then runs up to
 * three requests through one run()/handler pair chosen by type. The code button sends a
 * verification code; a successful send starts a 60-second countdown on that button and detaches
 * its listener until the count ends. A successful registration saves the account locally, switches
 * type to Login and logs in with the same phone and password. After the login reply, the main
 * screen opens.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页
 * 
 */
public class CURegistActivity extends BaseActivity {
	/**
	 * Values of type; run() and handler branch on them, so each request sets type before it
	 * starts.
	 */
	private static final int SENDCODE = 1;
	private static final int REGIST = 2;
	private static final int Login = 3;
	
	private Button getcodeBtn, submitBtn, sureBtn ;
	private EditText phoneTxt, pwdTxt, codeTxt;
	private String phone, pwd, code;
	private TextView titleTxt;
	private DataInfo data;
	private CodeOnClickListener listener;
	/**
	 * rember starts at 1, so the agreement counts as accepted until the user unticks it. type 0
	 * matches no branch, and handler would show its error text.
	 */
	private int type = 0, rember = 1;
	private Timer timer;
	private TimerTask timerTask;
	private ImageView acceptxy;
	private TextView regsit_protocol;

	/**
	 * Seconds left on the code button; it is reset to 60 on reaching 0 so that the next send
	 * restarts the full countdown.
	 */
	int count = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curegist_layout);
		setView();
	}

	private void setView() {
		phoneTxt = (EditText) findViewById(R.id.regist_layout_username);
		pwdTxt = (EditText) findViewById(R.id.regist_layout_password);
		codeTxt = (EditText) findViewById(R.id.regist_layout_code);
		submitBtn = (Button) findViewById(R.id.login_layout_login_btn);
		getcodeBtn = (Button) findViewById(R.id.regist_layout_btnsms);
		listener = new CodeOnClickListener();
		getcodeBtn.setOnClickListener(listener);
		
		acceptxy = (ImageView) findViewById(R.id.regist_layout_xy_img);
		regsit_protocol = (TextView) findViewById(R.id.regist_layout_xy);
		regsit_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		regsit_protocol.setOnClickListener(this);
		
			// The phone field is prefilled from the device only when the stored user has no phone
			// number.
			if (StringUnit.isNullOrEmpty(userInfo.getTelPhone())) {
				phoneTxt.setText(StringUnit.getPhone(this));
			}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.login_layout_to:
			Intent _intent = new Intent(this, CULoginActivity.class);
			startActivity(_intent);
			break;
		case R.id.regist_layout_xy:
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.regist_layout_xy_img:
			// Tapping the check image flips rember between 1 and 0 and swaps the icon to match.
			if (rember == 1) {
				acceptxy.setImageResource(R.drawable.check_normal);
				rember = 0;
			} else {
				acceptxy.setImageResource(R.drawable.check_select);
				rember = 1;
			}
			break;
		case R.id.login_layout_login_btn:
			type = REGIST;
			regist();
			break;
		case R.id.login_layout_wx:
		case R.id.login_layout_qq:
			showText("建设中!您可能使用QQ进行登陆");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Carries the countdown text from the timer thread to handlerCode, which sets it on the
	 * button.
	 */
	private DataInfo codedata = new DataInfo();
	
	private Handler handlerCode = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 (still counting) removes the listener so taps are ignored; code 1 restores
			// it.
			if (msg.what == 0) {
				getcodeBtn.setOnClickListener(null);
			} else {
				getcodeBtn.setOnClickListener(listener);
			}
			if (codedata != null) {
				getcodeBtn.setText(codedata.getData());
			}
		};
	};
	
	@Override
	public void run() {
		if (type == SENDCODE) {
			String[] values = new String[] { "number",
					phoneTxt.getText().toString() };
			data = RequestUrl.common(this, "re_yzm", values);
		} else if (type == REGIST) {
			String[] values = new String[] { "number", phone, "password", pwd,
					"yzm", code, "is_red", "1" };
			data = RequestUrl.common(this, "register", values);
		} else if(type == Login){
			data = RequestUrl.login(this, phone, pwd, 1);
		}
		// The reply state becomes the message code that handler tests against 0.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (type == SENDCODE) {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					startCount();
					showText(R.string.send_code_success);
				}
			} else if (type == REGIST) {
				// The submit button is re-enabled whatever the outcome.
				submitBtn.setEnabled(true);
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText("注册已成功!感谢您的注册!");
					//清一次
					if (timerTask != null)
						timerTask.cancel();
					// The account is stored locally only if this phone is not saved already.
					// loadData is called again with type Login to sign in with the same phone and
					// password.
					if(!DBOperation.isAccount(CURegistActivity.this, phone))
						DBOperation.saveAccount(CURegistActivity.this, phone, pwd, 1, 1, MyApplication.pwdMD5);
					type = Login;
					loadData(0);
				}
			} else if(type == Login){
				// After the login reply, CUMain is started and this screen finished, so back does
				// not return to registration.
				Intent intent = new Intent(CURegistActivity.this, CUMain.class);
				startActivity(intent);
				finish();
			}else {
				showText("错误的操作!");
			}
		}
	};

	private void sendCode() {
		if (StringUnit.isEmpty(phoneTxt.getText().toString())) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phoneTxt.getText().toString())) {
			showText(R.string.phone_error);
		} else {
			// The thread is started directly with this Runnable, so run() executes off the UI
			// thread with type SENDCODE.
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				Thread thread = new Thread(this);
				thread.start();
			} else {
				showText(R.string.open_net);
			}
		}
	}

	private void regist() {
		phone = phoneTxt.getText().toString();
		pwd = pwdTxt.getText().toString();
		code = codeTxt.getText().toString();
		// Checks run in order and only the first failure is shown; for example, "12345" is
		// rejected as shorter than 6 characters.
		if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(pwd)) {
			showText(R.string.password_null);
		} 
		else if (pwd.length() < 6) {
			showText(R.string.password_len);
		} else if (StringUnit.isEmpty(code)) {
			showText(R.string.code_null);
		} else if (rember == 0) {
			showText("请阅读并同意《用户协议》");
		}
		else {
			loadData(R.string.progress_submiting);
		}
	}

	/**
	 * 开始计时
	 */
	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks show count from 60 down to 1 and send code 0; the tick at 0 restores the
				// button text and listener with code 1.
				if (count > 0) {
					String str = "等待 " + count + " 秒";
					int color = getResources().getColor(R.color.ccc);
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(0);
					count--;
				} else {
					String str = "重新获取";
					int color = getResources().getColor(R.color.green);
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(1);
					count = 60;
					// Only the task is cancelled; the Timer object stays referenced in the field.
					timerTask.cancel();
				}
			}
		};
		// First tick runs at once, then one every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	public void LoginQQ() {

	}

	private class CodeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// type must be SENDCODE before sendCode starts the thread, or run() would send another
			// request.
			type = SENDCODE;
			sendCode();
		}
	}
}
