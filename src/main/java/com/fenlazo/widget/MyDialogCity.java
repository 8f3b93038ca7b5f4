/*
 * Dialog for picking a province, a city and, when level is 3 or more, a county from three
 * side-by-side lists. A province tap rebuilds the city list and empties the county list through
 * selectProvince, and a city tap rebuilds the county list through selectCity. The fields province,
 * city and county hold the current pick, and each higher pick resets the lower ones to null. The
 * constructor can preselect from currentNames, and each button dismisses the dialog before calling
 * the listener.
 */
package com.fenlazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlazo.adapter.ChoiceAdapter;
import com.fenlazo.bean.City;
import com.fenlazo.bean.County;
import com.fenlazo.bean.Province;
import com.fenlazo.imp.MyCityClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

/**
 * 区域选择: province, city and (with level 3) county side by side. 确定 reports the names and ids
 * chosen ("" and 0 where none is), 取消 reports OnCityCancel. currentNames ("省.市") preselects
 * the current choice. type is the caller's and changes nothing here.
 */
public class MyDialogCity extends Dialog implements View.OnClickListener {
	private ArrayList<Province> provinces;
	private MyCityClickListener listener;
	private int level;
	private Province province;
	private City city;
	private County county;
	private ListView stateList, cityList, areaList;

	public MyDialogCity(Context context, ArrayList<Province> provinces, MyCityClickListener listener, int level,
			String currentNames, int type) {
		super(context, R.style.mydialog);
		// A null list becomes an empty one, which leaves the province list blank.
		this.provinces = provinces != null ? provinces : new ArrayList<Province>();
		this.listener = listener;
		this.level = level;
		setContentView(R.layout.dialog_city_layout);
		stateList = (ListView) findViewById(R.id.dialog_city_state);
		cityList = (ListView) findViewById(R.id.dialog_city_acity);
		areaList = (ListView) findViewById(R.id.dialog_city_area);
		// The county list is hidden below level 3 but still filled; onClick then drops any county.
		if (level < 3) {
			areaList.setVisibility(View.GONE);
		}
		findViewById(R.id.dialog_city_ok).setOnClickListener(this);
		findViewById(R.id.dialog_city_cancel).setOnClickListener(this);

		String[] names = new String[this.provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.provinces.get(i).getName();
		}
		stateList.setAdapter(new ChoiceAdapter(context, names));
		stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(position, null);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(position);
			}
		});
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// city is already set here, because the county list only has rows after selectCity
				// has filled it.
				county = city.getCountys().get(position);
			}
		});

		if (currentNames != null) {
			// split takes a regex, so the dot is escaped: "四川.成都" gives ["四川", "成都"], and only
			// these first two parts are used.
			String[] current = currentNames.split("\\.");
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(current[0])) {
					stateList.setItemChecked(i, true);
					stateList.setSelection(i);
					selectProvince(i, current.length > 1 ? current[1] : null);
					break;
				}
			}
		}
	}

	private void selectProvince(int position, String cityName) {
		province = provinces.get(position);
		city = null;
		county = null;
		ArrayList<City> citys = province.getCitys();
		String[] names = new String[citys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = citys.get(i).getName();
		}
		cityList.setAdapter(new ChoiceAdapter(getContext(), names));
		cityList.clearChoices();
		// An empty adapter clears the counties left over from the previous city.
		areaList.setAdapter(new ChoiceAdapter(getContext(), new String[0]));
		// No break: with duplicate city names each match is selected in turn, and the last one
		// ends up as city.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(cityName)) {
				cityList.setItemChecked(i, true);
				cityList.setSelection(i);
				selectCity(i);
			}
		}
	}

	private void selectCity(int position) {
		city = province.getCitys().get(position);
		county = null;
		ArrayList<County> countys = city.getCountys();
		String[] names = new String[countys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = countys.get(i).getName();
		}
		areaList.setAdapter(new ChoiceAdapter(getContext(), names));
		areaList.clearChoices();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.dialog_city_ok) {
			// Choosing only a province reports (name, "", "", id, 0, 0).
			listener.OnCityClick(province != null ? province.getName() : "", city != null ? city.getName() : "",
					county != null && level >= 3 ? county.getName() : "", province != null ? province.getId() : 0,
					city != null ? city.getId() : 0, county != null && level >= 3 ? county.getId() : 0);
		} else {
			listener.OnCityCancel();
		}
	}
}
