package stubs;

/**
 * Stands in for the WeChat app that its sign-in goes through. This device has none installed.
 */
public final class WeChat {
	public static boolean installed = false;

	private WeChat() {
	}
}
