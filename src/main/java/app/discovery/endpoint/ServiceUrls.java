/*
 * Joins one shared base URL with an endpoint path to form request URLs.
 */
package app.discovery.endpoint;

public class ServiceUrls {

	private static String baseUrl;

	public static String getUrl(ServiceEndpoint endpoint) {
		return baseUrl + endpoint.getPath();
	}

	public static void setBaseUrl(String newUrl) {
		// Drops one trailing slash, since each endpoint path already begins with one.
		if(newUrl.endsWith("/")) {
			newUrl = newUrl.substring(0, newUrl.length() - 1);
		}
		baseUrl = newUrl;
	}
}
