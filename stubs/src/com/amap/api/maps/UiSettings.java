/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * the map's controls; nothing is drawn, the choice is kept.
 */
package com.amap.api.maps;

public class UiSettings {
	private boolean scaleControlsEnabled;

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}
