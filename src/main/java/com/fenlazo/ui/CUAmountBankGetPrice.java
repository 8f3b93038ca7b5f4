/*
 * Withdrawal screen: on start it loads the default bank card with the moren_bank request. Picking
 * another card in CUAmountBankList reloads that card by id. currType decides both what run()
 * requests on the background thread and how the handler reads the reply, so it must be set before
 * loadData. A withdrawal sends the chosen card id and a whole-number amount no lower than the
 * minimum. The minimum defaults to 100 and is replaced by the server's count when numeric. Both
 * requests log in again and retry once when the reply reports no login.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUAmountBankInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

// 提现金额
public class CUAmountBankGetPrice extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;// 确定按钮
	private TextView titleTxt;// 标题
	private TextView bank_name;
	private TextView bank_number;
	private TextView bank_lostprice;
	private EditText bank_price;
	private DataInfo data = new DataInfo();
	private ImageView bank_img;
	private BitmapManager bmpManager;
	private CUAmountBankInfo bankMode;
	private int currType = GetInfo;
	/**
	 * 0 until a card is loaded or picked, so the first moren_bank request sends id 0.
	 */
	private int bankid = 0;
	private int minPrice=100;
	/**
	 * Whole yuan only, since Save parses it with Integer.parseInt.
	 */
	private int price=100;
	
	private static final int GetInfo = 0;// 获取默认银行卡
	private static final int SaveInfo = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// The minimum is updated from the count before the state is checked, so it applies
			// even when loading the card fails.
			if (currType == GetInfo) {
				if(StringUnit.isNumeric(data.getCount())){
					minPrice=Integer.parseInt(data.getCount());
					bank_lostprice.setText("提现金额最低为"+data.getCount()+"元人民币");
				}
				if (msg.what == 1) {
					try {
						CUAmountBankInfo model = new CUAmountBankInfo();
						// data.getData() holds the card JSON; a parse error is printed and leaves
						// bankMode and the display unchanged.
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						bankMode = model;
						setDefaultBank();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showText(data.getMessage(), false);
				}
			} else if (currType == SaveInfo) {
				if (msg.what == 1) {
					showText("您的提现请求已申请成功!请于三个工作日后查看您的银行卡,如未到账请及时联系我们!");
					finish();
				}else{
					showText(data.getMessage(), false);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_getprice);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.headimg));
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("申请提现");
		bank_img = (ImageView)findViewById(R.id.bank_img);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_number = (TextView) findViewById(R.id.bank_number);
		bank_price = (EditText) findViewById(R.id.bank_price);
		bank_lostprice =(TextView)findViewById(R.id.bank_lostprice);
		loadData(0);
	}
	private void setDefaultBank() {
		if (bankMode != null) {
			bankid=bankMode.getId();
			bank_name.setText(bankMode.getBank_name());
			String bankNumber=bankMode.getNumber();
			// Shows only the last four characters, e.g. "6222021234" becomes "尾号 1234"; the number
			// needs at least four characters for substring.
			bank_number.setText("尾号 "+bankNumber.substring(bankNumber.length()-4));
			if(!StringUnit.isNullOrEmpty(bankMode.getPicture())){
				// The icon side is 40% of pxdp; e.g. pxdp 300 gives 120.
				int wh=pxdp*40/100;
				bmpManager.loadCutPic(CUAmountBankGetPrice.this, bankMode.getPicture(), bank_img,wh,wh);
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_add:
			if(MyApplication.LOGINTYPE){
				// Set before Save so run() sends withdrawmoney and the handler treats the reply as
				// a save result.
				currType = SaveInfo;
				Save();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.bank_select:
			intent = new Intent(CUAmountBankGetPrice.this, CUAmountBankList.class);
			// Opened with type 1 and request code 10; onActivityResult reads the chosen id from
			// the bankid extra.
			intent.putExtra("type",1);
			startActivityForResult(intent, 10);
			break;
		default:
			break;
		}
	}
	@Override
	public void run() {
		if(currType==GetInfo){
			String[] values=new String[]{"id",bankid+""};
			data = RequestUrl.common(this,"moren_bank",values);
			if(!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(this,"moren_bank",values);
					}
				}	
			}
		}else if (currType == SaveInfo) {
			// Sends the amount validated in Save, e.g. id 3 and money 150.
			String[] values=new String[]{"id",bankid+"","money",price+""};
			data = RequestUrl.common(this,"withdrawmoney",values);
			if(!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						 data = RequestUrl.common(this,"withdrawmoney",values);
					}
				}	
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void Save() {
		String  sprice=bank_price.getText().toString();
		if(StringUnit.isEmpty(sprice)){
			showText("请输入提现金额", false);
		}else if (!StringUnit.isNumeric(sprice)) {
			showText("提现金额输入错误", false);
		}else{
			price=Integer.parseInt(sprice);
			// e.g. with minPrice 100, 80 is rejected with a message and 150 starts the request.
			if(price<minPrice){
				showText("提现金额不能少于"+minPrice+"元", false);
			}else{
				loadData(R.string.progress_submiting);
			}
		}
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only a positive bankid triggers a reload; switching back to GetInfo makes run() fetch
        // that card and the handler redraw it.
        if(requestCode == 10 && resultCode == RESULT_OK){
        	// Here data is the result Intent parameter, which shadows the DataInfo field.
        	bankid = data.getIntExtra("bankid",0);
        	if(bankid>0){
        		currType = GetInfo;
        		loadData(0);
        	}
        }
    }  
	
}
