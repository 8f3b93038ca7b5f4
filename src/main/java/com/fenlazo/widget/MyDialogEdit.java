package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.ui.R;

/**
 * 输入对话框: 确定 hands the typed text to the listener and closes only when it does not answer
 * false. cancelable tells whether Back closes it.
 */
public class MyDialogEdit extends Dialog implements View.OnClickListener {
	private OnMyClickListener listener;
	private EditText content;

	public MyDialogEdit(Context context, String title, OnMyClickListener listener, boolean cancelable) {
		super(context, R.style.mydialog);
		this.listener = listener;
		setContentView(R.layout.dialog_edit_layout);
		((TextView) findViewById(R.id.dialog_edit_title)).setText(title);
		content = (EditText) findViewById(R.id.dialog_edit_content);
		findViewById(R.id.dialog_edit_ok).setOnClickListener(this);
		findViewById(R.id.dialog_edit_cancel).setOnClickListener(this);
		setCancelable(cancelable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_edit_ok) {
			Boolean close = listener.onMyClick(content.getText().toString().trim());
			if (Boolean.FALSE.equals(close)) {
				return;
			}
		}
		dismiss();
	}
}
