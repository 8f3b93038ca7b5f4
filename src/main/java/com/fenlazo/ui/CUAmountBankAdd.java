/*
 * Adds a bank card for the current user. The holder name comes from the stored user info, and only
 * the card number is typed in. If the user is not verified or has no name, a dialog offers
 * verification or closes the screen. Save checks the number, then run() sends add_bank in the
 * background. The handler reports the outcome and returns RESULT_OK to the caller on success.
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
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogAlert;

// 添加银行卡
public class CUAmountBankAdd extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;// 确定按钮
	private TextView titleTxt;// 标题
	private TextView bank_account;// 持卡人
	private Button btn_add;//添加按钮
	private EditText bank_nubmer;			
	private DataInfo data = new DataInfo();
	private int currType = getInfo;
	private int id = 0;
	/**
	 * The caller gets RESULT_OK only after a card was added.
	 */
	private int isResult=0;//0 未添加 -1 已添加。

	private static final int getInfo = 0;

	private String bankAccount,bankNumber;

	/**
	 * Runs on the UI thread. State 1 sets RESULT_OK and closes; any other state shows the server
	 * message and leaves the screen open for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == getInfo) {
				if (msg.what == 1) {
					showText(data.getMessage());
					isResult=RESULT_OK;
					setResult(isResult);
					finish();
				} else {
					showText(data.getMessage(), false);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_add);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		bankAccount=userInfo.getName();
		titleTxt.setText("添加银行卡");
		bank_account = (TextView) findViewById(R.id.bank_account);
		bank_account.setText(bankAccount);
		bank_nubmer=(EditText)findViewById(R.id.bank_nubmer);
		// Either condition triggers the prompt. Cancelling finishes this screen, while confirming
		// opens verification and leaves this screen underneath.
		if(!userInfo.isReal()||StringUnit.isNullOrEmpty(bankAccount)){
			new MyDialogAlert(CUAmountBankAdd.this, "提示", "您必须实名认证之后才能添加银行卡", new OnMyMultiClickListener(){
		 
				@Override
				public void onMySureClick() {
					Intent intent = new Intent(CUAmountBankAdd.this, CUAuthenticationActivity.class);  
					startActivity(intent);	
				}

				@Override
				public void onMyCancelClick() {
					finish();
				}
			}).show();  
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Save();
			break;
		case R.id.top_layout_back:
			// Returns 0 unless a card was added, since isResult changes only on success.
			setResult(isResult);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if (currType == getInfo) {
			// The card number is sent with a leading "s"; e.g. 6222 becomes "s6222".
			String[] values=new String[]{"bank_name",bankAccount,"number","s"+bankNumber};
			data = RequestUrl.common(CUAmountBankAdd.this,"add_bank",values);
			// If the message reports no login, this logs in again with the stored account and
			// password. On state 1 it repeats the same request once, and the handler receives the
			// state of the last response.
			if(!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(CUAmountBankAdd.this,"add_bank",values);
					}
				}	
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void Save() {
		bankNumber=bank_nubmer.getText().toString();
		if(StringUnit.isEmpty(bankNumber)){
			showText("卡号不能为空", false);
		}else{
			loadData(R.string.progress_submiting);
		}
	}
}
