/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkRouteResult extends RouteResult<WalkPath> {
	WalkRouteResult(LatLonPoint from, LatLonPoint to) {
		super(from, to, new WalkPath(from, to));
	}
}
