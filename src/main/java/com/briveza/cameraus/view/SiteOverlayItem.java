/*
 * Marker for one camera site that carries the site name as the item title and passes no snippet.
 */
package com.briveza.cameraus.view;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** A camera site; equal to another with the same point and name. */
public class SiteOverlayItem extends OverlayItem {

	public SiteOverlayItem(GeoPoint point, String name) {
		super(point, name, null);
	}

	public String getName() {
		return getTitle();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SiteOverlayItem && getPoint().equals(((SiteOverlayItem) o).getPoint())
				&& getName().equals(((SiteOverlayItem) o).getName());
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares (point hash times 31, plus name hash),
		// so equal items share a hash.
		return getPoint().hashCode() * 31 + getName().hashCode();
	}
}
