package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.ui.R;

/**
 * 提示对话框: title, message, 确定 and 取消. Both buttons close it; Back counts as 取消.
 * From a Service the caller sets the window type before show().
 */
public class MyDialogAlert extends Dialog implements View.OnClickListener {
	private OnMyMultiClickListener listener;

	public MyDialogAlert(Context context, String title, String message, OnMyMultiClickListener listener) {
		super(context, R.style.mydialog);
		this.listener = listener;
		setContentView(R.layout.dialog_layout);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_content)).setText(message);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyDialogAlert.this.listener.onMyCancelClick();
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.dialog_ok) {
			listener.onMySureClick();
		} else {
			listener.onMyCancelClick();
		}
	}
}
