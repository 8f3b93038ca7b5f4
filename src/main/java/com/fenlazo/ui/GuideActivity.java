/*
 * Shows the static guide page, whose only action is going back.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 指南
 */
public class GuideActivity extends BaseActivity {
	private Button rightBtn;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		// The shared header's right button is hidden, as the page has no action for it.
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.guide_center);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;

		}
	}

	@Override
	public void run() {
	}
}
