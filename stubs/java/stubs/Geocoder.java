package stubs;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the map service's web reverse geocoder (GET /geocoder?location=<lat>,<lng>&output=json):
 * answers with the nearest place of stubs.Places, in the shape JsonData.getCity reads.
 */
final class Geocoder {
	private Geocoder() {
	}

	static JSONObject answer(String location) {
		Backend.Rec reply = new Backend.Rec();
		String[] latLng = location == null ? new String[0] : location.split(",");
		Places.Place p = null;
		try {
			p = latLng.length == 2 ? Places.nearest(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())) : null;
		} catch (NumberFormatException e) {
			p = null;
		}
		if (p == null) {
			return new JSONObject(reply.set("status", "INVALID_PARAMETERS"));
		}
		Backend.Rec component = new Backend.Rec().set("province", p.province).set("city", p.city)
				.set("district", p.district).set("street", p.street).set("street_number", "");
		Backend.Rec result = new Backend.Rec().set("location", Map.of("lat", p.lat, "lng", p.lng))
				.set("formatted_address", p.address).set("business", "").set("addressComponent", component)
				.set("cityCode", 0);
		return new JSONObject(reply.set("status", "OK").set("result", result));
	}
}
