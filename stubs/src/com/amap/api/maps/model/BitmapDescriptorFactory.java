/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0);
	}
}
