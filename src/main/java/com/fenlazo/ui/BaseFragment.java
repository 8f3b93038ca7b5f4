/*
 * Base for fragments that share a custom toast, screen metrics, the stored user and a background
 * loader. onActivityCreated caches the host activity first, because every later step uses it. It
 * then reads the user from the local database, casts the application context, builds the toast and
 * measures the screen. The showText and loadData helpers depend on that setup and hit nulls if
 * called before it. Each loadData variant checks connectivity, may show a LoadingDialog, then runs
 * the subclass's run() on a new thread; with no network it only shows the open_net message.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.UserInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnfActivityToFragmentListener;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.widget.LoadingDialog;

/**
 *  Fragment基类
 */
 public abstract  class BaseFragment extends BaseBackHandledFragment implements
	View.OnClickListener,Runnable ,OnfActivityToFragmentListener{

	protected FragmentActivity activity = null;
	protected View view;
	/**
	 * Reset to true in each onCreateView, so it is true whenever a fresh view has just been
	 * inflated.
	 */
	protected boolean isNewView = true;
	public LoadingDialog loading;
	public MyApplication application;
	public Toast toast;
	public TextView tv;
	//手机高度
	public int mScreenHeight;
	//手机宽度
	public int mScreenWidth;
	/**
	 * Pixel size of the space_size100 dimension, truncated to int; e.g. 150.5 px becomes 150.
	 */
	public int pxtodp;
	public UserInfo userInfo;
	/**
	 * 构造函数
	 */
	public BaseFragment() {
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		userInfo=DBOperation.getUserInfo(activity);
		application = (MyApplication)activity.getApplicationContext();
		setToast();
		setDisplay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isNewView = true;
		// attachToRoot is false because the fragment framework attaches the returned view itself;
		// the view field is not assigned here.
		return inflater.inflate(R.layout.baselayout, container, false);
	}

	 /**
	  * Searches only inside the view field and returns null while that field is null.
	  */
	 public View findViewById(int id){
		 if (view !=null) {
			 return view.findViewById(id);
		}
		return null;
		 
	 }
	 
	@Override
	public void run() {
		
	}

	@Override
	public void onClick(View v) {
	 
	}
	
	public final void showText(String str)
	{
		showText(str,false);
	}
	
	public final void showText(int rid)
	{
		showText(getString(rid));
	}

	/**
	 * Reuses the single toast built in setToast, changing only its text and duration; tv and toast
	 * are null before onActivityCreated.
	 */
	public final void showText(String str, boolean lenlong)
	{
		tv.setText(str);
		toast.setDuration(lenlong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public final void showText(int rid, boolean lenlong)
	{
		toast.setDuration(Toast.LENGTH_SHORT);
		showText(getString(rid), lenlong);
	}

	// 显示自定义toast
	private void setToast() {
		View toastview = activity.getLayoutInflater().inflate(R.layout.toast,null);
		toast = new Toast(activity);
		toast.setView(toastview);
		toast.setDuration(Toast.LENGTH_LONG);
		// Centred on screen, shifted 30 px down from the centre.
		toast.setGravity(Gravity.CENTER, 0, 30);
		tv = (TextView) toastview.findViewById(R.id.mytoast_text);
	}
	
	
	private void setDisplay() {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		// getDimension already converts the resource into pixels for this screen's density.
		pxtodp=(int) activity.getResources().getDimension(R.dimen.space_size100);
	}

	
	/**
	 * id is a string resource for the dialog text; 0 or less starts the thread without a dialog.
	 * Any exception while creating or showing the dialog is swallowed, so the request thread still
	 * starts.
	 */
	public void loadData(int id){
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			try {
				if(id>0){
					loading=new LoadingDialog(activity);
					loading.setLoadText(id);
					loading.show();	
				}
			} catch (Exception e) {
			}
			Thread thread =new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}
	
	public void loadData(){
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			Thread thread =new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}
	/**
	 * Always shows a dialog with the given text before starting the thread.
	 */
	public void loadData(String str){
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			try {
				loading=new LoadingDialog(activity);
				loading.setLoadText(str);
				loading.show();	
			} catch (Exception e) {
			}
			Thread thread =new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}
	
}
