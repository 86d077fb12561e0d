// Stand-in for the maps add-on: markers drawn at their points.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private int populated;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * This only records the count, so createItem runs anew on each draw and tap; the add-on
	 * creates and keeps the items here.
	 */
	protected final void populate() {
		populated = size();
	}

	private Drawable marker(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < populated; i++) {
			Item item = createItem(i);
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker(item).draw(canvas);
			canvas.restore();
		}
	}

	/** Hands the topmost item whose marker holds the tapped pixel to onTap(int). */
	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point t = mapView.toPixels(tapped);
		for (int i = populated - 1; i >= 0; i--) {
			Item item = createItem(i);
			Point p = mapView.toPixels(item.getPoint());
			if (marker(item).getBounds().contains(t.x - p.x, t.y - p.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
