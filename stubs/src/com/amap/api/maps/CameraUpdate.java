/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a camera move, applied by AMap.animateCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
