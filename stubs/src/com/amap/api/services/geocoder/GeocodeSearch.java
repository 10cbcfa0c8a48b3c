/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 * The search service has no address data, so a reverse-geocoding request gets no answer.
 */
package com.amap.api.services.geocoder;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
	}
}
