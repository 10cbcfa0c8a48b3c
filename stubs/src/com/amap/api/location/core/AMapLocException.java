/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * the error state of a fix; 0 means none.
 */
package com.amap.api.location.core;

public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
