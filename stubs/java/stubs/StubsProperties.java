package stubs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads stubs/data/stubs.properties (class-path resource stubs.properties), the settings of the
 * stand-ins for the outside services.
 */
public class StubsProperties {
	private static Properties properties;

	public static synchronized String get(String key) {
		if (properties == null) {
			properties = new Properties();
			try (InputStream is = StubsProperties.class.getClassLoader().getResourceAsStream("stubs.properties")) {
				properties.load(new InputStreamReader(is, "UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException("stubs.properties: " + e);
			}
		}
		return properties.getProperty(key, "").trim();
	}
}
