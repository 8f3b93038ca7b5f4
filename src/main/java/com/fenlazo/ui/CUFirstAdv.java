/*
 * Inflates each layout in PAGES into a page view with a matching dot, and serves those views to a
 * ViewPager through a PagerAdapter built over the same list. Each page change repaints the dots so
 * that only the current one uses the selected drawable. The click listener that leaves the guide
 * is set only on the last page's image.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 首次启动引导页: four pages with dots; a tap on the last page goes on to the login.
 */
public class CUFirstAdv extends Activity {
	private static final int[] PAGES = { R.layout.cufirstadv0, R.layout.cufirstadv1, R.layout.cufirstadv2,
			R.layout.cufirstadv3 };
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * One dot per page, indexed like PAGES, so showDot can use the pager position directly as a
	 * dot index.
	 */
	private ImageView[] dots = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cufirstadv_layout);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated with no parent and kept in pageViews; the adapter adds and removes these
			// same views, so a page is never inflated twice.
			pageViews.add(getLayoutInflater().inflate(PAGES[i], null));
			dots[i] = new ImageView(this);
			dots[i].setPadding(8, 8, 8, 8);
			dotLayout.addView(dots[i]);
		}
		pageViews.get(PAGES.length - 1).findViewById(R.id.guide_activity_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CUFirstAdv.this, CULoginActivity.class));
				// Finishing here takes the guide off the back stack, so Back from the login does
				// not return to it.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The listener is not called for the starting page, so the first dot is marked by hand.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.gifts_dot_selected : R.drawable.gifts_dot_normal);
		}
	}
}
