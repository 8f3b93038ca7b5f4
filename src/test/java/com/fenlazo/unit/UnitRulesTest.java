/*
 * Tests the input checks, page counts, place lookup and date formatting in StringUnit, PullCitys
 * and DateUnit. Each case passes a fixed value and asserts the accepted or returned result. For
 * place lookup, assertPlace and city read the bundled city.xml and compare the province, city and
 * district ids found for a set of names.
 */
package com.fenlazo.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlazo.bean.City;
import com.fenlazo.bean.County;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The checks the forms make, the paging, the geocoder's names against city.xml and the backend's times. */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

	@Test
	public void formChecksTakeOnlyWhatTheBackendTakes() {
		// A mobile number is accepted only as 11 digits with a leading 1. A 10- or 12-digit
		// number, a leading 2, a letter, a +86 prefix, null and empty are all refused.
		assertTrue(StringUnit.isMobileNO("13800001234"));
		for (String bad : new String[] {null, "", "1380000123", "138000012345", "23800001234", "1380000123a", "+8613800001234"}) {
			assertFalse(bad, StringUnit.isMobileNO(bad));
		}
		assertTrue(StringUnit.isEmail("zhang.san+1@mail.example.cn"));
		for (String bad : new String[] {null, "zhangsan", "zhang@", "zhang@mail", "zhang san@mail.cn", "a@b@mail.cn"}) {
			assertFalse(bad, StringUnit.isEmail(bad));
		}
		// Both the 18-character form ending in X and the 15-digit form pass. 17 or 19 characters,
		// a final Y and an x in the middle fail.
		assertTrue(StringUnit.isIdCard("51010719900101123X"));
		assertTrue(StringUnit.isIdCard("510107900101123"));
		for (String bad : new String[] {null, "51010719900101123", "5101071990010112345", "51010719900101123Y", "5101071990010112x3"}) {
			assertFalse(bad, StringUnit.isIdCard(bad));
		}
		// prices (quote, recharge): plain decimals, as the backend's offer and money take them
		assertTrue(StringUnit.isFloatNum("150"));
		assertTrue(StringUnit.isFloatNum("12.5"));
		// Besides words, units and signs, this refuses text that Double.parseDouble would accept:
		// exponent, type suffix, NaN, Infinity and hex floats.
		for (String bad : new String[] {null, "", "一百", "5元", "-5", "1e3", "12d", "NaN", "Infinity", "0x1p3"}) {
			assertFalse(bad, StringUnit.isFloatNum(bad));
		}
		// withdrawal: whole yuan, parsed with Integer.parseInt after the check
		assertTrue(StringUnit.isNumeric("500"));
		// Spaces, a sign and a decimal point are refused, so a value that passes can go to
		// Integer.parseInt without throwing.
		for (String bad : new String[] {null, "", "120.5", "-5", " 50", "5 0"}) {
			assertFalse(bad, StringUnit.isNumeric(bad));
		}
	}

	@Test
	public void countsAndPages() {
		// toInt falls back to 0 for null or non-numeric text, trims spaces, and cuts "25.0" down
		// to 25.
		assertEquals(0, StringUnit.toInt(null));
		assertEquals(0, StringUnit.toInt("共十条"));
		assertEquals(25, StringUnit.toInt(" 25 "));
		assertEquals(25, StringUnit.toInt("25.0"));
		// getSize is the page count rounded up: 11 items at 10 per page give 2, 31 at 15 give 3,
		// and no items give no pages.
		assertEquals(0, StringUnit.getSize(StringUnit.toInt(null), 10));
		assertEquals(1, StringUnit.getSize(1, 10));
		assertEquals(1, StringUnit.getSize(10, 10));
		assertEquals(2, StringUnit.getSize(11, 10));
		assertEquals(3, StringUnit.getSize(31, 15));
	}

	@Test
	public void geocoderNamesFindTheirIdsInCityXml() {
		assertPlace("四川省", "成都市", "武侯区", 23, 2301, 230103);
		assertPlace("北京市", "北京市", "海淀区", 1, 101, 10103);
		assertPlace("上海市", "上海市", "浦东新区", 2, 201, 20102);
		assertPlace("广东省", "深圳市", "南山区", 19, 1902, 190201);
		// A city under the wrong province, or empty names, finds nothing.
		assertNull(city("四川省", "深圳市"));
		assertNull(city("", ""));
	}

	@Test
	public void backendTimesShowAsDates() {
		String full = "yyyy-MM-dd HH:mm:ss";
		assertEquals("2024-03-05", DateUnit.FormatToDate("2024-03-05 14:07:09"));
		assertEquals("2024-03-05 14:07:09", DateUnit.FormatToDate("2024-03-05 14:07:09", full));
		assertEquals("2024-03-05 00:00:00", DateUnit.FormatToDate("2024-03-05", full));
		// The expected text is formatted in the JVM's default zone, so the test holds in any zone.
		// The 10-digit seconds and the 13-digit milliseconds must give the same instant.
		String local = new SimpleDateFormat(full).format(new Date(1709647629000L));
		assertEquals(local, DateUnit.FormatToDate("1709647629", full));
		assertEquals(local, DateUnit.FormatToDate("1709647629000", full));
		// what is no date stays as it came
		assertEquals("", DateUnit.FormatToDate(null));
		for (String odd : new String[] {"0000-00-00 00:00:00", "2024-02-30", "明天"}) {
			assertEquals(odd, DateUnit.FormatToDate(odd));
		}
	}

	/**
	 * city.xml is read again from the test classpath on each call. Both names first pass through
	 * StringUnit.getAddressOnly.
	 */
	private static City city(String province, String city) {
		return PullCitys.getAllCounty(UnitRulesTest.class.getClassLoader().getResourceAsStream("city.xml"),
				StringUnit.getAddressOnly(province), StringUnit.getAddressOnly(city));
	}

	private static void assertPlace(String province, String cityName, String district, int provinceId, int cityId, int districtId) {
		City city = city(province, cityName);
		assertNotNull(cityName, city);
		assertEquals(provinceId, city.getProvID());
		assertEquals(cityId, city.getId());
		// found stays 0 when no county has the name, so the assert fails with the district as its
		// message.
		int found = 0;
		for (County county : city.getCountys()) {
			if (county.getName().equals(district)) {
				found = county.getId();
			}
		}
		assertEquals(district, districtId, found);
	}
}
