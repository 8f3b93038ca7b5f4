/*
 * Launch screen that chooses between an advertisement page, automatic login and the manual login
 * page. onCreate counts launches in shared preferences and either hands off to CUFirstAdv or shows
 * the layout with a fade-in and a loading dialog. When the fade starts, an update check with
 * network (or a direct call without it) leads to redirectTo, which reads the saved account and
 * then either starts run() on a new thread to log in or opens the next screen at once. run()
 * passes the login state to handler, which opens CUMain on state 1 and CULoginActivity otherwise.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.VersionListener;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.UpdateManager;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.unit.queryTime;
import com.fenlazo.widget.StartLoadingDialog;

import java.io.OutputStream;

/**
 * 启动页
 *
 */
public class StartActivity extends BaseActivity {

    private View view;
    private String account, password;
    /**
     * Remember flag copied from the saved account; it stays 0 when no account is stored.
     */
    private int flag;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    //opening animation
    private StartLoadingDialog dialog;
    private DataInfo data;
    // 侦测出自动登录返回时的类型 -1未返回 1返回成功 0返回失败
    private int autoLoginBackType = -1;
    // 自动登陆失败时的提示信息
    private String autoLoginBackStr = "";
    // 动画已结束,数据返回了
    private boolean animaOverDataIsBack = false;
    private OutputStream os;
    // 是否跳转(防止检查更新和正常登陆时2次跳转)
    private boolean isJump = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.outLog) {
            System.out.println("StartActivity: serverRuning = true ");
        }
        MyApplication.serverRuning = true;

        queryTime.restart();
        queryTime.stepEventTime("启动");
        preferences = this.getSharedPreferences("logincount", MODE_WORLD_READABLE);
        int count = preferences.getInt("logincount", 0);

        // && binds tighter than ||, so the ad page shows when count is 0, or when
        // MyApplication.isDebug is true and count is a multiple of 3: that means counts 0, 3, 6 in
        // debug, and only 0 otherwise.
        if (count == 0 || MyApplication.isDebug && (count % 3 == 0)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), CUFirstAdv.class);
            startActivity(intent);
            finish();
        } else {
            queryTime.stepEventTime("进入");

            view = View.inflate(this, R.layout.start_layout, null);
            setContentView(view);

            queryTime.stepEventTime("启动动画代码开始");
            // 设置动画
            setAnim();
        }
        // The counter is incremented and committed on both branches, including after finish() on
        // the ad branch, so the next launch reads count + 1.
        editor = preferences.edit();
        count++;
        editor.putInt("logincount", count);
        editor.commit();
    }

    @Override
    public void onClick(View v) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            queryTime.stepEventTime("转入 handleMessage 处理");
            if (dialog != null) {
                dialog.dismiss();
            }
            // msg.what carries data.getState() from run(): 1 opens CUMain, and any other value
            // shows the server message and opens manual login. The activity finishes either way.
            switch (msg.what) {
                case 1:
                    autoLoginBackType = 1;
                    queryTime.stepEventTime("new ToCUMain主页");
                    intent = new Intent(StartActivity.this, CUMain.class);
                    queryTime.stepEventTime("登陆成功转到主页面");
                    startActivity(intent);
                    finish();
                    break;
                default:
                    autoLoginBackType = 0;
                    autoLoginBackStr = data.getMessage();
                    showText(data.getMessage());
                    intent = new Intent(StartActivity.this, CULoginActivity.class);
                    queryTime.stepEventTime("登陆失败转到手动页面");
                    startActivity(intent);
                    finish();

                    break;
            }
        }
    };

    @Override
    public void run() {
        // Runs on the thread started in redirectTo, so it relies on the account, password and flag
        // fields set there and hands its result to handler instead of touching views.
        data = RequestUrl.login(this, account, password, flag);
        queryTime.stepEventTime("登陆数据已返回  run");
        if (data.getState() == 1) {// 正确登录
            if (MyApplication.outLog) {
                LogFile.LogServer(this,
                        "StartActivity: 自动登陆成功时启动服务!");
            }
            MyApplication.serverRuning = true;
            // MsgService is started only after a successful login, and only when
            // MyApplication.OpenServices is set.
            if (MyApplication.OpenServices) {
                // 如果自动登录成功就启动服务
                Intent intentService = new Intent(this, MsgService.class);
                startService(intentService);
                queryTime.stepEventTime("启动服务已开始");
            }

        }
        handler.sendEmptyMessage(data.getState());

    }

    // 设置启动动画
    private void setAnim() {
        dialog = new StartLoadingDialog(this);
        dialog.show();

        // Fades the whole layout from 10% to full opacity over 3000 ms; routing is hooked to the
        // animation's start, not its end.
        AlphaAnimation aa = new AlphaAnimation(.1f, 1.0f);
        aa.setDuration(3000);
        view.startAnimation(aa);
        queryTime.stepEventTime("启动动画代码结束");

        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // 检查app版本
                queryTime.stepEventTime("--------动画开始");
                // With a network, leaving this screen depends on UpdateManager calling notUpdate;
                // isJump stops a second redirect if redirectTo has already run.
                if (NetWork.haveNetworkConnection(getApplicationContext())) {
                    queryTime.stepEventTime("有网络,检查App更新");
                    VersionListener versionListener = new VersionListener() {
                        @Override
                        public void notUpdate() {
                            queryTime.stepEventTime("检查App更新-结束");
                            if (!isJump) {
                                redirectTo();
                            }
                        }
                    };
                    UpdateManager.getUpdateManager().checkAppUpdate(StartActivity.this, tv, toast, false,
                            versionListener);
                } else {
                    // 无网络时直接跳转
                    if (!isJump) {
                        redirectTo();
                    }
                }
            }

            public void onAnimationRepeat(Animation animation) {
                queryTime.stepEventTime("-------动画取消");
                finish();
            }

            public void onAnimationEnd(Animation animation) {
                queryTime.stepEventTime("-------动画结束");
            }
        });
    }

    // 跳转
    private void redirectTo() {
        // Set first, so that a later notUpdate call cannot redirect again.
        isJump = true;
        queryTime.stepEventTime("读取账户");
        final AccountMsg accountMsg = DBOperation
                .getAccount(this);
        // With no stored account the fields keep their initial values (null strings, flag 0), so
        // the auto-login check below fails and manual login follows.
        if (accountMsg != null) {
            account = accountMsg.getAccount();
            password = accountMsg.getPassword();
            flag = accountMsg.getFlag();
        }
        // 有账号信息,网络连接正常,就自动登录
        if (flag == 1 && !StringUnit.isEmpty(account)
                && !StringUnit.isEmpty(password)) {
            // 当记住密码时进行登录
            if (NetWork.haveNetworkConnection(getApplicationContext())) {
                // 自动登陆
                queryTime.stepEventTime("自动登陆开始");
                // The login request runs off the main thread; run() posts the outcome back through
                // handler.
                Thread thread = new Thread(this);
                thread.start();
            } else {
                // Saved credentials but no network: login is skipped, LOGINTYPE is set to true and
                // CUMain opens directly.
                dialog.dismiss();
                showText(R.string.open_net);
                MyApplication.LOGINTYPE = true;
                Intent intent = new Intent(StartActivity.this, CUMain.class);
                startActivity(intent);
                finish();
            }
        } else {
            queryTime.stepEventTime("转向手动登陆");
            dialog.dismiss();

            Intent intent = new Intent(StartActivity.this, CULoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
