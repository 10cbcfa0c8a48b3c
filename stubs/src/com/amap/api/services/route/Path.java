/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a planned path, here the straight line between its ends, with its length in metres.
 */
package com.amap.api.services.route;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;

public class Path {
	private final float distance;

	Path(LatLonPoint from, LatLonPoint to) {
		float[] metres = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), metres);
		distance = metres[0];
	}

	public float getDistance() {
		return distance;
	}
}
