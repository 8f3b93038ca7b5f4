/*
 * Shows one notice from the local database, chosen by the "id" intent extra, and lets the user
 * delete it after a confirmation dialog. The back button, the back key and a confirmed delete all
 * set result code 1 before finishing, so the caller gets the same signal whether or not the notice
 * was removed.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.widget.MyDialogAlert;

public class NoticeDetailActivity extends BaseActivity {
	private TextView timeTxt;
	private TextView contentTxt;
	private Button rightBtn;
	private TextView titleTxt;
	private int id;
	private NoticeInfo noticeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_layout);
		setView();
	}

	private void setView() {
		// The id is kept in a field so the delete callback can pass the same value to the
		// database.
		id = getIntent().getIntExtra("id", 0);
		timeTxt = (TextView) findViewById(R.id.notice_detail_time);
		contentTxt = (TextView) findViewById(R.id.notice_detail_content);
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		noticeInfo = DBOperation.getMessageDetail(this, id);
		titleTxt.setText(noticeInfo.getTitle());
		timeTxt.setText(noticeInfo.getTime());
		contentTxt.setText(noticeInfo.getContent());
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.top_layout_back:
			setResult(1);
			this.finish();
			break;
		case R.id.notice_detail_delete:
			// The notice is deleted only in the sure callback. Cancel leaves both the notice and
			// this screen as they are.
			new MyDialogAlert(this, getString(R.string.prompt), getString(R.string.delete_message_content), new OnMyMultiClickListener() {
				@Override
				public void onMySureClick() {
					DBOperation.deleteSigleMessage(NoticeDetailActivity.this, NoticeDetailActivity.this.id);
					setResult(1);
					NoticeDetailActivity.this.finish();
				}

				@Override
				public void onMyCancelClick() {
				}
			}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * This screen starts no background work, so run() has nothing to do.
	 */
	@Override
	public void run() {
	}
	
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Result 1 is set before finishing, and the event is still passed on to the base class
		// handler.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
