/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a route drawn on the map, kept as its start and end markers; zoomToSpan centres the camera
 * between them.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

public class RouteOverlay {
	private final AMap map;
	private final LatLng start;
	private final LatLng end;
	private Marker startMarker;
	private Marker endMarker;

	RouteOverlay(AMap map, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	public void addToMap() {
		startMarker = map.addMarker(new MarkerOptions().position(start).title("起点"));
		endMarker = map.addMarker(new MarkerOptions().position(end).title("终点"));
	}

	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
			endMarker.remove();
		}
	}

	public void zoomToSpan() {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((start.latitude + end.latitude) / 2,
				(start.longitude + end.longitude) / 2), map.getCameraPosition().zoom));
	}
}
