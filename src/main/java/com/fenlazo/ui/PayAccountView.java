/*
 * Edits one payment account. The form is prefilled from the logged-in user's name and, when the
 * "info" extra is given, from that JSON parsed into a PayAccountInfo. Picking a type in a
 * selection dialog sets _type and refills the account fields. Saving checks the fields before
 * run() sends them as an editaccount request. If the reply has state 0 and a message containing
 * 未登陆, run() logs in again with the stored credentials and retries once. The handler shows the
 * server message and finishes only when the state is not 0.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.PayAccountInfo;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccountView extends BaseActivity {
	private Button sureBtn;
	private TextView titleTxt;
	private TextView txt_pay_type;
	private EditText edt_pay_name;
	private EditText edt_pay_bankID;
	private EditText edt_pay_bankName;
	private EditText edt_pay_bankAdd;

	/**
	 * saveInfo copies the form into these fields so that run() can read them when it builds the
	 * request.
	 */
	private String _bankName;
	private String _bankID;
	private String _name;
	private String _bankAdd;

	/**
	 * _type stays null until a numeric type comes from the extra or from the dialog. saveInfo
	 * refuses to submit any non-numeric value.
	 */
	private String _type;
	private DataInfo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payaccountview_layout);
		setView();
	}

	private PayAccountInfo _PayAccountInfo;
	/**
	 * paID starts empty, so a form opened without the "info" extra sends an empty id. With the
	 * extra, it sends the parsed account's id.
	 */
	private String paID = "";
	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		txt_pay_type = (TextView) findViewById(R.id.pay_type);
		edt_pay_name = (EditText) findViewById(R.id.pay_name);
		edt_pay_bankName = (EditText) findViewById(R.id.pay_bankName);
		edt_pay_bankID = (EditText) findViewById(R.id.pay_bankID);
		edt_pay_bankAdd = (EditText) findViewById(R.id.pay_bankAdd);

		sureBtn.setVisibility(View.GONE);
		titleTxt.setText("付款账户");
		String Data = getIntent().getStringExtra("info");
		// The user's name is only a default. A parsed account name overwrites it below.
		edt_pay_name.setText(userInfo.getName());
		if (!StringUnit.isNullOrEmpty(Data)) {
			try {
				PayAccountInfo payAccountInfo = new PayAccountInfo();
				JSONObject jsonobj = new JSONObject(Data);
				JsonData.convertJsonToModel(payAccountInfo, jsonobj);
				// _PayAccountInfo is set only after parsing succeeds. Any exception leaves it
				// null, and the form keeps its defaults.
				_PayAccountInfo = payAccountInfo;
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (_PayAccountInfo != null) {
				String ttype=	_PayAccountInfo.getAccountType();
				String[] types = getResources().getStringArray(R.array.PayAccountType);
				// The type is used as an index into PayAccountType, so it is taken only when
				// numeric. For example, "1" shows types[1] and sends "1" as actype.
				if(StringUnit.isNumeric(ttype)){
					_type=ttype;
					txt_pay_type.setText(types[Integer.parseInt(ttype)]);
				}
				paID=_PayAccountInfo.getId();
				edt_pay_bankID.setText(_PayAccountInfo.getAccountID());
				edt_pay_name.setText(_PayAccountInfo.getAccountName());
				edt_pay_bankName.setText(_PayAccountInfo.getBankName());
				edt_pay_bankAdd.setText(_PayAccountInfo.getBankAddress());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		case R.id.set_Pay_type:
			final String[] types = getResources().getStringArray(R.array.PayAccountType);
			new MyDialogSelect(PayAccountView.this, "机构类型", types, new OnMyItemClickListener() {

				@Override
				public void onMyItemClick(int id) {
					// The dialog position is stored as text. For example, position 2 gives "2".
					_type = id + "";
					String str = types[id];
					txt_pay_type.setText(str);
					// For position 2, the bank name and address are cleared, and the account field
					// goes back to the parsed account's id, or empty if there is none. For any
					// other position, the account field gets the user's phone number, and the name
					// and address fields get the type label.
					if (id == 2) {
						str="";
						edt_pay_bankID.setText(_PayAccountInfo==null?"":_PayAccountInfo.getAccountID());
					} else {
						edt_pay_bankID.setText(userInfo.getTelPhone());
					}
					edt_pay_bankName.setText(str);
					edt_pay_bankAdd.setText(str);
				}
			}).show();
			break;
		case R.id.pay_save_btn:
			saveInfo();
			break;
		}
	}

	@Override
	public void run() {
		// The array alternates key and value, giving one pair per request parameter.
		String[] values = { "id", paID,"acid", _bankID, "acname", _name, "actype", _type, "badd", _bankAdd, "bname", _bankName };
		data = RequestUrl.common(this, "editaccount", values);
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), userInfo.getFlag());
			// The request is retried only after a login that returns state 1. Otherwise the login
			// reply itself, with its state and message, reaches the handler.
			if (data.getState() == 1) {
				data = RequestUrl.common(this, "editaccount", values);
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void saveInfo() {

		_name = edt_pay_name.getText().toString();
		_bankID = edt_pay_bankID.getText().toString();
		_bankName = edt_pay_bankName.getText().toString();
		_bankAdd = edt_pay_bankAdd.getText().toString();
		// The checks run in order and stop at the first failure. The bank address may be left
		// empty.
		if (StringUnit.isEmpty(_name)) {
			this.showText("账号名未填写!");
		} else if (StringUnit.isEmpty(_bankID)) {
			this.showText("账号未填写!");
		} else if (StringUnit.isEmpty(_bankName)) {
			this.showText("机构名称未填写!");
		} else if (!StringUnit.isNumeric(_type)) {
			this.showText("类型没有选择正确!");
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed in both outcomes. State 0 keeps the form open for
			// correction, and any other state closes it.
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				PayAccountView.this.showText(data.getMessage());
			} else {
				PayAccountView.this.showText(data.getMessage());
				PayAccountView.this.finish();
			}
		};
	};
}
