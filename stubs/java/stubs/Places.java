package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a map service's place data: the table of places (stubs/data/places.txt, class-path
 * resource places.txt) that the geocoder stand-ins answer from (com.baidu.mapapi GeoCoder and the
 * backend's web geocoder).
 */
public class Places {
	public static class Place {
		public double lat, lng;
		public String address, province, city, district, street;
	}

	private static List<Place> places;

	private static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(Places.class.getClassLoader().getResourceAsStream("places.txt"), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\s+");
					Place p = new Place();
					p.lat = Double.parseDouble(f[0]);
					p.lng = Double.parseDouble(f[1]);
					p.province = f[2];
					p.city = f[3];
					p.district = f[4];
					p.street = f[5];
					// 直辖市的省和市同名,地址里只写一次
					p.address = (p.province.equals(p.city) ? "" : p.province) + p.city + p.district + p.street;
					list.add(p);
				}
			} catch (Exception e) {
				throw new IllegalStateException("places.txt: " + e);
			}
			places = list;
		}
		return places;
	}

	/**
	 * The first place whose address holds the text, else the first whose street, district or city
	 * the text names; null if none.
	 */
	public static Place byAddress(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		for (Place p : all()) {
			if (p.address.contains(text)) {
				return p;
			}
		}
		for (Place p : all()) {
			if (text.contains(p.street)) {
				return p;
			}
		}
		for (Place p : all()) {
			if (text.contains(p.district)) {
				return p;
			}
		}
		for (Place p : all()) {
			if (text.contains(p.city.replaceAll("市$", ""))) {
				return p;
			}
		}
		return null;
	}

	/** The place nearest to the point. */
	public static Place nearest(double lat, double lng) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : all()) {
			double dy = p.lat - lat;
			double dx = (p.lng - lng) * Math.cos(Math.toRadians(lat));
			double d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}
}
