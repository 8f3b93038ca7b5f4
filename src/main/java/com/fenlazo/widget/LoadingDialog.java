package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenlazo.ui.R;

/**
 * 加载中对话框
 * The layout is set in the constructor, so setLoadText works before and after show().
 */
public class LoadingDialog extends Dialog {
	private TextView loadText;

	public LoadingDialog(Context context) {
		super(context, R.style.loadDialog);
		setContentView(R.layout.loading_dialog);
		loadText = (TextView) findViewById(R.id.loading_text);
		setCanceledOnTouchOutside(false);
	}

	public void setLoadText(int resId) {
		loadText.setText(resId);
	}

	public void setLoadText(String text) {
		loadText.setText(text);
	}

	/**
	 * The dialog has no title bar: the title is shown as the loading text.
	 */
	@Override
	public void setTitle(int titleId) {
		setLoadText(titleId);
	}
}
