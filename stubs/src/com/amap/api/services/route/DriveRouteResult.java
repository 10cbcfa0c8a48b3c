/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult extends RouteResult<DrivePath> {
	DriveRouteResult(LatLonPoint from, LatLonPoint to) {
		super(from, to, new DrivePath(from, to));
	}
}
