// Stand-in for the maps add-on: a flat map, 256 * 2^zoom pixels per 360 degrees, with no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;

	/**
	 * The apiKey is ignored here; the add-on uses it to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		final GeoPoint point;
		final int x, y;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}

	public class MapController {
		public void setZoom(int level) {
			// This takes any level without clamping, unlike the add-on, which keeps it between 1
			// and 21.
			moveTo(center, level);
		}

		/**
		 * This moves at once, while the add-on animates the pan.
		 */
		public void animateTo(GeoPoint point) {
			moveTo(point, zoom);
		}

		/**
		 * Does nothing; the add-on stops a running animation.
		 */
		public void stopAnimation(boolean jumpToFinish) {
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * No controls appear, unlike in the add-on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() / scale());
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() / scale());
	}

	private void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = newZoom;
		requestLayout();
		invalidate();
	}

	/** Pixels per microdegree. */
	private double scale() {
		return 256.0 * (1 << zoom) / 360E6;
	}

	Point toPixels(GeoPoint p) {
		return new Point((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * scale()),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * scale()));
	}

	private GeoPoint fromPixels(float x, float y) {
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale()),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale()));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
	}

	/** Each child stands with its bottom centre at its point plus (x, y): the app's one alignment. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = toPixels(lp.point);
			p.offset(lp.x - child.getMeasuredWidth() / 2, lp.y);
			child.layout(p.x, p.y - child.getMeasuredHeight(), p.x + child.getMeasuredWidth(), p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8ECE0);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	/** A drag pans the map; a tap goes to the overlays, top first, until one takes it. */
	private final GestureDetector gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent down, MotionEvent now, float dx, float dy) {
			moveTo(fromPixels(getWidth() / 2f + dx, getHeight() / 2f + dy), zoom);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent tap) {
			GeoPoint tapped = fromPixels(tap.getX(), tap.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(tapped, MapView.this))
					break;
			return true;
		}
	});

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return true;
	}
}
