/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a point as the search service takes it; Parcelable so that screens pass it in intents.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLonPoint implements Parcelable {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLonPoint> CREATOR = new Parcelable.Creator<LatLonPoint>() {
		@Override
		public LatLonPoint createFromParcel(Parcel source) {
			return new LatLonPoint(source.readDouble(), source.readDouble());
		}

		@Override
		public LatLonPoint[] newArray(int size) {
			return new LatLonPoint[size];
		}
	};
}
