/*
 * Shows the app's about screen on the shared title-bar layout, with the current version from
 * CommonUnit followed by "版". The confirm button is hidden, the back id finishes the activity, and
 * run is left empty because nothing is loaded in the background.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.unit.CommonUnit;

/**
 * 关于软件自述页面
 *
 */
public class AboutAppActivity extends BaseActivity {

	private TextView version;
	private Button sureBtn;
	private TextView titleTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_layout);
		setView();
	}

	private void setView() {
		sureBtn=(Button) findViewById(R.id.top_layout_sure);
		titleTxt=(TextView) findViewById(R.id.top_layout_title);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.about_app);
		version = (TextView) findViewById(R.id.version_number);
		// The suffix is appended to whatever CommonUnit returns, so a version of 2.1 displays as
		// "2.1版".
		version.setText(CommonUnit.getCurrentVersion(this) + "版");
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
