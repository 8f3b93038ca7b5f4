/*
 * Top-up screen: it reads an amount, checks the login flag and the number format, then passes the
 * amount to CUPaySelectActivity with mode "addprice". When not logged in it calls
 * CommonUnit.loginAccount instead. No request is made here; run() and the handler only post the
 * state of the initial DataInfo and dismiss any loading dialog.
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
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;

// 余额充值
public class CUAmountBankAddPrice extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;// 确定按钮
	private TextView titleTxt;// 标题
	private EditText bank_price;
	private DataInfo data = new DataInfo();
	private int currType = 0;
	private int id = 0;
	private float price=0;
	private static final int GetInfo = 0;
	private static final int SaveInfo = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_addprice);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("充值");
		bank_price = (EditText) findViewById(R.id.bank_price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Save runs only while the static login flag is true.
			if(MyApplication.LOGINTYPE==true){
				Save();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.top_layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void Save() {
		String  sprice=bank_price.getText().toString();
		// Emptiness is checked first, so an empty field gets its own message rather than the
		// format error.
		if(StringUnit.isEmpty(sprice)){
			showText("请输入充值金额", false);
		}else if (!StringUnit.isFloatNum(sprice)) {
			showText("金额输入错误", false);
		}else{
			price=Float.parseFloat(sprice);
			Intent intent = new Intent(CUAmountBankAddPrice.this, CUPaySelectActivity.class);
			// Sent as a float extra under "price".
			intent.putExtra("price",price);
			intent.putExtra("mode", "addprice");
			// Started for a result with request code 10.
			startActivityForResult(intent, 10);
		}
	}
	
	@Override
	public void run() {
		handler.sendEmptyMessage(data.getState());
	}

}
