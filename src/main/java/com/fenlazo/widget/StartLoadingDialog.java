package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;

import com.fenlazo.ui.R;

/**
 * 启动页加载层, shown over the splash until StartActivity moves on.
 */
public class StartLoadingDialog extends Dialog {

	public StartLoadingDialog(Context context) {
		super(context, R.style.start_loadDialog);
		setContentView(R.layout.start_loading_dialog);
		setCancelable(false);
	}
}
