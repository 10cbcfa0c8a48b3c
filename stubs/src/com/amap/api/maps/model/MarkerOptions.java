/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * what a marker shows. The anchor only places the icon when drawing, so it is not kept.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
