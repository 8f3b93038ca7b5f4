/*
 * Lists NeedsInfo entries. Each row shows a title, an address formatted by StringUnit.getAddress,
 * the content, the time followed by a localized publish suffix, and a square thumbnail of edge
 * w/8. addInfoList either replaces or extends the backing list and then refreshes the view.
 * Thumbnails go through BitmapManager, with nopic as the default.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.bean.NeedsInfo;
import com.fenlazo.ui.R;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class NeedsAdapter extends MyAdapter {

	private BitmapManager bmpManager;

	private ArrayList<NeedsInfo> mList = new ArrayList<NeedsInfo>();

	private int mode;

	/**
	 * Thumbnail edge in pixels, computed as w / 8 in integer division; for example, w = 720 gives
	 * 90.
	 */
	private int size;

	/**
	 * Text appended straight after the time, with no separator added in code.
	 */
	private String publish;

	public NeedsAdapter(Context context, int mode, int w) {
		super(context);
		this.mode = mode;
		publish = context.getString(R.string.publish);
		size = w / 8;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NeedsInfo getItem(int position) {
		// Positions at or beyond the list size return null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NeedsInfo info = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.needs_item, null);
			ListHolder mHolder = new ListHolder();
			mHolder.title = (TextView) convertView.findViewById(R.id.needs_item_title);
			mHolder.adrress = (TextView) convertView.findViewById(R.id.needs_item_address);
			mHolder.content = (TextView) convertView.findViewById(R.id.needs_item_content);
			mHolder.time = (TextView) convertView.findViewById(R.id.needs_item_time);
			mHolder.img = (ImageView) convertView.findViewById(R.id.needs_item_img);
			convertView.setTag(mHolder);
		}
		// The tag is read back for both new and recycled rows, so binding always goes through the
		// stored holder.
		ListHolder holder = (ListHolder) convertView.getTag();
		holder.title.setText(info.getTitle());
		holder.adrress.setText(StringUnit.getAddress(info.getAdrress()));
		holder.content.setText(info.getContent());
		holder.time.setText(info.getTime() + publish);
		// Layout params and scale type are reset on each bind, so every row's image is a size ×
		// size box that FIT_XY stretches to fill.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		holder.img.setLayoutParams(params);
		holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
		// An empty small URL shows the placeholder directly; otherwise BitmapManager loads the URL
		// and crops it to size × size.
		if (StringUnit.isEmpty(info.getSmallImgUrl())) {
			holder.img.setImageResource(R.drawable.nopic);
		}
		else {
			bmpManager.loadCutPic(mContext, info.getSmallImgUrl(), holder.img, size, size);
		}
		return convertView;
	}

	/**
	 * This mode parameter shadows the field of the same name. mode 1 clears the list first, and
	 * any other value appends. A null or empty list still calls notifyDataSetChanged, so mode 1
	 * with no data empties the view.
	 */
	public void addInfoList(List<NeedsInfo> list, int mode) {
		// mode 1 replaces the current list instead of appending to it
		if (mode == 1) {
			mList.clear();
		}
		if (list != null && !list.isEmpty()) {
			for (NeedsInfo info : list) {
				mList.add(info);
			}
			notifyDataSetChanged();
		}
		else {
			notifyDataSetChanged();
		}
	}

	static class ListHolder {
		TextView title, content, time, adrress;
		ImageView img;
	}
}
