/*
 * Holds the site markers drawn on the map, highlights the tapped one and shows a bubble with its
 * name above it. current indexes the highlighted item, or is -1 when none is highlighted. A tap on
 * an item dismisses any earlier bubble, swaps in the highlight marker and inflates the bubble. A
 * tap anywhere on the map dismisses the bubble before the superclass dispatches the tap. The map
 * is looked up by R.id.map, so it must already be in the Activity's views when this is
 * constructed.
 */
package com.briveza.cameraus.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.briveza.cameraus.R;

import java.util.ArrayList;

public class MarkerItemizedOverlay extends ItemizedOverlay<SiteOverlayItem>{
	Context mContext;

	private ArrayList<SiteOverlayItem> mOverlays = new ArrayList<SiteOverlayItem>(); 
	private Drawable defaultmarker, highlightmarker; 

	private View viewBubble;
	private MyMapView map;
	private SiteOverlayItem mItem;

	private int current = -1;

	public MarkerItemizedOverlay(Drawable defaultMarker, Context context) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		mContext = context;
		map = ((Activity) mContext).findViewById(R.id.map);
		defaultmarker = defaultMarker;
		highlightmarker = context.getResources().getDrawable(R.drawable.bubblehighlight);
	}

	/**
	 * Restores the default marker on the highlighted item and removes the bubble view, resetting
	 * both to their "none" state.
	 */
	private void dismissBubble(){
		// clearout any highlighting
		if (current >= 0) {
			SiteOverlayItem item = mOverlays.get(current);
			int dWidth = defaultmarker.getIntrinsicWidth();
			int dHeight = defaultmarker.getIntrinsicHeight();
			// Anchors the marker's bottom centre on the point, as boundCenterBottom does. For
			// example, a 40x60 image gets bounds (-20, -60, 20, 0).
			defaultmarker.setBounds(-dWidth/2, -dHeight, dWidth/2, 0);
			item.setMarker(defaultmarker);
			current = -1;
		}

		if (viewBubble != null){
			map.removeView(viewBubble);
			viewBubble = null;
		}
	}

	
	private void addBubble(SiteOverlayItem item){
		mItem = item;
		GeoPoint geo = item.getPoint();
		// A bubble is only inflated when none is showing. Callers dismiss first so that the bubble
		// reflects the new item.
		if (viewBubble == null){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewBubble = inflater.inflate(R.layout.bubble, map, false);

			// The -50 y offset lifts the bubble above the point, bottom-centred.
			MapView.LayoutParams mvlp = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, 
					MapView.LayoutParams.WRAP_CONTENT, 
					geo, 0, -50, MapView.LayoutParams.BOTTOM_CENTER);

			TextView sitenametext = viewBubble.findViewById(R.id.camera_name);
			sitenametext.setText(item.getName());

			map.removeAllViews();
			map.addView(viewBubble, mvlp);
		}
	}

	public void addOverlay(SiteOverlayItem overlay) {
		// Duplicates found through equals are skipped. populate must follow each change so that
		// ItemizedOverlay rereads size and createItem.
		if (!mOverlays.contains(overlay)){
			mOverlays.add(overlay);
			this.populate();
		}
	}

	@Override
	protected SiteOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	} 

	@Override
	public boolean onTap(GeoPoint p, MapView mapView){
		// Dismissing first means a tap on empty map closes the bubble; super then calls onTap(int)
		// if a marker was hit.
		dismissBubble();
		return super.onTap(p, mapView);
	}

	protected boolean onTap(int index) {
		SiteOverlayItem item = mOverlays.get(index);

		dismissBubble();

		current = index;

		int dWidth = highlightmarker.getIntrinsicWidth();
		int dHeight = highlightmarker.getIntrinsicHeight();
		highlightmarker.setBounds(-dWidth/2, -dHeight, dWidth/2, 0);
		item.setMarker(highlightmarker);

		addBubble(item);

		return true;
	}

}
