/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 * The search service has no road or bus data: every mode answers, on the main thread with code 0,
 * one straight path from the start to the end.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** The mode, the city and night buses do not change a straight path. */
	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** Nor do the mode, the points to pass and the areas and road to avoid. */
	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final BusRouteResult result = new BusRouteResult(query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBusRouteSearched(result, 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final WalkRouteResult result = new WalkRouteResult(query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWalkRouteSearched(result, 0);
			}
		});
	}
}
