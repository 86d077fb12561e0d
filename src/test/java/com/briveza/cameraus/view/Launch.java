/*
 * Runs the app under Robolectric with native graphics, at the fix from the fix system property
 * (default 40.7566,-73.9866). It then saves the drawn screen to target/screen.png and prints each
 * site name and any alert message.
 */
package com.briveza.cameraus.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.briveza.cameraus.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The start: Robolectric hosts the app at the GPS fix -Dfix=LAT,LNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A value without a comma makes fix[1] throw ArrayIndexOutOfBoundsException.
		String[] fix = System.getProperty("fix", "40.7566,-73.9866").split(",");
		CameraSitesTest.giveFix(activity, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
		// FileOutputStream throws if the target folder does not exist.
		CameraSitesTest.drawFrame(activity).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		for (String name : CameraSitesTest.siteNames(LocationViewers.mapView))
			System.out.println("Site: " + name);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null)
			System.out.println("Alert: " + shadowOf(alert).getMessage());
	}
}
