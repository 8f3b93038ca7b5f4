/*
 * Signs a user in with a typed account and password, or through QQ or WeChat, and then opens
 * CUMain. loginCheck validates the input and starts a worker thread that runs run(). run() calls
 * the server, and handler receives the returned state on the UI thread, where it saves the account
 * locally and switches screens. For QQ, currType moves from qqlogining to qqlogined once
 * completeAccess gets step 1 with the open id and token. currType is shared by the click handlers,
 * run(), completeAccess and handler, and it picks the branch each of them takes.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.CallBack;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.LoginOther;
import com.fenlazo.unit.ManagerActivity;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.unit.queryTime;
import com.fenlazo.widget.LoadingDialog;
import com.fenlazo.widget.MyDialogAlert;
import com.tencent.tauth.Tencent;

public class CULoginActivity extends BaseActivity implements CallBack{
    /**
     * The login flow that run() and handler follow is chosen by comparing currType against these
     * codes, starting from login.
     */
    private static final int qqlogining = 1;
	private static final int qqlogined = 2;
	private static final int qqRegist = 3;
	private static final int login = 0;
	/**
	 * Replaced by each server call in run(); handler reads its message when a typed login fails.
	 */
	private DataInfo  data = new DataInfo();
	private String account;
	private String password;
	private EditText accountTxt;
	private EditText pwdTxt;
	private Button logBtn;
	private TextView findPwdTxt;
	private ImageView qqImg;
	private ImageView wxImg;
	private int currType = login;
	/**
	 * Sent with the login requests and saved with a new account; it defaults to 1 when no account
	 * is stored.
	 */
	private int flag = 1;
	/**
	 * When 1, the stored password is filled into the password box on start.
	 */
	private int rember = 1;
	private LoginOther loginOther;
	private LinearLayout registLayout;
	// Receives the login result from the worker thread and continues on the UI thread
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// msg.what is the state from data.getState(). For a typed login, only 1 counts as
			// success, and any other value shows the server message.
			if(currType == login){
				if(msg.what == 1){
					logBtn.setEnabled(true);
					// An account already stored is updated, otherwise it is inserted, so the same
					// account is never saved twice.
					if(DBOperation.isAccount(CULoginActivity.this, account)){
						DBOperation.updateAccount(CULoginActivity.this, account, password,rember,MyApplication.pwdMD5);
					}else{
						DBOperation.saveAccount(CULoginActivity.this, account, password,flag,rember,MyApplication.pwdMD5);
					}

					Intent intent = new Intent(CULoginActivity.this, CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}else{
					showText(data.getMessage());
				}
			}else if(currType == qqlogined){
				// For QQ login the test is reversed. A state of 0 sends the user to CUAuthTelMali
				// to enter contact details, and any other state is handled as a successful login.
				if(msg.what == 0){
					showText("获取成功,请录入你的联系方式!");
					Intent intent = new Intent(CULoginActivity.this, CUAuthTelMali.class);
					intent.putExtra("t", 2);
					startActivity(intent);
				}else{
					logBtn.setEnabled(true);
					if(DBOperation.isAccount(CULoginActivity.this,MyApplication.account)){
						// A QQ login keeps no password, so an empty string is saved with remember
						// set to 1.
						DBOperation.updateAccount(CULoginActivity.this, MyApplication.account, "",1,MyApplication.pwdMD5);
					}else{
						DBOperation.saveAccount(CULoginActivity.this, MyApplication.account, "",0,1,MyApplication.pwdMD5);
					}

					Intent intent = new Intent(CULoginActivity.this, CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ManagerActivity.getAppManager().finishActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.culogin_layout);
		loginOther = new LoginOther(this);
		setView();

	}
	private void setView(){
		accountTxt = (EditText) findViewById(R.id.login_layout_username);
		pwdTxt = (EditText) findViewById(R.id.login_layout_password);
		logBtn = (Button) findViewById(R.id.login_layout_login_btn);
		findPwdTxt = (TextView) findViewById(R.id.login_layout_find_password);
		qqImg = (ImageView) findViewById(R.id.login_layout_qq);
		wxImg = (ImageView) findViewById(R.id.login_layout_wx);
		findPwdTxt.setOnClickListener(this);
		registLayout=(LinearLayout) findViewById(R.id.login_layout_regist_layout);
		registLayout.setOnClickListener(this);

		// Starts with the stored account, if there is one. Without it, account and password stay
		// null and the boxes show no text.
		AccountMsg accountMsg = DBOperation.getAccount(this);
		if(accountMsg != null){
			account = accountMsg.getAccount();
			password = accountMsg.getPassword();
			flag = accountMsg.getFlag();
			rember = accountMsg.getRemeber();
		}
		if(rember == 1){
			accountTxt.setText(account);
			pwdTxt.setText(password);
		}else{
			accountTxt.setText(account);
		}

		// A changed account name invalidates the remembered password
		accountTxt.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdTxt.setText("");
			}
			public void afterTextChanged(Editable s) {}
		});

		// Only warns when there is no network. Login is still allowed, and loginCheck decides what
		// happens without a connection.
		if(!NetWork.haveNetworkConnection(getApplicationContext())){
			new MyDialogAlert(this, getString(R.string.prompt), getString(R.string.open_net), new OnMyMultiClickListener() {
				public void onMySureClick() {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}

				public void onMyCancelClick() {
				}
			}).show();
		}
	}
	/**
	 * Handles clicks from the views that register this activity as their listener.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.login_layout_login_btn:
				currType = login;
				loginCheck();
				break;
			case R.id.login_layout_find_password:
				intent = new Intent(this, ForgetPwdActivity.class);
				startActivity(intent);
				break;
			case R.id.login_layout_qq:
				// Only sets the mode here. The QQ SDK login is started later by run() through
				// loginOther.
				currType = qqlogining;
				loadData("正在获取权限信息,请稍候...");
				break;
			case R.id.login_layout_wx:
				loginOther.init_WX();
				loginOther.LoginWX();
				break;
			case R.id.login_layout_regist_layout:
				intent = new Intent(this, CURegistActivity.class);
				startActivity(intent);

			default:
				break;
		}
	}
	/**
	 * Does blocking network work and must not run on the UI thread. Results reach the UI only
	 * through handler.
	 */
	public void run() {
		if(currType==login){
			if(MyApplication.outLog){
				System.out.println("ALogin-Run-Handler--->getId:"+Thread.currentThread().getId());
			}
			data = RequestUrl.login(this, account, password,flag);
			queryTime.stepEventTime("登陆数据已返回");
			// State 1 marks a successful login. Only then is the service flag set and MsgService
			// started, if services are enabled.
			if(data.getState() == 1){
				if(MyApplication.outLog){
					LogFile.LogServer(this, "StartActivity: 手动登陆成功时启动服务!");
				}
				MyApplication.serverRuning=true;
				if (MyApplication.OpenServices) {
					Intent intentService = new Intent(this, MsgService.class);
					startService(intentService);
					queryTime.stepEventTime("启动服务已开始");
				}
			}
			// Sent even on failure, because handler must still dismiss the loading dialog and
			// report the result.
			handler.sendEmptyMessage(data.getState());
		}else if(currType==qqlogining){
			// Starts the QQ SDK login. Its result comes back through completeAccess, not through
			// handler.
			loginOther.init_QQ();
			loginOther.LoginQQ();
		}else if(currType==qqlogined){
			// Uses the open id and token that completeAccess stored in MyApplication.
			data = RequestUrl.loginQQ(this, account, MyApplication.qqOpenID, MyApplication.qqTokenID, flag);
			handler.sendEmptyMessage(data.getState());
		}
	}
	private void loginCheck(){
		account = accountTxt.getText().toString();
		password = pwdTxt.getText().toString();
		// The account is checked before the password, so only one error message shows at a time.
		if(StringUnit.isEmpty(account)){
			showText(R.string.account_null);
		}else if(StringUnit.isEmpty(password)){
			showText(R.string.password_null);
		}else{
			if(NetWork.haveNetworkConnection(getApplicationContext())){
				loading = new LoadingDialog(this);
				loading.show();
				loading.setLoadText(R.string.progress_landing);
				if(MyApplication.outLog){
					System.out.println("ALogin-Main--->getId:"+Thread.currentThread().getId());
				}
				Thread t = new Thread(this);
				t.start();

			}else{
				Intent intent = new Intent(this, CUMain.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			// When MyApplication.LOGINTYPE is set, Back closes every managed activity. The event
			// is still passed to the superclass afterwards.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && MyApplication.LOGINTYPE){
                ManagerActivity.getAppManager().finishAllActivity();

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The CallBack result from loginOther. The bundle carries "type" (qqlogin or wxlogin) and
	 * "step", where 0 means failed or cancelled and 1 means the data was obtained.
	 */
	public void completeAccess(Bundle bundle) {
		if(bundle != null){
			String type = bundle.getString("type");
			int step = bundle.getInt("step");
			if(type.equals("qqlogin")){
				if (step == 0) {
					if(loading != null){
						loading.dismiss();
					}
				}else if(step ==1){
					if(loading != null){
						loading.dismiss();
					}

					MyApplication.qqOpenID = loginOther.openidString;
					MyApplication.qqTokenID = loginOther.access_token;
					// Switching to qqlogined before loadData means the next pass through run()
					// sends the QQ login request.
					currType = qqlogined;
					loadData("获取成功正在登陆,请稍候...");
				}
			}else{
				if(type.equals("wxlogin")){
					if (loading != null) {
						loading.dismiss();
					}
					// For WeChat, only failure is handled here: step 0 shows the message in the
					// bundle.
					if (step == 0) {
						String msg = bundle.getString("msg");
						showText(msg);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result of the QQ authorization screen to the Tencent SDK so that
		// loginOther.listener receives it.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginOther.listener);
	}


}
