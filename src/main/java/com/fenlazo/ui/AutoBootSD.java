/*
 * Does the same as the boot receiver for the broadcast this receiver handles. It restores the last
 * saved login into MyApplication when needed and starts MsgService if OpenServices is on. It also
 * skips when serverRuning is already set, so an earlier start by another receiver is not repeated.
 */
package com.fenlazo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.db.DBOperation;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;

/**
 * 当用户加载SD卡的时候，可以启动我们定义的服务
 * 
 */
public class AutoBootSD extends BroadcastReceiver {
	@Override
	@SuppressWarnings("unused")
	public void onReceive(Context context, Intent intent) {
		// Exceptions are swallowed, so any failure ends the handling without a start.
		try {
			
			if(MyApplication.outLog)	
				LogFile.LogServer(context, "AutoBootSD: serverRuning = "+MyApplication.serverRuning);
			
			// Either flag stops the work: serverRun, or serverRuning set by an earlier start.
			if (MyApplication.serverRun  || MyApplication.serverRuning) {
				return ;
			}
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				if(MyApplication.outLog)LogFile.LogServer(context,"AutoBootSD: 查询上次的登陆成功的用户名");
				// Only reached when memory lacks the account or hash. A null result means there is
				// no saved login to use.
				AccountMsg accountMsg =DBOperation.getAccount(context, true);
				if(accountMsg != null ){
					MyApplication.account=accountMsg.getAccount();
					MyApplication.pwdMD5=accountMsg.getPasswordmd5();
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoBootSD: 查询到上次的登陆成功的用户名:"+ MyApplication.account);
				}else{
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoBootSD: 无有效登陆名, 不自动启动;");
					return ;
				}
			}
			// This also rejects a saved record whose fields are empty.
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				if(MyApplication.outLog)LogFile.LogServer(context, "AutoBootSD: 无用户,不登陆 ");
				return ;
			}

			// Set only when the service is started, so a mount without an account leaves later
			// starts open.
			if (MyApplication.OpenServices) {
				MyApplication.serverRuning=true;
				if(MyApplication.outLog)LogFile.LogServer(context, "AutoBootSD:  由检测SD卡时启动服务!");
				Intent cIntent = new Intent(context,MsgService.class);
				context.startService(cIntent);
				if (MyApplication.outLog)LogFile.LogServer(context, "AutoBoot 检测SD卡自动启动消息服务.....");
				Log.v("fenlazo", "检测SD卡自动启动消息服务.....");
			} 
		} catch (Exception e) {

		}
	}
}
