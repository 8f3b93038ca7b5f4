/*
 * Lists notices by title and time, with one icon per row. When a selection list is held, the icon
 * shows each row's check state; otherwise it shows read state from the notice's flag.
 * addNeedsInfoList replaces both the notices and the selections, then refreshes once.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.ui.R;

import java.util.ArrayList;

public final class NoticeAdapter extends MyAdapter {

	private ArrayList<NoticeInfo> mList = new ArrayList<NoticeInfo>();

	/**
	 * Runs parallel to mList. While non-empty, it needs an entry for every position shown, because
	 * getView indexes it directly.
	 */
	private ArrayList<Boolean> selecteds = new ArrayList<Boolean>();

	public NoticeAdapter(Context context) {
		super(context);
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NoticeInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 标识唯一的条目
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeInfo message = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_list_item, null);
			NoticeHolder holder = new NoticeHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notice_list_title);
			holder.time = (TextView) convertView.findViewById(R.id.notice_list_time);
			holder.img = (ImageView) convertView.findViewById(R.id.notice_list_img);
			convertView.setTag(holder);
		}
		NoticeHolder holder = (NoticeHolder) convertView.getTag();
		holder.title.setText(message.getTitle());
		holder.time.setText(message.getTime());
		// Any non-empty selection list switches every row to check icons. For example, flags
		// [true, false] give check_select and then check_normal.
		if (selecteds != null && selecteds.size() > 0) {
			if (selecteds.get(position)) {
				holder.img.setImageResource(R.drawable.check_select);
			}
			else {
				holder.img.setImageResource(R.drawable.check_normal);
			}
		}
		else {
			// With no selections, flag 1 shows message_close and any other flag value shows
			// message_open.
			if (mList.get(position).getFlag() == 1) {
				holder.img.setImageResource(R.drawable.message_close);
			}
			else {
				holder.img.setImageResource(R.drawable.message_open);
			}
		}
		return convertView;
	}

	/**
	 * Entries are copied into the adapter's own lists, so later changes to the caller's lists have
	 * no effect until the next call. Null or empty inputs leave the matching list empty.
	 */
	public void addNeedsInfoList(ArrayList<NoticeInfo> arrayList, ArrayList<Boolean> flags) {
		mList.clear();
		if (arrayList != null && arrayList.size() > 0) {
			for (NoticeInfo info : arrayList) {
				mList.add(info);
			}
		}
		selecteds.clear();
		if (flags != null && flags.size() > 0) {
			for (int i = 0; i < flags.size(); i++) {
				selecteds.add(flags.get(i));
			}
		}
		notifyDataSetChanged();
	}

	static class NoticeHolder {
		TextView title;
		TextView time;
		ImageView img;
	}
}
