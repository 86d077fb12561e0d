/*
 * Robolectric tests that open MainActivity, serve canned answers from a local HttpServer on the
 * port of call_back_url, and record each request's query string. A test calls start to set the
 * answer and open the app at a GPS fix, then checks the map centre, the overlays, the requested
 * bounds, alerts or the tap bubble. The static helpers giveFix, drawFrame and siteNames are also
 * used by Launch.
 */
package com.briveza.cameraus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.location.*;
import android.view.*;
import android.widget.TextView;

import com.briveza.cameraus.*;
import com.google.android.maps.*;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraSitesTest {
	/**
	 * These coordinates equal the fix that start gives, so this site lies at the map centre;
	 * tapShowsTheSiteInABubble taps just above that centre.
	 */
	private static final String SITE = "{\"name\":\"Times Sq\",\"lat\":40.75,\"lng\":-73.984375}";
	private final List<String> queries = new ArrayList<>();
	/**
	 * The handler reads this at each request, so a later start call in the same test changes what
	 * the running server returns.
	 */
	private String answer;
	private HttpServer server;
	private Activity activity;

	@After
	public void stopServer() {
		// The server is null when a test never served an answer, as with open or start(null);
		// stopping it frees the port for the next test.
		if (server != null)
			server.stop(0);
	}

	/** Hands the app a GPS fix as the device would, then lets the start-up poll fetch. */
	static void giveFix(Activity activity, double lat, double lng) {
		// AsyncTask work then runs on the calling thread instead of a pool, so a fetch finishes
		// while the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static Bitmap drawFrame(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// Drawing the decor view runs MyMapView.dispatchDraw, which is what reports a centre
		// change to its listener; reloadsAfterADrag relies on this.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		return picture;
	}

	static List<String> siteNames(MapView map) {
		List<String> names = new ArrayList<>();
		// Index 0 is the MyLocationOverlay (see opensTheMap); every later overlay is cast to
		// MarkerItemizedOverlay, so any other kind there throws ClassCastException.
		for (Object overlay : map.getOverlays().subList(1, map.getOverlays().size()))
			for (int i = 0; i < ((MarkerItemizedOverlay) overlay).size(); i++)
				names.add(((MarkerItemizedOverlay) overlay).createItem(i).getName());
		return names;
	}

	private MyMapView open() {
		activity = Robolectric.setupActivity(MainActivity.class);
		return activity.findViewById(R.id.map);
	}

	/** Opens the app at a GPS fix, served answer (by no server when null). */
	private MyMapView start(String answer) throws Exception {
		this.answer = answer;
		// The server is created once per test; later start calls only swap the answer.
		if (answer != null && server == null) {
			int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.call_back_url)).getPort();
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			server.createContext("/", exchange -> {
				queries.add(exchange.getRequestURI().getQuery());
				// A length of 0 sends the body chunked, ending when the exchange closes.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(this.answer.getBytes());
				exchange.close();
			});
			server.start();
		}
		MyMapView map = open();
		giveFix(activity, 40.75, -73.984375);
		return map;
	}

	private String visibleBounds(MyMapView map) {
		GeoPoint c = map.getMapCenter();
		// Half spans in microdegrees. At zoom 14 the stub has 360E6 / (256 * 16384) ≈ 85.83
		// microdegrees per pixel, so a 480-pixel-wide map spans 41198 and lng is 20599.
		int lat = map.getLatitudeSpan() / 2, lng = map.getLongitudeSpan() / 2;
		// The test compares exact strings, so key order and integer formatting must match the
		// app's query.
		return "minlat=" + (c.getLatitudeE6() - lat) + "&maxlat=" + (c.getLatitudeE6() + lat) + "&minlng="
				+ (c.getLongitudeE6() - lng) + "&maxlng=" + (c.getLongitudeE6() + lng);
	}

	private void touch(MyMapView map, float x, float y, int... actions) {
		for (int action : actions)
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void opensTheMap() {
		MyMapView map = open();
		assertTrue(map.getParent() instanceof LocationViewers);
		assertEquals(14, map.getZoomLevel());
		assertTrue(map.getOverlays().get(0) instanceof MyLocationOverlay);
		assertEquals(View.GONE, activity.findViewById(R.id.marker_progress).getVisibility());
	}

	@Test
	public void centresOnTheFirstFixAndStopsPolling() throws Exception {
		MyMapView map = start("[]");
		// Both coordinates are exact binary fractions, so multiplying by 1E6 and truncating gives
		// exactly these values.
		assertEquals(new GeoPoint(40750000, -73984375), map.getMapCenter());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, queries.size());
	}

	@Test
	public void loadsTheSitesOfTheVisibleArea() throws Exception {
		MyMapView map = start("[" + SITE + ",{\"name\":\"Park\",\"lat\":40.7536,\"lng\":-73.98}]");
		assertEquals(List.of(visibleBounds(map)), queries);
		assertEquals(List.of("Times Sq", "Park"), siteNames(map));
		assertEquals(2, map.getOverlays().size());
		assertEquals(View.GONE, activity.findViewById(R.id.marker_progress).getVisibility());
	}

	@Test
	public void reloadsAfterADrag() throws Exception {
		MyMapView map = start("[" + SITE + "]");
		drawFrame(activity);
		touch(map, 100, 100, MotionEvent.ACTION_DOWN);
		// A 60-pixel drag to the right moves the centre about 60 * 85.83 ≈ 5150 microdegrees west
		// at zoom 14.
		touch(map, 160, 100, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		// No request yet, because the map reports the move only at the next drawn frame.
		assertEquals(1, queries.size());
		drawFrame(activity);
		assertEquals(List.of(queries.get(0), visibleBounds(map)), queries);
		ShadowLooper.idleMainLooper();
		// Still two overlays, so the new sites replace the old marker overlay instead of being
		// added beside it.
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void alertsWhenTheRequestFails() throws Exception {
		// No server listens, so the request to call_back_url's port cannot connect.
		MyMapView map = start(null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, map.getOverlays().size());
	}

	@Test
	public void tapShowsTheSiteInABubble() throws Exception {
		MyMapView map = start("[" + SITE + "]");
		Drawable marker = activity.getDrawable(R.drawable.bubblehighlight);
		SiteOverlayItem item = ((MarkerItemizedOverlay) map.getOverlays().get(1)).createItem(0);
		// The marker's bounds extend upward from the site's pixel, so a tap 10 pixels above the
		// centre falls inside them.
		touch(map, map.getWidth() / 2, map.getHeight() / 2 - 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("Times Sq", ((TextView) map.getChildAt(0).findViewById(R.id.camera_name)).getText().toString());
		assertSame(marker.getConstantState(), item.getMarker(0).getConstantState());
		// The corner pixel hits no marker, which closes the bubble and restores the marker.
		touch(map, 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(0, map.getChildCount());
		assertNotSame(marker.getConstantState(), item.getMarker(0).getConstantState());
	}

	@Test
	public void answersThatAreNotAPlainSiteList() throws Exception {
		String later = SITE.replace("Times Sq", "Later");
		// The test expects only the first name, so the entry after the one with no point is
		// dropped too.
		assertEquals(List.of("Times Sq"), siteNames(start("[" + SITE + ",{\"name\":\"no point\"}," + later + "]")));
		assertEquals(1, start("<html>busy</html>").getOverlays().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Two identical sites give one name, in line with SiteOverlayItem's equality.
		assertEquals(List.of("Times Sq"), siteNames(start("[" + SITE + "," + SITE + "]")));
	}
}
