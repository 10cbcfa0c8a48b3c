/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
