/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 * The location device: it stands still at a place set by the system property "amap.location"
 * ("latitude,longitude"; a default in the city, city code 0513) and answers a request with
 * that one fix, delivered on the main thread. Set the property to "" for a device that finds no
 * fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	static final String LBS = "lbs";
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String[] place = System.getProperty("amap.location", "31.9802,120.8943").split(",");
		if (place.length < 2) {
			return;
		}
		final AMapLocation fix = new AMapLocation(Double.parseDouble(place[0].trim()),
				Double.parseDouble(place[1].trim()), "0513");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(fix);
			}
		});
	}

	/** Drops the fix not yet delivered. */
	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
