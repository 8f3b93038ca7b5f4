/*
 * Base class for the app's screens. onCreate loads the current UserInfo, registers the activity
 * with ManagerActivity, builds a custom centred toast and records the screen size. Subclasses
 * implement onClick and run. loadData shows a LoadingDialog and runs run on a new thread, or shows
 * an open-network toast when there is no connection.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.UserInfo;
import com.fenlazo.bean.UserLocation;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.ManagerActivity;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.widget.LoadingDialog;

/**
 * 功能描述: 
 * 基类如果目前只是一些 常用的方法的封装，不必拘束于format 格式的定义
 * Subclasses implement onClick for views and run for background loading; loadData runs run()
 * on a new thread.
 */
public abstract class BaseActivity extends Activity implements OnClickListener, Runnable {
	public LoadingDialog loading;
	public Toast toast;
	public TextView tv;
	public UserInfo userInfo;
	@Deprecated
	public UserLocation userLocation;
	public MyApplication application;//给数据共用参数
	public int mScreenWidth; // 屏幕宽度
	public int mScreenHeight;// 屏幕高度
	/**
	 * Holds the pixel size of the space_size100 dimension, as getDimension returns it already
	 * converted from dp.
	 */
	public int pxdp; // dp = px(像素值)
/**
 * 
 * 功能描述:  获取当前用户信息  进行下一步的操作
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		userInfo = DBOperation.getUserInfo(this);
		application = (MyApplication) getApplicationContext();
		// 加入Activity管理栈
		ManagerActivity.getAppManager().addActivity(this);
		// The toast must be built here, because every showText overload uses toast and tv and
		// would fail if called before onCreate.
		setToast();
		setDisplay();
		
	}
	/**
	 * 
	 * setDisplay 方法描述:取出当前系统的宽高 
	 */
	private void setDisplay(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		pxdp = (int) getResources().getDimension(R.dimen.space_size100);
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removes this activity from the manager stack it joined in onCreate.
		ManagerActivity.getAppManager().finishActivity(this);
	}
	
	
	/**
	 * 
	 * showText 方法描述:Toast的封装 
	 */
	public final void showText(String s) {
		showText(s, false);
	}
	public final void showText(int rid) {
		showText(getString(rid));
	}

	@SuppressWarnings("unused")
	public final void showText(String s, boolean isShort) {
		// The duration is set to LENGTH_SHORT before each show, whatever isShort says, and this
		// replaces the LENGTH_LONG set in setToast.
		tv.setText(s);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@SuppressWarnings("unused")
	public final void showText(int rid, boolean isShort) {
		toast.setDuration(Toast.LENGTH_SHORT);
		// This goes through showText(String), which sets LENGTH_SHORT again.
		showText(getString(rid));
	}
	/**
	 * 
	 * setToast 方法描述:设置Toast样式 
	 */
	private void setToast() {
		View view = getLayoutInflater().inflate(R.layout.toast, null);
		toast = new Toast(getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 30);
		tv = (TextView) view.findViewById(R.id.mytoast_text);
	}

	/**
	 * 
	 * 功能描述:  数据加载
	 * 参数说明:
	 * @param id 加载提示文字的资源id
	 */
	public void loadData(int id){
		// Without a connection only the toast appears, and run is never called.
		if(NetWork.haveNetworkConnection(getApplicationContext())){
			try {
				// An id of 0 or less skips the dialog but still starts the thread, leaving loading
				// unchanged. Subclasses that dismiss loading afterwards need a positive id.
				if (id > 0) {
					loading = new LoadingDialog(this);
					loading.setLoadText(id);
					loading.show();
				}
			} catch (Exception e) {

			}
			// The thread starts even if creating or showing the dialog failed, because that
			// exception is swallowed.
			Thread thread = new Thread(this);
			thread.start();
		}else showText(R.string.open_net);
	}
	/**
	 * Unlike the int version, this overload always shows the dialog with the given text before
	 * starting run on a new thread.
	 */
	public void loadData(String text) {
		if(NetWork.haveNetworkConnection(getApplicationContext())){
			try {
				loading = new LoadingDialog(this);
				loading.setLoadText(text);
				loading.show();
			} catch (Exception e) {

			}
			Thread thread = new Thread(this);
			thread.start();
		}else showText(R.string.open_net);
	}
}
