/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a marker's icon, kept as the drawable's resource id (0 for the default marker).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
