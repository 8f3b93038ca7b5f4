/*
 * Restarts MsgService when a network connection comes up. onReceive recognises two actions: a
 * Wi-Fi state change reporting CONNECTED, and a connectivity change whose active network is
 * connected. When outLog is on, the broadcast's own network info can add a third call. Every path
 * goes through wifiOpen. That method respects the serverRun, autoWifiRun and serverRuning flags,
 * skips calls less than 5 seconds apart, then stops the service, restores credentials and starts
 * it again.
 */
package com.fenlazo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.db.DBOperation;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.NetWork;

/**
 * 当用WIFI打开网络的时候，可以启动我们定义的服务
 * 
 */
public class AutoWIFI extends BroadcastReceiver {
	/**
	 * Time of the last attempt that passed the 5-second gate. It is static, so it is shared by
	 * every receiver instance, and its starting value of 0 lets the first call through.
	 */
	private static long time = 0;

	@Override
	@SuppressWarnings("unused")
	public void onReceive(Context context, Intent intent) {
		try {			
			// Nothing is done unless NetWork reports a connection.
			if(NetWork.haveNetworkConnection(context)){
				if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
					Parcelable networkInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (networkInfo != null) {
						NetworkInfo ni = (NetworkInfo) networkInfo;
						NetworkInfo.State state = ni.getState();
						if (state == NetworkInfo.State.CONNECTED) {
							Log.i("fenlazo", "AutoWIFI wifi 已连接" );
							wifiOpen(context);
						}
					}
				}//结束
				if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
					// check internet connection
					ConnectivityManager con_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					
					NetworkInfo net2gAndGprs = con_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo netWIFI = con_manager .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("fenlazo", "AutoWIFI 网络状态改变 wifi:"+ (netWIFI != null && netWIFI.isConnected())+ " 3g:" + (net2gAndGprs != null && net2gAndGprs.isConnected()));
					
					// The active network is checked rather than the broadcast's extra, so any
					// connected transport, not only Wi-Fi, leads to wifiOpen.
					NetworkInfo network_info = con_manager.getActiveNetworkInfo();
					if (null != network_info && network_info.isConnected()) {
						if (network_info.getState() == NetworkInfo.State.CONNECTED) {
							wifiOpen(context);
						}
					}
					// With logging on, this path can call wifiOpen a second time for the same
					// broadcast. The 5-second gate lets only the first call proceed.
					if(MyApplication.outLog){
						@SuppressWarnings("deprecation")
						NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	                    
	                    if (info != null) {
	                        Log.e("fenlazo", "AutoWIFI info.getTypeName()"+ info.getTypeName());
	                        Log.e("fenlazo", "AutoWIFI getSubtypeName()"+ info.getSubtypeName());
	                        Log.e("fenlazo", "AutoWIFI getState()" + info.getState());
	                        Log.e("fenlazo", "AutoWIFI getDetailedState()"+ info.getDetailedState().name());
	                        Log.e("fenlazo", "AutoWIFI getExtraInfo()"+ info.getExtraInfo());
	                        Log.e("fenlazo", "AutoWIFI getType()"+ info.getType());
	                        if (NetworkInfo.State.CONNECTED == info.getState()) {
	                            wifiOpen(context);
	                        } else if ( info.getType() == ConnectivityManager.TYPE_WIFI) {
	                            if(NetworkInfo.State.DISCONNECTING == info.getState()){ 
	                            }
	                        }
	                     }
					}
				}//结束
			}	
		} catch (Exception e) {
			 
		}
	}
	/**
	 * Returns at once if any of the three flags is set.
	 */
	private void wifiOpen(Context context){
		if(MyApplication.outLog)LogFile.LogServer(context, String.format("AutoWIFI wifi信号 serverRun=%s  autoWifiRun=%s serverRuning=%s",
				MyApplication.serverRun,MyApplication.autoWifiRun,MyApplication.serverRuning));
		if(MyApplication.serverRun ){
			return ;
		}
		if(MyApplication.autoWifiRun){
			return ;
		}
		if ( MyApplication.serverRuning ) {//如果服务已经启动
			return ;
		}
		if(MyApplication.outLog)LogFile.LogServer(context, "AutoWIFI: wifiOpen 由WIFI准备启动服务!");
		else			System.out.println("AutoWIFI: wifiOpen 由WIFI准备启动服务!");
		long now = System.currentTimeMillis();
		// For example, with time at 10000 and now at 14000, the gap is 4000, so the call is
		// skipped. At 15001 the gap exceeds 5000, so it proceeds and time becomes 15001.
		if (now - time > 5000) {//当两次允许间隔大于5秒
			time = now;
			if(MyApplication.outLog )LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行! 开始检查:");
			// Set before the stop and start so overlapping calls return early. It is cleared on
			// every way out below.
			MyApplication.autoWifiRun=true;
			Intent iIntent = new Intent(context, MsgService.class);
			// The service is stopped before it is restarted, and ISSOCKETOpen is cleared so the
			// new instance does not treat the old socket as open.
			context.stopService(iIntent);//关闭服务进程 
			if(MyApplication.outLog )LogFile.LogServer(context, "AutoWIFI: wifiOpen 关闭服务进程! ");
			MyApplication.ISSOCKETOpen=false;
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				// Saved credentials are read only when memory lacks them. Without a saved login
				// the flag is cleared and nothing starts.
				AccountMsg accountMsg=DBOperation.getAccount(context, true);
				if(accountMsg != null ){
					MyApplication.account=accountMsg.getAccount();
					MyApplication.pwdMD5=accountMsg.getPasswordmd5();
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoWIFI: 查询到上次的登陆成功的用户名:"+ MyApplication.account);
				}else{
					if(MyApplication.outLog)LogFile.LogServer(context,"AutoWIFI: 无有效登陆名, 不自动启动;");
					MyApplication.autoWifiRun=false;
					return ;
				}
			}
			if(StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
				if(MyApplication.outLog)LogFile.LogServer(context, "AutoWIFI: 无用户,不登陆 ");
				MyApplication.autoWifiRun=false;
				return ;
			} 
			
			try {
				// Waits one second between the stop and the start. This blocks the thread that
				// delivered the broadcast.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (MyApplication.OpenServices) {
				if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 启动服务! ");
				Intent cIntent = new Intent(context,MsgService.class);
				context.startService(cIntent);
				// serverRuning is set only when the service is actually started, so with
				// OpenServices off later broadcasts can try again.
				MyApplication.serverRuning=true;
			}
			MyApplication.autoWifiRun=false;
		} else {
			if(MyApplication.outLog )LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行! 但执行间隔不足5秒,退出检查!");
		}
	}

}
