/*
 * Sends the typed feedback text to the server on a worker thread and shows the reply. onClick
 * copies the text into feedbackContent and starts run(), which posts it as the feedback request;
 * when the reply has state 0 and a message containing 未登陆, it logs in again with the stored
 * account and retries once. The final state becomes msg.what for the handler, which shows the
 * reply's message and closes the page unless the state is 0.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity {
	private Button sendBtn;
	private TextView title;
	private EditText feedbackText;
	private String feedbackContent;
	private DataInfo dataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		feedbackText = (EditText) findViewById(R.id.feedback_edit);
		title.setText(R.string.feedback);
		sendBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			if (StringUnit.isEmpty(feedbackText.getText().toString())) {
				showText(R.string.feedback_content_null);
				break;
			}
			// Read on the UI thread before the thread starts, because run() uses only this field.
			feedbackContent = feedbackText.getText().toString();
			Thread thread = new Thread(this);
			thread.start();
			break;
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText(dataInfo.getMessage());
				finish();
			}
		}
	};

	@Override
	public void run() {
		String[] values = new String[] { "message", feedbackContent };
		dataInfo = RequestUrl.common(FeedBackActivity.this, "feedback", values);
		// Only a state 0 reply whose message mentions not being logged in triggers the re-login;
		// other failures are shown as they are.
		if (dataInfo.getState() == 0
				&& !StringUnit.isEmpty(dataInfo.getMessage())
				&& dataInfo.getMessage().contains("未登陆")) {
			dataInfo = RequestUrl.login(FeedBackActivity.this,
					userInfo.getUserAccount(), userInfo.getPassword(),
					userInfo.getFlag());
			// If the login fails, dataInfo holds the login reply, so its state and message are
			// what the handler shows.
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.common(FeedBackActivity.this, "feedback",
						values);
			}
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}
}
