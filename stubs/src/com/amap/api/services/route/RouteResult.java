/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a route search's answer, one path from start to end.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteResult<P extends Path> {
	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;
	private final List<P> paths;

	RouteResult(LatLonPoint startPos, LatLonPoint targetPos, P path) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = Collections.singletonList(path);
	}

	public List<P> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
