package com.jalvedex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.jalvedex.PapayaApp;
import com.jalvedex.web.TestPages;
import com.jalvedex.web.WebScriptBase;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTrackerTest.Geocoding.class)
public class LocationTrackerTest {
	/** The device's geocoder: every place is at "1 Harbour Road, Portsmouth". */
	@Implements(Geocoder.class)
	public static class Geocoding {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Address lines are joined with ", " in what the page reads.
			Address address = new Address(Locale.UK);
			address.setAddressLine(0, "1 Harbour Road");
			address.setAddressLine(1, "Portsmouth");
			return Collections.singletonList(address);
		}
	}

	/** A page that started the location manager gets the fixes, a rougher one dropped, and reads the last back with its address. */
	@Test
	public void fixReachesPageWithAddress() {
		WebScriptBase page = TestPages.open("static_home");
		// Fixes are passed to the page only once the manager is started.
		page.startLocationManager();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.8);
		fix.setLongitude(-1.1);
		fix.setAccuracy(10);
		// The current time, so the fix counts as fresh.
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) PapayaApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		// Fixes are handled on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The guard keeps pages without client_updatePosition free of script errors.
		assertEquals("javascript:if (typeof client_updatePosition != 'undefined') client_updatePosition('50.8','-1.1');",
				shadowOf(page.getWebView()).getLastLoadedUrl());
		assertEquals("[\"50.8\",\"-1.1\",\"1 Harbour Road, Portsmouth\"]", page.getCurrentPos());

		Location rougher = new Location(fix);
		rougher.setLatitude(51);
		// Accuracy of 500 m is rougher than the 10 m fix held, so it is dropped and 50.8 stays.
		rougher.setAccuracy(500);
		shadowOf(manager).simulateLocation(rougher);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50.8, LocationTracker.getInstance().getLastLocation().getLatitude(), 0);
		Location sharper = new Location(fix);
		sharper.setLatitude(50.9);
		// 5 m is sharper than 10 m, so this fix replaces it.
		sharper.setAccuracy(5);
		shadowOf(manager).simulateLocation(sharper);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[\"50.9\",\"-1.1\",\"1 Harbour Road, Portsmouth\"]", page.getCurrentPos());
	}
}
