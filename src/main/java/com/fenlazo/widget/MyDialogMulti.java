/*
 * Dialog with a title, a multi-choice list and two buttons. A row tap goes to itemListener, then
 * notifyDataSetChanged redraws the rows, so a change the caller makes to its checked list can
 * show. 确定 calls onMySureClick after the dialog closes, while 取消 and Back call onMyCancelClick.
 */
package com.fenlazo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.adapter.MultiChoiceAdapter;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

/**
 * 多选对话框. A tap reports the index; the caller toggles checked itself and the list is redrawn
 * from it. 确定 and 取消 close the dialog; Back counts as 取消.
 */
public class MyDialogMulti extends Dialog implements View.OnClickListener {
	private OnMyMultiClickListener btnListener;

	public MyDialogMulti(Activity activity, String title, ArrayList<String> items, ArrayList<Boolean> checked,
			final OnMyItemClickListener itemListener, OnMyMultiClickListener btnListener) {
		super(activity, R.style.mydialog);
		this.btnListener = btnListener;
		setContentView(R.layout.dialog_multichoice);
		((TextView) findViewById(R.id.dialog_multichoice_title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.dialog_multichoice_listview);
		final MultiChoiceAdapter adapter = new MultiChoiceAdapter(activity, items, checked);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemListener.onMyItemClick(position);
				// The listener runs first, so the redraw sees its change.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.dialog_multichoice_ok).setOnClickListener(this);
		findViewById(R.id.dialog_multichoice_cancel).setOnClickListener(this);
		// Back reaches onMyCancelClick through this listener. The buttons call dismiss, not
		// cancel, so this listener does not fire a second time.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyDialogMulti.this.btnListener.onMyCancelClick();
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.dialog_multichoice_ok) {
			btnListener.onMySureClick();
		} else {
			btnListener.onMyCancelClick();
		}
	}
}
