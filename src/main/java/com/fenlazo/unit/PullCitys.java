/*
 * Turns a province, city and county XML stream into Province objects with nested City and County
 * lists using a pull parser. Only start tags are handled, and the most recent province and city
 * act as parents, so nesting comes from document order. A city before any province, or a county
 * before any city, is dropped. getAllCounty parses the whole stream again for each lookup.
 */
package com.fenlazo.unit;

import android.util.Xml;

import com.fenlazo.bean.City;
import com.fenlazo.bean.County;
import com.fenlazo.bean.Province;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 解析city.xml: province(id,name) > city(id,name) > county(id,name)
 */
public class PullCitys {

	/**
	 * 全部省份及其城市、区县
	 */
	public static ArrayList<Province> getAllCity(InputStream is) {
		ArrayList<Province> provinces = new ArrayList<Province>();
		// A null stream gives an empty list, never null.
		if (is == null) {
			return provinces;
		}
		Province province = null;
		City city = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// A missing or non-numeric id becomes 0.
					int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
					String name = parser.getAttributeValue(null, "name");
					if ("province".equals(tag)) {
						province = new Province();
						province.setId(id);
						province.setName(name);
						provinces.add(province);
					} else if ("city".equals(tag) && province != null) {
						city = new City();
						city.setId(id);
						city.setName(name);
						// Each city keeps its province's id as provID.
						city.setProvID(province.getId());
						province.getCitys().add(city);
					} else if ("county".equals(tag) && city != null) {
						County county = new County();
						county.setId(id);
						county.setName(name);
						city.getCountys().add(county);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// A parse error stops the loop, and whatever was built up to that point is still
			// returned.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed in every case, so it cannot be reused by the caller.
				is.close();
			} catch (Exception e) {
			}
		}
		return provinces;
	}

	/**
	 * 按省名、城市名(不带省/市)找城市及其区县,找不到返回null
	 */
	public static City getAllCounty(InputStream is, String provinceName, String cityName) {
		for (Province province : getAllCity(is)) {
			// Exact, case-sensitive matches; the first matching city inside the first matching
			// province is returned.
			if (province.getName().equals(provinceName)) {
				for (City city : province.getCitys()) {
					if (city.getName().equals(cityName)) {
						return city;
					}
				}
			}
		}
		return null;
	}
}
