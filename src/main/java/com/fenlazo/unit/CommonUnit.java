/*
 * Static helpers for an Android app. Two of them show a confirm dialog whose sure button either
 * opens the login screen, or clears the stored account, resets the login flag and exits the app.
 * The rest read the package version name, open an image viewer activity with a URL extra, and
 * recursively empty the app folder on external storage.
 */
package com.fenlazo.unit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.ui.CULoginActivity;
import com.fenlazo.ui.R;
import com.fenlazo.widget.ImageZoomDialog;
import com.fenlazo.widget.MyDialogAlert;

import java.io.File;

/**
 * 
 * 方法类
 * 
 */
public class CommonUnit {
	/**
	 * 前往登录界面
	 * @param context
	 */
	public static void loginAccount(final Context context){
		// Cancel only closes the dialog; sure starts the login activity from the given context.
		new MyDialogAlert(context, context.getString(R.string.prompt), context
				.getString(R.string.no_login_account),
				new OnMyMultiClickListener() {
					@Override
					public void onMySureClick() {
						Intent intent=new Intent(context,CULoginActivity.class);
						context.startActivity(intent);
					}

					@Override
					public void onMyCancelClick() {
					}
				}).show();
	}
	
	public static void exitAccount(final Context context){
		new MyDialogAlert(context, context.getString(R.string.prompt), context
				.getString(R.string.exit),
				new OnMyMultiClickListener() {
					@Override
					public void onMySureClick() {
						// The stored account is cleared first, then the in-memory flag is reset,
						// and only then are activities closed.
						DBOperation.exitAccount(context);
						MyApplication.LOGINTYPE = false;
						ManagerActivity.getAppManager().AppExit(context);
					}
					@Override
					public void onMyCancelClick() {
					}
				}).show();
	}
	
	/**
	 * 获取当前程序的版本名
	 * 
	 */
	public static String getCurrentVersion(Context context) {
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String currentVersion = "1.0";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			currentVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersion;
	}
	
	/**
	 * 查看图片对话框
	 * 
	 */
	public static void showImageZoomDialog(Context context, String img_url) {
		Intent intent = new Intent(context, ImageZoomDialog.class);
		intent.putExtra("img_url", img_url);
		context.startActivity(intent);
	}
	
	/** 删除文件夹和文件夹里面的文件 */
	public static void deleteAll(Context context) {
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, nothing is deleted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(
					Environment.getExternalStorageDirectory()+"/fenlazo/");
			delFiles(file);
		}
	}
	
	
	public static void delFiles(File file) {
		// A missing path or a plain file is left untouched.
		if (!file.exists() || !file.isDirectory()) {
		} else {
			// An empty folder deletes itself, but a non-empty one keeps itself and deletes only
			// its contents.
			if (file.listFiles().length == 0) {
				file.delete();
			} else {
				for (File delFile : file.listFiles()) {
					// Subfolders are emptied by recursion first, because File.delete fails on a
					// non-empty directory; with fenlazo/a/b.jpg, the recursion deletes b.jpg, then
					// a is deleted, and fenlazo remains.
					if (delFile.isDirectory()) {
						// 递归删除目录中的子目录下
						delFiles(delFile);
					}
					delFile.delete();
				}
			}
		}
	}
}
