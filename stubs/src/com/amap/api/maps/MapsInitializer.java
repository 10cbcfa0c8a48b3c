/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * the offline-map folder is only kept; nothing is downloaded or read.
 */
package com.amap.api.maps;

public class MapsInitializer {
	public static String sdcardDir = "";
}
