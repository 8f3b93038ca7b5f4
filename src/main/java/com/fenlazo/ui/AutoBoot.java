/*
 * Runs when the system broadcast it is registered for arrives and decides whether to start
 * MsgService. It returns early if serverRun is set. If the account or password hash is missing
 * from MyApplication, it restores them from the last saved login through DBOperation. It starts
 * the service only when OpenServices is on, and marks serverRuning when it does.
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
 * 当用户开机启动的时候，可以启动我们定义的服务
 * 
 */
public class AutoBoot extends BroadcastReceiver {
	@Override
	@SuppressWarnings("unused")
	public void onReceive(Context context, Intent intent) {
		// Any exception in the body is swallowed, so a failed lookup or start quietly ends this
		// broadcast.
		try {	
			if(MyApplication.outLog)	
				LogFile.LogServer(context, "AutoBoot: serverRuning = "+MyApplication.serverRuning);
			if(MyApplication.serverRun ){
				return ;
			}
			// Credentials are read from the database only when memory lacks one of them. A null
			// record means no saved login, so nothing starts.
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				if(MyApplication.outLog)LogFile.LogServer(context,"AutoBoot: 查询上次的登陆成功的用户名");
				AccountMsg accountMsg=DBOperation.getAccount(context, true);
				if(accountMsg != null ){
					MyApplication.account=accountMsg.getAccount();
					MyApplication.pwdMD5=accountMsg.getPasswordmd5();
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoBoot: 查询到上次的登陆成功的用户名:"+ MyApplication.account);
				}else{
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoBoot: 无有效登陆名, 不自动启动;");
					return ;
				}
			}
			// This second check also catches a saved record whose account or hash is empty.
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				if(MyApplication.outLog)LogFile.LogServer(context, "AutoBoot: 无用户,不登陆 ");
				return ;
			} 
			// The service starts only when OpenServices is set. serverRuning is set only here, so a
			// boot without an account leaves later starts open.
			if (MyApplication.OpenServices) {
				MyApplication.serverRuning=true;
				if(MyApplication.outLog)LogFile.LogServer(context, "AutoBoot:  由开机时启动服务!");
				Intent cIntent = new Intent(context,MsgService.class);
				context.startService(cIntent);
				if (MyApplication.outLog)LogFile.LogServer(context, "AutoBoot 开机自动启动消息服务.....");
				Log.v("fenlazo", "开机自动启动消息服务.....");
			} 
		} catch (Exception e) {

		}
	}
}
