/*
 * Changes the account password and then forces a fresh login. changePwd checks that all three
 * fields are filled, that the new entries match and that the length is 6 to 10, then calls
 * loadData. run posts update_password; if the server reports "未登陆" it logs in again with the
 * stored credentials and repeats the request once. On success the handler closes this screen,
 * stores the new password for the account, deletes the saved user info and opens the login screen.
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
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.ManagerActivity;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;

public class ChangePwdActivity extends BaseActivity {

	private TextView title;

	private Button sendBtn;

	private String oldPwd, newPwd, rePwd;

	private EditText oldPwdEdt, newPwdEdt, repeatPwdEdt;

	private TextView chickPwdTxt;

	private DataInfo dataInfo;

	/**
	 * A state of 0 shows the server message; any other state is treated as a completed change.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText("修改成功!请重新登陆!");

				// 重新登陆
				ManagerActivity.getAppManager().finishActivity();
				Intent intent = new Intent(ChangePwdActivity.this,
						CULoginActivity.class);
				// 删除并且保存账号密码
				DBOperation.updateAccountPwd(ChangePwdActivity.this,
						userInfo.getUserAccount(), newPwd);
				DBOperation.deleteUserInfo(ChangePwdActivity.this);
				startActivity(intent);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_layout);
		setView();
	}

	private void setView() {

		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);

		chickPwdTxt = (TextView) findViewById(R.id.chick_pwd);

		oldPwdEdt = (EditText) findViewById(R.id.old_password);
		newPwdEdt = (EditText) findViewById(R.id.new_password);
		repeatPwdEdt = (EditText) findViewById(R.id.repeat_password);

		chickPwdTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		chickPwdTxt.setOnClickListener(this);

		title.setText(R.string.change_pwd);
		sendBtn.setText(R.string.change);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_sure:
			changePwd();
			break;
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.chick_pwd:
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void run() {
		String[] values = { "send_type", "phone", "old_password", oldPwd,
				"password", newPwd };
		dataInfo = RequestUrl.common(this, "update_password", values);
		if (dataInfo.getState() == 0
				&& !StringUnit.isEmpty(dataInfo.getMessage())
				&& dataInfo.getMessage().contains("未登陆")) {
			// 未登陆，先重新登陆
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPassword(), userInfo.getFlag());
			if (dataInfo.getState() == 1) {
				// 登陆成功，重新提交
				dataInfo = RequestUrl.common(this, "update_password", values);
			}
		}
		// Reports the result of the last request made, whether the first attempt, the login or the
		// retry.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private void changePwd() {
		newPwd = newPwdEdt.getText().toString();
		oldPwd = oldPwdEdt.getText().toString();
		rePwd = repeatPwdEdt.getText().toString();
		if (StringUnit.isEmpty(oldPwd)) {
			showText(R.string.input_old_password);
		} else if (StringUnit.isEmpty(newPwd)) {
			showText(R.string.input_new_password);
		} else if (StringUnit.isEmpty(rePwd)) {
			showText(R.string.input_sure_password);
		} else {
			if (!newPwd.equals(rePwd)) {
				showText(R.string.password_euqual_error);
			} else {
				// Lengths 6 to 10 inclusive pass: "abc12" (5) or an 11-character value shows
				// password_len.
				if (newPwd.length() > 10 || newPwd.length() < 6
						|| rePwd.length() > 10 || rePwd.length() < 6) {
					showText(R.string.password_len);
				} else {
					loadData(R.string.progress_submiting);
				}
			}
		}

	}
}
