/*
 * Builds one pager page per URL, created the first time the pager asks for its position and then
 * kept in pages for reuse. Each newly built page starts a background thread that fetches its
 * bitmap scaled to the screen size and posts it to the handler with the page position as msg.what.
 * The handler hides that page's spinner and shows either the image or a failure text.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.unit.net.UrlUitl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 查看图片: pages through the images of "urlList" (ArrayList<String>) or "urlArray" (String[]),
 * starting at "index" (kept within the list). A tap on a picture closes the screen.
 */
public class PhotosActivity extends Activity {
	private ArrayList<String> urlList;
	/**
	 * Indexed like urlList; a null slot is a page that has not been built yet.
	 */
	private View[] pages;
	private int mScreenWidth;
	private int mScreenHeight;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The page is always present here, because load() starts only after its view has been
			// stored in pages.
			View page = pages[msg.what];
			page.findViewById(R.id.photos_item_progress).setVisibility(View.GONE);
			if (msg.obj != null) {
				((ImageView) page.findViewById(R.id.photos_item_img)).setImageBitmap((Bitmap) msg.obj);
			} else {
				((TextView) page.findViewById(R.id.photos_item_txt)).setText(R.string.msg_load_image_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		urlList = getIntent().getStringArrayListExtra("urlList");
		if (urlList == null) {
			// urlList takes precedence over urlArray; with neither extra the list is empty and the
			// pager has no pages.
			urlList = new ArrayList<String>();
			String[] urlArray = getIntent().getStringArrayExtra("urlArray");
			if (urlArray != null) {
				urlList.addAll(Arrays.asList(urlArray));
			}
		}
		int index = getIntent().getIntExtra("index", 0);
		pages = new View[urlList.size()];

		ViewPager viewPager = (ViewPager) findViewById(R.id.photos_viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				if (pages[position] == null) {
					pages[position] = getLayoutInflater().inflate(R.layout.photos_item, null);
					((TextView) pages[position].findViewById(R.id.photos_item_txt)).setText((position + 1) + "/" + pages.length);
					pages[position].findViewById(R.id.photos_item_img).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					load(position);
				}
				((ViewPager) container).addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
		});
		viewPager.setCurrentItem(index);
	}

	private void load(final int position) {
		new Thread() {
			@Override
			public void run() {
				// A null result reaches the handler as msg.obj and is shown as a load failure.
				Bitmap bmp = UrlUitl.returnBitMap(urlList.get(position), mScreenWidth, mScreenHeight);
				handler.sendMessage(handler.obtainMessage(position, bmp));
			}
		}.start();
	}
}
