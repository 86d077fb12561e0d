/*
 * Fetches the sites inside a map bounding box from a configured URL on a background thread and
 * shows them as map markers. onPreExecute shows the progress bar. doInBackground takes four
 * microdegree bounds, fetches a JSON array through getJSONfromURL and turns it into
 * SiteOverlayItems. onPostExecute hides the bar and swaps in the new marker overlay. A failed
 * request calls networkAlert on the UI thread and yields an empty list. The constructor must run
 * before getJSONfromURL, because it sets the static callBackUrl, and its context must be a
 * MainActivity.
 */
package com.briveza.cameraus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.briveza.cameraus.MainActivity;
import com.briveza.cameraus.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationData  extends AsyncTask<Integer, Integer, List<OverlayItem>>{
	/**
	 * Static, so it is shared by all tasks and overwritten by each new constructor call.
	 */
	private static String callBackUrl;
	private MyMapView mView;
	private MainActivity activity;  
	private ProgressBar activityBar;
	private MarkerItemizedOverlay overlay;
	private List<OverlayItem> siteslist; 
	
	
	public GetLocationData(MyMapView mapView, Context context, Drawable marker ) {
		mView = mapView;
		overlay = new MarkerItemizedOverlay(marker, context);
		callBackUrl = context.getResources().getString(R.string.call_back_url);
		activity = (MainActivity) context;
		activityBar = activity.findViewById(R.id.marker_progress);
	}

	protected void onPreExecute() {
		activityBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<OverlayItem> doInBackground(Integer... params) {
		// The order must match getBound's arguments: min longitude, min latitude, max longitude,
		// max latitude, all in microdegrees.
		int minx = params[0];
		int miny = params[1];
		int maxx = params[2];
		int maxy = params[3];
		JSONArray jres;
		
		try {
			 jres = getJSONfromURL(minx,miny,maxx,maxy);
		} catch (Exception ex) {
			// doInBackground runs off the UI thread, so the alert is posted to it.
			activity.runOnUiThread(new Runnable() {
			    public void run() {
			    	activity.networkAlert();
			    }
			});
			// An empty list makes onPostExecute keep the markers already on the map.
			siteslist = new ArrayList<OverlayItem>();

			return siteslist;
		}

		siteslist = convertToOverlayItems(jres);

		return siteslist;
	}

	
	private List<OverlayItem> convertToOverlayItems(JSONArray objectarr){
		
		List<OverlayItem> array = new ArrayList<OverlayItem>();
		GeoPoint point;
		Double lat = 0.0, lng = 0.0;
		String name;
		JSONObject siteobj;

		// The response could not be parsed as a JSON array
		if (objectarr == null) {
			return array;
		}

		// A JSONException stops the loop and returns only the items parsed before the bad entry.
		for (int i = 0; i < objectarr.length(); i++) {
			try {
				siteobj = objectarr.getJSONObject(i);
				lat = siteobj.getDouble("lat");
				lng = siteobj.getDouble("lng");
				name = siteobj.getString("name");
			} catch (JSONException e) {
				return array;
			}
			// GeoPoint takes integer microdegrees. For example, lat 40.7128 becomes 40712800; any
			// fraction past six decimals is truncated.
			point = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));

			SiteOverlayItem siteItem = new SiteOverlayItem(point,name);
			array.add(siteItem);
		}

		return array;
	}
	
	@Override
	protected void onPostExecute(List<OverlayItem> param) {

		activityBar.setVisibility(View.GONE);

		// siteslist is the same list passed in as param.
		if (!(this.siteslist.isEmpty())){

			// Every item is a SiteOverlayItem because convertToOverlayItems only creates those.
			for(OverlayItem item:siteslist)
				overlay.addOverlay((SiteOverlayItem)item);

			//Only add overlay if there are site in inside the screen
			mView.getOverlays().removeIf(o -> o instanceof MarkerItemizedOverlay);
			// Clears child views such as an open name bubble, since the old overlay that showed it
			// is gone.
			mView.removeAllViews();
			mView.getOverlays().add(overlay);
		}

		mView.postInvalidate();

	}

public static JSONArray getJSONfromURL(int minlng, int minlat,int maxlng, int maxlat) throws Exception{

		// For example, with bounds 9000000, 40000000, 11000000, 42000000 this gives
		// "?minlat=40000000&maxlat=42000000&minlng=9000000&maxlng=11000000".
		String url = callBackUrl + "?" +
		"minlat="+minlat+"&maxlat="+maxlat+
		"&minlng="+minlng+"&maxlng="+maxlng;

		InputStream is = null;
		String result = "";
		JSONArray jArray = null;

		HttpClient httpclient;
		HttpGet httpget;
		try{
			httpclient = new DefaultHttpClient();
			httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}catch(Exception e){
			// Request failures propagate so that doInBackground can raise the network alert.
			throw e;
		}

		BufferedReader reader;
		try{
			reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so one newline is appended per line.
				sb.append(line + "\n");
			}
			is.close();
			result=sb.toString();
		}catch(Exception e){

		}
		httpclient.getConnectionManager().shutdown();

		try{
			// If the body is not a JSON array, or reading failed and left result empty, jArray
			// stays null. The caller then gets an empty list.
			jArray = new JSONArray(result);
		}catch(JSONException e){

		}
		return jArray;
	}

}
