/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkPath extends Path {
	WalkPath(LatLonPoint from, LatLonPoint to) {
		super(from, to);
	}
}
