/*
 * Lists chat contacts stored in the local database and opens a conversation when one is tapped.
 * The list is drawn from the database at start, with no network call. Adding a contact or
 * returning from a conversation with result code 1 calls getContact, which starts loadData. run
 * then fetches the contact list, and the handler saves it through JsonData.getContact before
 * redrawing from the database. The title gets an "(离线)" suffix when the socket login has not
 * succeeded.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenlazo.bean.ContactInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity {

	private ListView listView;

	private Button sureBtn;

	private TextView titleTxt;

	private SimpleAdapter adapter;

	private DataInfo dataInfo;

	private int type;

	/**
	 * The list is redrawn from the database even when the fetch fails, so the existing contacts
	 * stay visible.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				JsonData.getContact(ChatActivity.this, dataInfo.getData());
			}
			disListView();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		setView();
	}

	private void setView() {
		type = getIntent().getIntExtra("type", 0);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		sureBtn.setText(R.string.add_contact);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setBackgroundResource(0);
		titleTxt.setText(R.string.chat_message);
		if (!MyApplication.isSucSocketLogin) {
			titleTxt.setText(getResources().getString(R.string.chat_message)
					+ "(离线)");
		}
		listView = (ListView) findViewById(R.id.chat_contact);

		disListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_sure:
			Intent intent = new Intent(this, ContactActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.top_layout_back:
			// Back opens CUMain with type 1 instead of finishing this activity.
			Intent intent1 = new Intent(ChatActivity.this, CUMain.class);
			intent1.putExtra("type", 1);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Rebuilds the adapter from the database on each call; the click listener captures this
	 * arrayList, so tapped positions match the names shown.
	 */
	private void disListView() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		final ArrayList<ContactInfo> arrayList = DBOperation
				.getContact(ChatActivity.this);
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", arrayList.get(i).getName());
			data.add(map);
		}
		adapter = new SimpleAdapter(this, data, R.layout.chat_contact_item,
				new String[] { "name" },
				new int[] { R.id.chat_contact_name });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ChatActivity.this,
						ChatLsitActivity.class);
				// The contact's id is passed under the key "account".
				intent.putExtra("name", arrayList.get(position).getName());
				intent.putExtra("account", arrayList.get(position).getId());
				startActivityForResult(intent, 1);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void run() {
		dataInfo = RequestUrl.getContactList(this);
		handler.sendEmptyMessage(dataInfo.getState());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload; RESULT_OK (-1) or a cancel leaves the list
		// unchanged.
		if (requestCode == 0) {
			if (resultCode == 1) {
				getContact();
			}
		} else if (requestCode == 1) {
			if (resultCode == 1) {
				getContact();
			}
		}
	}

	private void getContact() {
		loadData(R.string.progress_loading);
	}
}
