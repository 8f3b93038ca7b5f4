package com.fenlazo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.imp.BackHandledInterface;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.imp.OnfFragmentToActivityListener;
import com.fenlazo.unit.ManagerActivity;
import com.fenlazo.widget.MyDialogAlert;

/**
 * 主页: four tabs, 0 首页 (CUIndex), 1 订单 (CUOrder), 2 发布 (CUInput), 3 我的 (CUUserCenter).
 * A tab's fragment is added the first time it is chosen and then attached or detached, so that it
 * builds its view again each time it is shown (the fragments keep their view and reload in
 * onActivityCreated). Results of the fragments' startActivityForResult reach them through
 * FragmentActivity.onActivityResult.
 */
public class CUMain extends FragmentActivity implements BackHandledInterface, OnfFragmentToActivityListener {
	private static final String[] TABS = { "首页", "订单", "发布", "我的" };
	private static final int[] ICONS = { R.drawable.mhome, R.drawable.morder, R.drawable.msend, R.drawable.muser };
	private static final int[] ICONS_SELECTED = { R.drawable.mhomec, R.drawable.morderc, R.drawable.msendc, R.drawable.muserc };

	private BaseFragment[] fragments = new BaseFragment[TABS.length];
	private View[] tabViews = new View[TABS.length];
	private int currentTab = -1;
	private BaseBackHandledFragment selectedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManagerActivity.getAppManager().addActivity(this);
		setContentView(R.layout.cumain_tab_layout);
		FragmentManager fm = getSupportFragmentManager();
		LinearLayout tabs = (LinearLayout) findViewById(android.R.id.tabs);
		for (int i = 0; i < TABS.length; i++) {
			// Fragments restored by the FragmentManager are taken back instead of added twice.
			fragments[i] = (BaseFragment) fm.findFragmentByTag(TABS[i]);
			View tab = getLayoutInflater().inflate(R.layout.cutab_item_view, tabs, false);
			((TextView) tab.findViewById(R.id.textview)).setText(TABS[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			tabs.addView(tab);
			tabViews[i] = tab;
		}
		setCurrentTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ManagerActivity.getAppManager().finishActivity(this);
	}

	/**
	 * Shows the tab's fragment; the fragment that is left hears of it through onActivityToFragment.
	 */
	public void setCurrentTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			if (i != index && fragments[i] != null && !fragments[i].isDetached()) {
				if (i == currentTab) {
					fragments[i].onActivityToFragment(TABS[index], null);
				}
				ft.detach(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.realtabcontent, fragments[index], TABS[index]);
		} else {
			ft.attach(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
		for (int i = 0; i < TABS.length; i++) {
			boolean selected = i == index;
			((ImageView) tabViews[i].findViewById(R.id.imageview)).setImageResource(selected ? ICONS_SELECTED[i] : ICONS[i]);
			((TextView) tabViews[i].findViewById(R.id.textview)).setTextColor(getResources().getColor(
					selected ? R.color.green : R.color.text_normal));
		}
	}

	private BaseFragment newFragment(int index) {
		switch (index) {
		case 1:
			return new CUOrder();
		case 2:
			return new CUInput();
		case 3:
			return new CUUserCenter();
		default:
			return new CUIndex();
		}
	}

	@Override
	public void setSelectedFragment(BaseBackHandledFragment backHandledFragment) {
		selectedFragment = backHandledFragment;
	}

	/**
	 * A fragment asks for a tab by its name, e.g. CUInput asks for "订单" after publishing.
	 */
	@Override
	public void onFragmentToActivity(String tag, Bundle data) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i].equals(tag)) {
				setCurrentTab(i);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (selectedFragment != null && selectedFragment.onBackPressed()) {
			return;
		}
		new MyDialogAlert(this, getString(R.string.stop_app), getString(R.string.stop_app_content), new OnMyMultiClickListener() {
			@Override
			public void onMySureClick() {
				ManagerActivity.getAppManager().AppExit(CUMain.this);
			}

			@Override
			public void onMyCancelClick() {
			}
		}).show();
	}
}
