/*
 * Sends a new price offer for a task, or changes an existing one, as chosen by the "vt" extra (0
 * new, 1 change). setView reads the task id and an optional starting price, and closes at once
 * when the id is not positive. Submitting checks the price and the note, then calls loadData. run
 * posts to "accept_demand" or "save_orders_money", logs in again once if needed, and hands the
 * state to handler. On success the screen finishes with RESULT_OK and the submitted price as a
 * "price" string extra.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;

public class CUQuoteActivity extends BaseActivity{
	/**
	 * Values of viewType, read from the "vt" intent extra; each selects a title and an endpoint.
	 */
	private static final int SetPrice=0;
	private static final int UpdatePrice=1;
	
	private TextView title;
	private Button sendBtn;
	
	private EditText quote_price;
	private EditText quote_memo;
	
	/**
	 * Held as the typed text, then sent and returned unchanged.
	 */
	private String  price;
	private String  memo;
	private int bid;
	private int viewType=0;
	private DataInfo dataInfo;
	private int isResult=0;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading!=null){
				loading.dismiss();
			}
			// State 0 is the only failure. Any other state counts as success: it shows the message
			// for the view type and returns RESULT_OK with the price.
			if (msg.what==0){
				showText(dataInfo.getMessage(),false);
			}else{
				if (viewType==SetPrice){
					showText("报价已成功,用户采纳后将会与您联系!");
				}else if (viewType==UpdatePrice){
					showText("修改已成功!请刷新查看");
				}
				isResult=Activity.RESULT_OK;
				Intent intent = new Intent();
				intent.putExtra("price", price);
				// The caller reads the submitted price from the "price" extra of this intent.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}				
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuquote_layout);
		setView();
	}
	
	private void setView(){
		viewType=getIntent().getIntExtra("vt", viewType);
		bid=getIntent().getIntExtra("id", 0);
		if (bid <=0){
			setResult(isResult);
			finish();
		}else{
			title=(TextView) findViewById(R.id.top_layout_title);
			sendBtn=(Button) findViewById(R.id.top_layout_sure);
			quote_price=(EditText)findViewById(R.id.quote_price);
			quote_memo=(EditText)findViewById(R.id.quote_memo);
			sendBtn.setVisibility(View.GONE);
			title.setText("报价");
			if (viewType==UpdatePrice){
				title.setText("修改价格");
				quote_memo.setHint("请输入修改的原因");
			}
			String _price=getIntent().getStringExtra("price");
			// A starting price is shown only if it parses as a float; otherwise the field stays
			// empty and price stays null until submit.
			if (StringUnit.isFloatNum(_price)){
				price=_price;
				quote_price.setText(_price);
			}	
		}
	}
	
	
	
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quote_submit:
			if (MyApplication.LOGINTYPE ){
				price=quote_price.getText().toString();
				memo=quote_memo.getText().toString();
				// The price must pass isFloatNum and the note must not be empty; only then is the
				// request started.
				if (!StringUnit.isFloatNum(price)){
					showText("请填写正确的价格");
				}else if (StringUnit.isEmpty(memo)){
					showText("请填写简要说明");
				}else{
					loadData(R.string.progress_submiting);
				}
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
		if (viewType==SetPrice){ //报价
			// Both branches send the same did, offer and remarks pairs; only the endpoint differs.
			String[] values={"did",bid+"","offer",price,"remarks",memo};
			dataInfo=RequestUrl.common(this,"accept_demand", values);	
			// Retries once, only on state 0 with the not-logged-in text and after a login that
			// returns state 1.
			if (dataInfo.getState()==0 && !StringUnit.isEmpty(dataInfo.getMessage())){
				if (dataInfo.getMessage().contains("未登陆")){
					dataInfo=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), userInfo.getFlag());
					if (dataInfo.getState()==1){
						dataInfo=RequestUrl.common(this,"accept_demand",values);
					}
				}				
			}
		}else if (viewType==UpdatePrice){ //修改
			String[] values={"did",bid+"","offer",price,"remarks",memo};
			dataInfo=RequestUrl.common(this,"save_orders_money", values);
			if (dataInfo.getState()==0 && !StringUnit.isEmpty(dataInfo.getMessage())){
				if (dataInfo.getMessage().contains("未登陆")){
					dataInfo=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), userInfo.getFlag());
					if (dataInfo.getState()==1){
						dataInfo=RequestUrl.common(this,"save_orders_money", values);
					}
				}				
			}
		}
		
		
		handler.sendEmptyMessage(dataInfo.getState());
	}
	
	@Override
	public void onBackPressed() {
		// The back key returns 0 (RESULT_CANCELED) here, because success finishes directly from
		// handler.
		setResult(isResult);
		super.onBackPressed();
	}
}
