// Stand-in for the maps add-on: one marked point.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * The stateBitset is ignored here; the add-on applies that state to the marker.
	 */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
