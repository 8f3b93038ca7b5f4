/*
 * Balance screen: it shows how many bank cards are bound, taken from the bankCount intent extra.
 * Its record, top-up, withdrawal and card-list rows each open their own activity. run() makes no
 * request and only posts the state of the initial DataInfo to the handler. The handler closes the
 * screen on state 1 and otherwise shows the message.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;

// 我的余额
public class CUAmountActivity extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;// 确定按钮
	private TextView titleTxt;// 标题
	private TextView bank_count;//绑定的银行卡张数

	private DataInfo data = new DataInfo();
	/**
	 * getInfo is a compile-time constant, so using it before its declaration compiles.
	 */
	private int currType = getInfo;
	private int bankCount = 0;

	private static final int getInfo = 0;
	
	/**
	 * Created on the UI thread, so handleMessage runs there and may dismiss the dialog, show
	 * toasts and call finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == getInfo) {
				if (msg.what == 1) {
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
		setContentView(R.layout.cu_amount_layout);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// Keeps the current value 0 when the extra is missing, so the label then reads "0张".
		bankCount = getIntent().getIntExtra("bankCount", bankCount);
		titleTxt.setText(R.string.home_title);
		bank_count=(TextView)findViewById(R.id.bank_count);
		bank_count.setText(bankCount+"张");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.price_record_layout:
			intent = new Intent(CUAmountActivity.this, CUAmountLogList.class);
			startActivity(intent);
			break;
		case R.id.price_add_layout:
			intent = new Intent(CUAmountActivity.this, CUAmountBankAddPrice.class);
			startActivity(intent);
			break;
		case R.id.price_get_layout:
			intent = new Intent(CUAmountActivity.this, CUAmountBankGetPrice.class);
			startActivity(intent);
			break;
		case R.id.price_card_layout:
			intent = new Intent(CUAmountActivity.this, CUAmountBankList.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void run() {
		handler.sendEmptyMessage(data.getState());
	}

	private void Save() {

	}
}
