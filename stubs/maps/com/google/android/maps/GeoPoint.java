// Stand-in for the maps add-on: a point in microdegrees, equal by value.
package com.google.android.maps;

public record GeoPoint(int latitudeE6, int longitudeE6) {
	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
