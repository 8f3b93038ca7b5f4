/*
 * Shows a grid of images from a list of URLs. Each cell inflates gridview_item and passes its URL
 * to BitmapManager.loadCutPic with a square target edge. The edge is w/3, or listWidth when
 * listWidth is set. addNeedsInfoList either replaces or extends the URL list and then refreshes
 * the grid. The nopic bitmap is decoded once and handed to BitmapManager as its default image.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.ui.R;
import com.fenlazo.unit.net.BitmapManager;

import java.util.ArrayList;

public class LoadGridViewAdapter extends MyAdapter {

	private ArrayList<String> urlList = new ArrayList<String>();

	private BitmapManager bmpManager;

	/**
	 * Reassigned on every getView call, so it only means something inside the current call.
	 */
	private ImgHolder holder;

	private Context mContext;

	private Bitmap deafult;

	/**
	 * Width passed in by the caller. With no listWidth, each cell edge is w / 3 in integer
	 * division: w = 1080 gives 360, and w = 100 gives 33.
	 */
	private int w = 0;

	/**
	 * When greater than zero, this replaces the w/3 edge. Only the four-argument constructor sets
	 * it.
	 */
	private int listWidth = 0;

	public LoadGridViewAdapter(Context context, int w, int h) {
		super(context);
		this.w = w;
		mContext = context;
		// Decoded once per adapter. The same bitmap is given to BitmapManager and used directly in
		// getView.
		deafult = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
		bmpManager = new BitmapManager(deafult, w, h);
	}

	public LoadGridViewAdapter(Context context, int w, int h, int listWidth) {
		super(context);
		this.w = w;
		this.listWidth = listWidth;
		mContext = context;
		deafult = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
		bmpManager = new BitmapManager(deafult, w, h);
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public String getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		// A new row gets its holder stored as the tag. The line after this block then reads the
		// tag back, so new and recycled rows follow the same path.
		if (convertView == null) {
			holder = new ImgHolder();
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
			convertView.setTag(holder);
		}
		holder = (ImgHolder) convertView.getTag();
		// w / 3 is integer division done before widening to float, so the remainder is dropped.
		float imgw = w / 3;
		float imgh = w / 3;
		if (listWidth > 0) {
			imgw = listWidth;
			imgh = listWidth;
		}
		if (urlList != null && urlList.size() > 0) {
			bmpManager.loadCutPic(mContext, url, holder.img, (int) imgw, (int) imgh);
		}
		else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imgw, (int) imgh);
			holder.img.setLayoutParams(params);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.img.setImageBitmap(deafult);
		}
		return convertView;
	}

	/**
	 * mode 1 clears the list first, and any other mode appends. A null or empty list still
	 * triggers notifyDataSetChanged, so calling with mode 1 and no data visibly empties the grid.
	 */
	public void addNeedsInfoList(ArrayList<String> arrayList, int mode) {
		// mode 1 replaces the current list instead of appending to it
		if (mode == 1) {
			urlList.clear();
		}
		if (arrayList != null && !arrayList.isEmpty()) {
			for (String url : arrayList) {
				urlList.add(url);
			}
			notifyDataSetChanged();
		}
		else {
			notifyDataSetChanged();
		}
	}

	class ImgHolder {
		ImageView img;
		TextView title;
	}
}
