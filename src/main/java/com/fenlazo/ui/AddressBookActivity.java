/*
 * Lets the user choose one phone number from the device contacts and returns it to the calling
 * activity. loadData shows a loading dialog and runs run on a new thread, where getAddressData
 * fills listItem. The handler then builds the list adapter on the UI thread or shows a no-data
 * toast. A row tap puts the number into the result and closes the screen.
 */
package com.fenlazo.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录联系人电话选择列表
 * 
 */
public class AddressBookActivity extends BaseActivity {
	private Button sureBtn;
	private TextView titleTxt;
	private ListView listView;
	/**
	 * Holds one map per phone number, so a contact with two numbers appears as two rows. It is
	 * written by the background thread and read by the handler only after the message is sent.
	 */
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects loading to exist, which holds because setView calls loadData with a positive
			// resource id.
			loading.dismiss();
			// A what of 1 means the contacts query returned at least one contact. If none of those
			// contacts has a number, the list is simply empty.
			if (msg.what == 1) {
				adapter = new SimpleAdapter(AddressBookActivity.this, listItem,
						R.layout.address_book_list_item, new String[] { "name",
								"ItemPhone" }, new int[] {
								R.id.address_book_list_item_name,
								R.id.address_book_list_item_number });
				listView.setAdapter(adapter);
			} else
				showText(R.string.no_data);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_list);
		setView();
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.address_book_list_listview);
		sureBtn=(Button) findViewById(R.id.top_layout_sure);
		titleTxt=(TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.select_phone);
		sureBtn.setVisibility(View.GONE);
		loadData(R.string.progress_loading);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// String.valueOf turns a missing number into the text "null" rather than throwing.
				intent.putExtra("phone", String.valueOf(listItem.get(position).get("ItemPhone")));
				// The caller receives result code 1 with the number under the "phone" extra.
				setResult(1, intent);
				finish();
			}
		});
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
		// This runs on the worker thread started by loadData, so the contacts queries stay off the
		// UI thread.
		getAddressData();
	}

	private void getAddressData() {
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur.moveToFirst()) {
			int iUId = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int iUName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				String sUID = cur.getString(iUId);
				String sUname = cur.getString(iUName);
				// Numbers are queried only for contacts whose HAS_PHONE_NUMBER is positive, which
				// avoids one query per contact without numbers.
				int iPhoneCount = cur.getInt(cur
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (iPhoneCount > 0) {
					Cursor curPhone = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "contact_id=" + sUID, null, null);
					if (curPhone.moveToFirst()) {
						do {
							String sPhone = curPhone.getString(curPhone
									.getColumnIndex("data1"));
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", sUname);
							map.put("ItemPhone", sPhone);
							listItem.add(map);
						} while (curPhone.moveToNext());
					}
					curPhone.close();
				}
			} while (cur.moveToNext());
			// The message is sent only after every contact has been read, so the adapter sees the
			// finished list.
			handler.sendEmptyMessage(1);
		} else
			handler.sendEmptyMessage(0);
		cur.close();
	}
}
