/*
 * Settings screen that sends each tapped row to its page or action through one onClick switch.
 * Feedback and password change open only when MyApplication.LOGINTYPE is true; otherwise
 * CommonUnit.loginAccount is called instead. Clearing the cache is confirmed in a dialog and then
 * handed to loadData, while the deletion itself sits in run(), which reports back through handler
 * so the progress dialog is closed and a notice shown. Switching accounts reads the saved accounts
 * from the database, lists them with one extra trailing entry for adding a new one, and always
 * ends on the login screen.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.imp.VersionListener;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.UpdateManager;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.widget.MyDialogAlert;
import com.fenlazo.widget.MyDialogSelect;

import java.util.ArrayList;

/**
 * 系统设置主页
 */
public class SettingActivity extends BaseActivity {
    /**
     * The shared top bar: the confirm button is hidden and only the title is set here.
     */
    private Button sureBtn;
    private TextView titleTxt;
    // 退出按钮
    private Button quitBtn;
    // 账号
    private TextView accountTxt;
    // 当前版本
    private TextView this_version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setView();
    }

    /**
     * Binds the shared top bar and the account row; the row reads as "change account" when
     * LOGINTYPE is true and "log in" otherwise, matching how onClick gates the logged-in actions.
     */
    private void setView() {
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);

        quitBtn = (Button) findViewById(R.id.setting_layout_exit_account);
        accountTxt = (TextView) findViewById(R.id.setting_account);
        this_version = (TextView) findViewById(R.id.this_version);

        sureBtn.setVisibility(View.GONE);
        titleTxt.setText(R.string.setting);

        if (MyApplication.LOGINTYPE) {
            accountTxt.setText(R.string.change_account);
        } else {
            accountTxt.setText(R.string.login_account);
        }

        this_version.setText("当前版本:" + CommonUnit.getCurrentVersion(this));

    }

    /**
     * A single handler for every clickable view on this page; ids that are not listed fall through
     * to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_layout_back:
                finish();
                break;
            case R.id.setting_layout_srcoe_norm:
                intent = new Intent(this, SrcoeNormActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_layout_clearSD:
                // 清空缓存
                new MyDialogAlert(SettingActivity.this, "提示",
                        "您确定要清空所有缓存吗?", new OnMyMultiClickListener() {

                    @Override
                    public void onMySureClick() {
                        // Nothing is deleted until the user confirms; confirmation passes the
                        // progress text to loadData, and the deletion code is in run() below.
                        loadData(R.string.progress_seting);
                    }

                    @Override
                    public void onMyCancelClick() {
                    }
                }).show();
                break;
            case R.id.setting_layout_feedback:
                // 用户反馈
                if (MyApplication.LOGINTYPE) {
                    intent = new Intent(this, FeedBackActivity.class);
                    startActivity(intent);
                } else {
                    CommonUnit.loginAccount(this);
                }
                break;
            case R.id.setting_layout_about:
                // 关于我们
                intent = new Intent(this, AboutAppActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_layout_guide_center:
                intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_layout_new_version:
                // The update check runs only with a network connection; its notUpdate callback is
                // left empty, so this screen takes no extra step in that case.
                if (NetWork.haveNetworkConnection(this)) {
                    VersionListener versionListener = new VersionListener() {
                        @Override
                        public void notUpdate() {
                        }
                    };
                    UpdateManager.getUpdateManager().checkAppUpdate(this, tv, toast, true,
                            versionListener, true);
                } else {
                    showText(R.string.open_net);
                }
                break;
            case R.id.setting_layout_change_pwd:
                // 修改密码
                if (MyApplication.LOGINTYPE) {
                    intent = new Intent(this, ChangePwdActivity.class);
                    startActivity(intent);
                } else {
                    CommonUnit.loginAccount(this);
                }
                break;
            case R.id.setting_layout_exit_account:
                // 退出账号
                CommonUnit.exitAccount(this);
                break;
            case R.id.setting_layout_change_account:
                // 切换账号
                final ArrayList<AccountMsg> accountMsgs = DBOperation.getAllAccount(this);
                if (accountMsgs != null && accountMsgs.size() > 0) {
                    final String[] accounts = new String[accountMsgs.size() + 1];
                    final String[] pwd = new String[accountMsgs.size() + 1];
                    final String[] pwdmd5 = new String[accountMsgs.size() + 1];
                    final int[] rembers = new int[accountMsgs.size() + 1];
                    for (int i = 0; i <= accountMsgs.size(); i++) {
                        if (i == accountMsgs.size()) {
                            accounts[i] = "添加账号";
                        } else {
                            accounts[i] = accountMsgs.get(i).getAccount();
                            pwd[i] = accountMsgs.get(i).getPassword();
                            rembers[i] = accountMsgs.get(i).getRemeber();
                            pwdmd5[i] = accountMsgs.get(i).getPasswordmd5();
                        }

                    }
                    MyDialogSelect dialog = new MyDialogSelect(this,
                            getString(R.string.select_account), accounts,
                            new OnMyItemClickListener() {

                                @Override
                                public void onMyItemClick(int id) {
                                    // The client from application is closed for every choice,
                                    // including the add entry, before the login screen is opened.
                                    application.getClient().close();
                                    // 最后一项为"添加账号",不更新账号信息
                                    if (id != accounts.length - 1) {
                                        // Rewrites the chosen account's row with the value 1 and
                                        // its stored password and MD5 password.
                                        DBOperation.updateAccount(SettingActivity.this,
                                                accounts[id], pwd[id], 1, pwdmd5[id]);
                                    }
                                    Intent intent1 = new Intent(SettingActivity.this,
                                            CULoginActivity.class);
                                    startActivity(intent1);
                                }
                            });
                    dialog.show();
                } else {
                    // With no saved accounts (a null or empty list), the picker is skipped and the
                    // login screen opens directly.
                    intent = new Intent(this, CULoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void run() {
        // Deletes the cached data through CommonUnit.deleteAll, then sends message 1; handler does
        // not check the code and always reports success.
        CommonUnit.deleteAll(this);
        handler.sendEmptyMessage(1);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // loading is null-checked before it is dismissed.
            if (loading != null)
                loading.dismiss();

            showText("缓存已成功清空", false);
        }
    };

}
