/*
 * Adds a map view that pages can place over the current web view, with a location overlay and
 * marker overlays. showMap creates the MapView once and reuses it, resetting overlays to the
 * location overlay on later calls. setActive, called on page load and pause, stops location
 * display and, on activation, clears and detaches the map. Coordinates are integer microdegrees
 * (E6).
 */
package com.jalvedex.web;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalvedex.PapayaApp;
import com.jalvedex.location.AccuracyCircleOverlay;
import com.jalvedex.location.LocationHelper;
import com.jalvedex.location.LocationTracker;
import com.jalvedex.utils.DensityUtils;

import java.util.List;

public class WebViewMapController extends WebViewController {
	MapView mapView = null;
	AccuracyCircleOverlay locationOverlay;

	@Override
	public MapOverlay addOverlay(int latE6, int lonE6, String title, int level) {
		final GeoPoint gp = new GeoPoint(latE6, lonE6);
		final MapOverlay overlay = new MapOverlay(this, gp, title, level);
		if (mapView != null) {
			mapView.getOverlays().add(overlay);
			mapView.invalidate();
		}

		return overlay;
	}

	@Override
	public void centerMap(int latE6, int lonE6) {
		if (mapView != null) {
			final GeoPoint gp = new GeoPoint(latE6, lonE6);
			mapView.getController().animateTo(gp);
			mapView.getController().setZoom(17);
		}
	}

	@Override
	public void showMap(int x, int y, int width, int height) {
		// Registers for location updates before the map is built or reused.
		LocationTracker.getInstance().addListener(this);
		if (mapView == null) {
			mapView = new MapView(this.getOwnerActivity(),
					LocationHelper.getInstance().apiKey);
			mapView.setEnabled(true);
			mapView.setClickable(true);
			mapView.setBuiltInZoomControls(true);

			locationOverlay = new AccuracyCircleOverlay(this.getOwnerActivity(), mapView);
			mapView.getOverlays().add(locationOverlay);
			locationOverlay.runOnFirstFix(new MapFirstFixListener(this));
		} else {
			// Reuse drops marker overlays and detaches the map so it can be placed again.
			List overlays = mapView.getOverlays();
			overlays.clear();
			overlays.add(locationOverlay);
			DensityUtils.removeFromParent(mapView);
		}
		mapView.invalidate();

		this.enableMyLocationOverlay();

		mapView.setLayoutParams(DensityUtils.createLayoutParams(this.getOwnerActivity(), width, height, x, y));

		PPYWebView view = this.getCurrentView();
		if (view != null)
			view.addView(mapView);

		Location loc = LocationTracker.getInstance().getLastLocation();
		if (loc != null) {
			// Example: latitude 48.8566 becomes 48856600; the cast truncates toward zero.
			GeoPoint gp = new GeoPoint((int) (loc.getLatitude() * 1000000), (int) (loc.getLongitude() * 1000000));
			mapView.getController().animateTo(gp);
		}
		mapView.getController().setZoom(17);
	}

	@Override
	public void setActive(boolean active) {
		if (mapView != null) {
			locationOverlay.disableMyLocation();
			locationOverlay.disableCompass();
			if (active) {
				mapView.getOverlays().clear();
				DensityUtils.removeFromParent(mapView);
			}
		}

		if (active)
			LocationTracker.getInstance().removeListener(this);
		else
			LocationTracker.getInstance().pauseListener(this);
	}

	public void enableMyLocationOverlay() {
		if (mapView != null)
			locationOverlay.enableMyLocation();
	}

	@Override
	public boolean isLocationAvailable() {
		LocationManager locationManager = (LocationManager) PapayaApp
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return networkLocationEnabled;
	}

	@Override
	public void removeMapView() {
		DensityUtils.removeFromParent(mapView);
	}
}
