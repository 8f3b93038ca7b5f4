/*
 * Checks the server for a newer app version on a background thread and handles the answer on the
 * main thread through handler. A failed request, a version code that is not higher, or a finishing
 * Activity all end in listener.notUpdate(). A higher code opens a dialog: confirm opens the
 * download URL, cancel calls notUpdate. The single instance holds only the main-thread handler.
 */
package com.fenlazo.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.VersionMsg;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.imp.VersionListener;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogAlert;

/**
 * 检查新版本
 */
public class UpdateManager {
	private static UpdateManager updateManager;
	/**
	 * Bound to the main looper, so the UI steps posted from the worker thread run on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private UpdateManager() {
	}

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(Context context, TextView tv, Toast toast, boolean isShowMsg, VersionListener listener) {
		// Failures are not shown in this overload.
		checkAppUpdate(context, tv, toast, isShowMsg, listener, false);
	}

	/**
	 * @param isShowMsg 已是最新版本时提示
	 * @param isShowError 检查失败时提示
	 */
	public void checkAppUpdate(final Context context, final TextView tv, final Toast toast, final boolean isShowMsg, final VersionListener listener, final boolean isShowError) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network request runs on this worker thread, never on the main thread.
				final DataInfo data = RequestUrl.common(context, "get_version", null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Any state other than 1 counts as a failed check.
						if (data.getState() != 1) {
							if (isShowError) {
								showText(context, tv, toast, data.getMessage());
							}
							listener.notUpdate();
							return;
						}
						VersionMsg versionMsg = JsonData.getVersionMsg(data.getData());
						// The server code is compared with the installed versionCode: server 12
						// against installed 11 opens the dialog. If the installed code cannot be
						// read it becomes 0, so any positive server code counts as newer.
						int current = StringUnit.toInt(StringUnit.getVersionCN(context)[0]);
						if (versionMsg.getVersionCode() > current) {
							// A dialog cannot be shown on an activity that is finishing, so the
							// listener is told there is no update.
							if (context instanceof Activity && ((Activity) context).isFinishing()) {
								listener.notUpdate();
							} else {
								showUpdate(context, versionMsg, listener);
							}
						} else {
							if (isShowMsg) {
								showText(context, tv, toast, "当前已是最新版本");
							}
							listener.notUpdate();
						}
					}
				});
			}
		}).start();
	}

	private void showUpdate(final Context context, final VersionMsg versionMsg, final VersionListener listener) {
		new MyDialogAlert(context, "发现新版本 " + versionMsg.getVersionName(), versionMsg.getUpdateLog(), new OnMyMultiClickListener() {
			@Override
			public void onMySureClick() {
				try {
					// Failures such as a bad URL or no app to open it are swallowed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionMsg.getDownloadUrl()));
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void onMyCancelClick() {
				listener.notUpdate();
			}
		}).show();
	}

	private void showText(Context context, TextView tv, Toast toast, String msg) {
		// A caller-supplied toast with its own text view is reused; otherwise a plain short toast
		// is made.
		if (tv != null && toast != null) {
			tv.setText(msg);
			toast.show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
