/*
 * Copies latitude and longitude from a search-service point into a map LatLng; a null point throws
 * NullPointerException.
 */
package com.ralsalia.ntsmk.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图工具：搜索服务的坐标转换为地图的坐标
 */
public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
