/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a place's details; the search service here has none to give.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
