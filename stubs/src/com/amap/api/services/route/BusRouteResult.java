/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class BusRouteResult extends RouteResult<BusPath> {
	BusRouteResult(LatLonPoint from, LatLonPoint to) {
		super(from, to, new BusPath(from, to));
	}
}
