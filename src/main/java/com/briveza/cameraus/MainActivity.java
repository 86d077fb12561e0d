/*
 * Hosts the screen inflated from the main layout, tells the map base class no route is shown, and
 * offers an OK-only dialog with the network_error message.
 */
package com.briveza.cameraus;

import android.app.AlertDialog;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

public class MainActivity extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void networkAlert() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.network_error)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
