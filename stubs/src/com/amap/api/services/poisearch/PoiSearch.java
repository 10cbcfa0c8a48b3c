/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt).
 * The search service has no place data of its own: it searches the markers of the map shown by
 * the asking screen (a title or snippet containing the keyword), and answers on the main thread
 * with code 0.
 */
package com.amap.api.services.poisearch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;

		/** The type and the city do not narrow the search here. */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}
	}

	private final Context context;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		MapView mapView = context instanceof Activity
				? findMapView(((Activity) context).getWindow().getDecorView()) : null;
		if (mapView != null) {
			for (Marker marker : mapView.getMap().getMapScreenMarkers()) {
				String title = marker.getTitle();
				String snippet = marker.getSnippet();
				if ((title != null && title.contains(query.keyword)) || (snippet != null && snippet.contains(query.keyword))) {
					pois.add(new PoiItem(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude), title, snippet));
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, pois), 0);
				}
			}
		});
	}

	private static MapView findMapView(View view) {
		if (view instanceof MapView) {
			return (MapView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				MapView found = findMapView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
