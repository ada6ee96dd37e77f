// Stand-in for the Baidu map SDK's GeoCoder: the code only creates and destroys it.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/**
	 * This does nothing here, unlike the SDK, where destroy frees the search object's resources.
	 */
	public void destroy() {
	}
}
