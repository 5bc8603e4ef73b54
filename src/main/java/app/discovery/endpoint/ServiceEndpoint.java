/*
 * Lists the server scripts the client calls; each constant carries a path starting with a slash,
 * which ServiceUrls appends to the shared base URL.
 */
package app.discovery.endpoint;

public enum ServiceEndpoint {
	updateDiscoveryService("/ajax/finderDataService/listUpdates.php"),
	updateService("/ajax/finderDataService/getUpdates.php"),
	searchService("/ajax/finderDataService/search.php"),
	discoveryService("/ajax/finderDataService/discover.php"),
	getAmenityService("/ajax/finderDataService/getAmenity.php"),
	getUpdateInfoService("/ajax/finderDataService/getUpdateInfo.php");

	private final String path;

	ServiceEndpoint(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
