package com.briveza.cameraus.view;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/** Map that tells its listener, on each drawn frame, its centre and zoom then and before. */
public class MyMapView extends MapView {
	public interface OnChangeListener {
		void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom);
	}

	private OnChangeListener mListener;
	private GeoPoint mLastCenter;
	private int mLastZoom;

	public MyMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The listener tells a change from none; the first frame has nothing before it.
		if (mLastCenter != null)
			mListener.onChange(this, getMapCenter(), mLastCenter, getZoomLevel(), mLastZoom);
		mLastCenter = getMapCenter();
		mLastZoom = getZoomLevel();
	}
}
