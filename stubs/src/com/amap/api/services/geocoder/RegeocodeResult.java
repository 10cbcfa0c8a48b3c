/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
