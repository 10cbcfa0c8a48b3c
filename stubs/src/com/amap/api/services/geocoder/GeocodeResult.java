/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {
	private final List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
