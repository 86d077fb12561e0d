/*
 * Lays out a full-size map together with a my-location overlay and compass, and starts a site
 * fetch whenever the visible region is known or changes. init builds the map at zoom 14 and
 * registers a first-fix callback that centres on the user and sets firstFixCentered. A Handler
 * then polls getBound every 100 ms until the map has a nonzero span and the first fix has
 * happened. After that, the change listener calls getBound on each centre or zoom change. mapView
 * and firstFixCentered are static, so every instance shares them.
 */
package com.briveza.cameraus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.briveza.cameraus.R;

public class LocationViewers extends LinearLayout {
	public static MyMapView mapView;
	private MyLocationOverlay myLocation;

	/**
	 * Set to 0 until the first location fix centres the map, then set to 1.
	 */
	private static int firstFixCentered;

	private Handler updateHandler = new Handler();
	private Runnable waitForMapTimeTask;

	private Drawable mydrawable;
	private Context mycontext;

	private class MapViewChangeListener implements MyMapView.OnChangeListener {
		public void onChange(MapView view, GeoPoint newCenter,
				GeoPoint oldCenter, int newZoom, int oldZoom) {
			// Skips notifications where neither the centre nor the zoom moved, which avoids
			// redundant fetches.
			if (!newCenter.equals(oldCenter) || newZoom != oldZoom) {
				getBound();
			}
		}
	}

	public LocationViewers(Context context) {
		super(context);
		init(context);
	}

	public LocationViewers(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public void init(Context context) {
		waitForMapTimeTask = new Runnable() {
			public void run() {

				boolean mapIsLoaded = getBound();
				// Each poll that finds a nonzero span also starts a fetch through getBound, so
				// fetches repeat every 100 ms until the first fix arrives.
				if (mapIsLoaded == true && firstFixCentered != 0) {
					return;
				} else {
					updateHandler.postDelayed(waitForMapTimeTask, 100);
				}
				return;
			}
		};

		mycontext = context;
		firstFixCentered = 0;
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutParams linearparam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(linearparam);        

		String api = getResources().getString(R.string.map_api_key);

		mapView = new MyMapView(getContext(), api);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setOnChangeListener(new MapViewChangeListener());

		mapView.setId(R.id.map);
		this.addView(mapView);

		mapView.getController().setZoom(14);

		myLocation = new MyLocationOverlay(context,mapView);
		myLocation.enableCompass();
		myLocation.enableMyLocation();
		myLocation.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				mapView.getController().animateTo(myLocation.getMyLocation());
				mapView.getController().stopAnimation(true);
				mapView.postInvalidate();
				// Read by the polling task to stop rescheduling itself.
				firstFixCentered = 1;
			}
		});
		mapView.getOverlays().add(myLocation);

		mydrawable = getResources().getDrawable(R.drawable.bubble);

		updateHandler.postDelayed(waitForMapTimeTask, 100);
	}

	private boolean getBound() {
		int mLatSpan = mapView.getLatitudeSpan();
		int mLngSpan = mapView.getLongitudeSpan();

		// A zero span means the map has not been laid out yet, so no bounds exist.
		if (mLatSpan != 0 && mLngSpan != 0){

			// A new task is needed per fetch because an AsyncTask executes only once; each
			// replaces the last overlay.
			GetLocationData getLocationDataTask = new GetLocationData(mapView, mycontext, mydrawable);

			GeoPoint mcenter = mapView.getMapCenter();
			// The bounds are the centre plus or minus half the span. For example, a centre
			// longitude of 10000000 with a span of 2000000 gives min 9000000 and max 11000000.
			getLocationDataTask.execute(
					mcenter.getLongitudeE6() - mapView.getLongitudeSpan()/2,
					mcenter.getLatitudeE6() - mapView.getLatitudeSpan()/2,
					mcenter.getLongitudeE6() + mapView.getLongitudeSpan()/2,
					mcenter.getLatitudeE6() + mapView.getLatitudeSpan()/2
					);

			return true;
		}
		return false;
	}

	public MapView getMapView() {
		return mapView;
	}

}
