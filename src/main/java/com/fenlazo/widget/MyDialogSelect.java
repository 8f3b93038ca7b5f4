/*
 * Dialog listing items as single choices under a title; a tap closes it and passes the tapped
 * index to the listener.
 */
package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.adapter.ChoiceAdapter;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.ui.R;

/**
 * 单选对话框: a tap reports the index of the item in items and closes the dialog.
 */
public class MyDialogSelect extends Dialog {

	public MyDialogSelect(Context context, String title, String[] items, final OnMyItemClickListener listener) {
		super(context, R.style.mydialog);
		setContentView(R.layout.dialog_single);
		TextView titleTxt = (TextView) findViewById(R.id.activity_dialog_single_title);
		titleTxt.setText(title);
		ListView listView = (ListView) findViewById(R.id.activity_dialog_single_listview);
		listView.setAdapter(new ChoiceAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the position is the index in items: a tap on the
				// third row reports 2. The dialog is closed before the listener runs.
				dismiss();
				listener.onMyItemClick(position);
			}
		});
	}
}
