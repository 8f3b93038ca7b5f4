/*
 * Shows a static agreement screen. The layout supplies the text, the title is set to the app
 * protocol string, the right-hand top button is hidden, and the only handled click is back, which
 * finishes the activity.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ProtocolActivity extends BaseActivity {
	private Button rightBtn;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.app_protocol);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
	}

}
