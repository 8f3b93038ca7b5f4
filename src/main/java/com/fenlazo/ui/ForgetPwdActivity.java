/*
 * Handles both steps of a forgotten password: asking the server for a verification code for a
 * phone number, then setting a new password with that code. Each button validates the fields on
 * the UI thread, stores the values in fields and sets type, then starts a thread running run().
 * run() posts to update_password_yzm or forget_password, logs in again and retries once when the
 * reply says 未登陆, and hands the reply to the handler with its state as msg.what and the request
 * type as arg1. After a successful reset the handler deletes the saved user info and opens the
 * login screen.
 */
package com.fenlazo.ui;

import android.content.Intent;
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
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneText;
    private EditText codeEdt;
    private EditText newPwdEdt;
    private EditText repeatPwdEdt;
    /**
     * Form values copied by resetPwd or sendCode; run() reads them on the worker thread, so they
     * must be set before it starts.
     */
    private String code;
    private String newPwd;
    private String rePwd;
    private String phone;
    private Button sureBtn;
    private TextView titleTxt;
    /**
     * Selects the request that run() sends. It must be set before the worker thread starts; the
     * reply reaches the handler with the type it was sent for (msg.arg1).
     */
    private int type;
    /**
     * SENDCODE selects the code request and RESETPWD the password change.
     */
    private static final int SENDCODE = 1;
    private static final int RESETPWD = 2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request type comes from arg1 and not from the field, so a tap made after sending
            // cannot change how this reply is read.
            int type = msg.arg1;
            DataInfo data = (DataInfo) msg.obj;
            if (type == SENDCODE) {
                // State 0 shows the server's message; any other state counts as success.
                if (msg.what == 0) {
                    showText(data.getMessage());
                } else {
                    showText(R.string.send_code_success);
                }
            } else {
                if (msg.what == 0) {
                    showText(data.getMessage());
                } else {
                    showText("修改成功!请重新登陆!");
                    // The current activity is finished and the saved user info deleted before
                    // CULoginActivity is opened.
                    ManagerActivity.getAppManager().finishActivity();
                    Intent intent = new Intent(ForgetPwdActivity.this, CULoginActivity.class);
                    DBOperation.deleteUserInfo(ForgetPwdActivity.this);
                    startActivity(intent);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_layout);
        setView();
    }

    private void setView() {
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText(R.string.find_password);
        phoneText = (EditText) findViewById(R.id.forget_pwd_phone);
        codeEdt = (EditText) findViewById(R.id.forget_pwd_code);
        newPwdEdt = (EditText) findViewById(R.id.forget_pwd_code_newpwd);
        repeatPwdEdt = (EditText) findViewById(R.id.forget_pwd_code_sure_newpwd);
        sureBtn.setText(R.string.sure);
        sureBtn.setVisibility(View.VISIBLE);
        sureBtn.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_layout_sure:// 确定
                type = RESETPWD;
                resetPwd();
                break;
            case R.id.forget_pwd_code_btn:// 获取验证码
                type = SENDCODE;
                sendCode();
                break;
            case R.id.top_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void run() {
        // The field is copied once, so the branch taken and the arg1 sent back match even if
        // another button changes type during the request.
        int type = this.type;
        DataInfo data;
        if (type == SENDCODE) {
            // The array alternates names and values: send_type is phone and number is the entered
            // phone.
            String[] values = new String[]{"send_type", "phone", "number", phone};
            data = RequestUrl.common(ForgetPwdActivity.this, "update_password_yzm", values);
            if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                    && data.getMessage().contains("未登陆")) {
                data = RequestUrl.login(ForgetPwdActivity.this, userInfo.getUserAccount(),
                        userInfo.getPassword(), userInfo.getFlag());
                // The retry happens only when the re-login returns state 1; otherwise the login
                // reply is what gets reported.
                if (data.getState() == 1) {
                    data = RequestUrl.common(ForgetPwdActivity.this, "update_password_yzm", values);
                }
            }
        } else {
            // The reset sends the phone number, new password and code under number, password and
            // yzm.
            String[] values = new String[]{"number", phone, "password", newPwd, "yzm", code};
            data = RequestUrl.common(ForgetPwdActivity.this, "forget_password", values);
            if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                    && data.getMessage().contains("未登陆")) {
                data = RequestUrl.login(ForgetPwdActivity.this, userInfo.getUserAccount(),
                        userInfo.getPassword(), userInfo.getFlag());
                if (data.getState() == 1) {
                    data = RequestUrl.common(ForgetPwdActivity.this, "forget_password", values);
                }
            }
        }
        handler.obtainMessage(data.getState(), type, 0, data).sendToTarget();
    }

    /**
     * 验证合法性 重置密码
     */
    private void resetPwd() {
        phone = phoneText.getText().toString();
        newPwd = newPwdEdt.getText().toString();
        code = codeEdt.getText().toString();
        rePwd = repeatPwdEdt.getText().toString();
        // Checks run in order and only the first failure is shown; the server is not contacted
        // until all of them pass.
        if (StringUnit.isEmpty(phone)) {
            showText(R.string.phone_number_null);
        } else if (!StringUnit.isMobileNO(phone)) {
            showText(R.string.phone_error);
        } else if (StringUnit.isEmpty(code)) {
            showText(R.string.code_null);
        } else if (StringUnit.isEmpty(newPwd)) {
            showText(R.string.password_null);
        } else if (StringUnit.isEmpty(rePwd)) {
            showText(R.string.sure_password_null);
        } else if (!newPwd.equals(rePwd)) {
            showText(R.string.password_euqual_error);
        } else if (newPwd.length() > 10 || newPwd.length() < 6 || rePwd.length() > 10
                || rePwd.length() < 6) {
            showText(R.string.password_len);
        } else {
            // Without a connection no thread is started and the user is asked to turn on the
            // network.
            if (NetWork.haveNetworkConnection(getApplicationContext())) {
                Thread thread = new Thread(this);
                thread.start();
            } else {
                showText(R.string.open_net);
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Sending a code needs only a valid phone number; the other fields are not checked.
        phone = phoneText.getText().toString();
        if (StringUnit.isEmpty(phone)) {
            showText(R.string.phone_number_null);
        } else if (!StringUnit.isMobileNO(phone)) {
            showText(R.string.phone_error);
        } else {
            if (NetWork.haveNetworkConnection(getApplicationContext())) {
                Thread thread = new Thread(this);
                thread.start();
            } else {
                showText(R.string.open_net);
            }
        }
    }

}
