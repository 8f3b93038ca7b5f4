/*
 * Shows one quote taken from the intent and lets the viewer pick the worker, phone them, pay, chat
 * or open the worker's profile. setView finishes the screen when no quote was passed, so onCreate
 * fills the views only when one exists. Click handlers set currType before calling loadData. run()
 * sends the request that currType selects and, if the reply carries the not-logged-in text, logs
 * in again and retries once. It then posts the final state to handler, which reads the shared data
 * field and currType to update the screen.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single quote. Whatever it returns to its caller is isResult: 0 until the worker is
 * chosen here or a screen it opened reports RESULT_OK (-1).
 */
public class CUQuoteViewActivity extends BaseActivity {

	/**
	 * Values of currType; run() and handler both branch on them, so they must stay distinct.
	 */
	private static final int selectMaster = 0;
	private static final int getDetail = 1;
	
	private TextView title;
	private Button sendBtn;
	private TextView quote_price, quote_memo, quote_time, master_name, master_area;
	private ImageView head_img;
	private Button quote_selectcurr,quote_call,quote_pay;
	private LinearLayout price_box;
	private BitmapManager bmpManager;
	
	/**
	 * isResult is handed to setResult on every exit path: the top back button, the system back key
	 * and a missing quote.
	 */
	private int currType=0, isResult = 0;
	/**
	 * Written by run() and read by handler after the posted message, so handler always sees the
	 * reply to the latest request.
	 */
	private DataInfo data = new DataInfo();
	private CUQuoteInfo quoteInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuquoteview_layout);
		setView();
		if (quoteInfo != null) {
			loadViewData();
		}
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		
		title.setText("报价详情");
		sendBtn.setVisibility(View.GONE);
		// The caller must put the quote under the key "CUOrderInfo"; any other key leaves
		// quoteInfo null and closes the screen.
		quoteInfo = (CUQuoteInfo)getIntent().getSerializableExtra("CUOrderInfo");
		if(quoteInfo==null){
			setResult(isResult);
			finish();
			return;
		}
		// The chat button appears only when the viewer is not the quote's uid and the message
		// server is open.
		if(quoteInfo.getUid()!=MyApplication.uid && MyApplication.messageServerOpen)
			sendBtn.setVisibility(View.VISIBLE);
		quote_price = (TextView) findViewById(R.id.quote_price);
		quote_memo = (TextView) findViewById(R.id.quote_memo);
		quote_time = (TextView) findViewById(R.id.quote_time);
		master_name = (TextView) findViewById(R.id.master_name);
		master_area = (TextView) findViewById(R.id.master_area);
		head_img = (ImageView) findViewById(R.id.head_img);
		
		quote_selectcurr = (Button) findViewById(R.id.quote_selectcurr);
		quote_call = (Button) findViewById(R.id.quote_call);
		quote_pay = (Button) findViewById(R.id.quote_pay);
		
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.headimg));
	}

	private void loadViewData() {
		quote_memo.setText(quoteInfo.getRemarks());
		quote_time.setText(quoteInfo.getAddtime());
		master_name.setText(quoteInfo.getNickname());
		// The area is set only when both province and city are present; otherwise the layout's own
		// text stays.
		if(!StringUnit.isNullOrEmpty(quoteInfo.getProcinve()) && !StringUnit.isNullOrEmpty(quoteInfo.getCity())){
			master_area.setText(quoteInfo.getProcinve()+"."+quoteInfo.getCity());
		}
		String imgStr = quoteInfo.getHead_img();
		if (!StringUnit.isNullOrEmpty(imgStr)) {
			// The avatar is cropped to a square of 0.8 * pxdp on each side, using the smaller
			// image URL.
			bmpManager.loadCutPic(this, StringUnit.getSmallImgUrl(imgStr), head_img, (int) (0.8 * pxdp), (int) (0.8 * pxdp));
		}
		
		// Only the quote's uid or d_uid see the price and action buttons; anyone else sees just
		// memo, time, name, area and avatar.
		if(quoteInfo.getUid()==MyApplication.uid || quoteInfo.getD_uid()==MyApplication.uid){
			// Payment applies only to state 1 or 4 while is_pay is not 1; otherwise the button is
			// hidden.
			if((quoteInfo.getState()==1 || quoteInfo.getState()==4) && quoteInfo.getIs_pay()!=1){
				quote_pay.setVisibility(View.VISIBLE);
				quote_pay.setText("在线支付("+quoteInfo.getOffer()+")元");
				if(quoteInfo.getUid()==MyApplication.uid){
					quote_pay.setText("将"+quoteInfo.getOffer()+")元支付到线上");
					quote_pay.setVisibility(View.GONE);
				}
			}else{
				quote_pay.setVisibility(View.GONE);
			}
			quote_price.setText(quoteInfo.getOffer()+"");
			// Calling is offered only to d_uid, and choosing only while both state and d_state are
			// 0. After a successful choice handler sets both to 1, so the reload hides the button.
			if(quoteInfo.getD_uid()==MyApplication.uid){
				quote_call.setVisibility(View.VISIBLE);
				if(quoteInfo.getState()==0 && quoteInfo.getD_state()==0){
					quote_selectcurr.setVisibility(View.VISIBLE);
				}else{
					quote_selectcurr.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
			if (quoteInfo != null) {
				if (MyApplication.messageServerOpen) {
					Intent intent = new Intent(this, ChatLsitActivity.class);
					String name = quoteInfo.getNickname();
					intent.putExtra("name", name);
					intent.putExtra("account", quoteInfo.getUid() + "");
					startActivity(intent);
				}
			}
			break;
		case R.id.muser_info:
			Intent intent = new Intent(this, CUMasterDetailActivity.class);
			intent.putExtra("id", quoteInfo.getUid());
			// Request code 10 is shared with payment, so onActivityResult refreshes after either
			// screen returns RESULT_OK.
			startActivityForResult(intent, 10);
			break;
		case R.id.quote_call:
			if (MyApplication.LOGINTYPE) {
				String telStr = quoteInfo.getPhone();
				if(!StringUnit.isNullOrEmpty(telStr)){
					Intent _intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telStr));
					startActivity(_intent);
				}else{
					showText("师傅电话号码不正确!", false);
				}
			} else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.quote_pay:
			if (MyApplication.LOGINTYPE) {
				Intent _intent =new Intent(this,CUPaySelectActivity.class);
				_intent.putExtra("id", quoteInfo.getDid());
				startActivityForResult(_intent, 10);
			} else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.quote_selectcurr:
			if (MyApplication.LOGINTYPE) {
				// currType is set before loadData so that run() takes the sure_demand branch.
				currType = selectMaster;
				loadData(R.string.progress_submiting);
			} else
				CommonUnit.loginAccount(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if (currType == selectMaster) {
			String[] values = new String[] { "did",
					quoteInfo.getDid() + "", "order_id",
					quoteInfo.getOrder_id() + "" };
			data = RequestUrl.common(this, "sure_demand", values);
			// Here re-login happens only when state is 0 and the not-logged-in text appears. If
			// the login fails, data keeps the login reply, and its state goes to handler.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("未登陆")) {
				data = RequestUrl.login(this,
						userInfo.getUserAccount(),
						userInfo.getPassword(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "sure_demand", values);
				}
			}
		} else if (currType == getDetail) {
			String[] values = new String[] { "order_id",
					quoteInfo.getOrder_id() + "" };
			data = RequestUrl.common(this,
					"accept_demand_details", values);
			// The detail branch re-logins on the not-logged-in text whatever the state, and passes
			// 1 as the login flag.
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("未登陆")) {
				data = RequestUrl.login(this,
						userInfo.getUserAccount(),
						userInfo.getPassword(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this,
							"accept_demand_details", values);
				}
			}
		}
		// The message code is the reply state: 0 shows the server message, and any other value
		// runs the success branch for currType.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == selectMaster) {
					showText("您已成功选择接单的师傅,请与师傅线下联系沟通!");
					// Both states are updated locally so that loadViewData hides the choose button
					// without fetching details again.
					quoteInfo.setState(1);
					quoteInfo.setD_state(1);
					isResult = RESULT_OK;
					loadViewData();
				} else if (currType == getDetail) {
					try {
						CUQuoteInfo model = new CUQuoteInfo();
						// The reply's data string is parsed into a fresh model; on any failure the
						// error is logged and the old quote stays on screen.
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						quoteInfo = model;
						loadViewData();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// A child screen that returns RESULT_OK triggers a fresh detail fetch and marks the
			// result so this screen's caller refreshes too.
			currType = getDetail;
			loadData(0);
			isResult = RESULT_OK;
		}
	}
	
	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity.
		setResult(isResult);
		super.onBackPressed();
	}
}
