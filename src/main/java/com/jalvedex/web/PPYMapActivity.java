package com.jalvedex.web;

import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalvedex.location.LocationHelper;

/**
 * The map a page opens with the bridge's showMap: a map of the given size, centred on the given
 * point (microdegrees), on which the page then puts markers and moves.
 */
public class PPYMapActivity extends FrameLayout {
	private final WebViewController controller;
	private final MapView mapView;
	private final GeoPoint center;

	/**
	 * latE6 and lngE6 are microdegrees. width and height size the map view.
	 */
	public PPYMapActivity(WebViewController controller, int latE6, int lngE6, int width, int height, WebActivity activity) {
		super(activity);
		this.controller = controller;
		center = new GeoPoint(latE6, lngE6);
		mapView = new MapView(activity, LocationHelper.getInstance().apiKey);
		addView(mapView, new LayoutParams(width, height));
	}

	/**
	 * Centres the map and makes it the controller's map for the page's later calls.
	 */
	public void start() {
		mapView.getController().setZoom(17);
		mapView.getController().animateTo(center);
		// The controller gets this map only once it is started. Later page calls therefore reach a
		// centred map.
		controller.setMapActivity(this);
	}

	public void addOverlay(double lat, double lng, String url, int level) {
		// The url is the marker's title. invalidate redraws the map so the new marker shows at
		// once.
		mapView.getOverlays().add(new MapOverlay(controller, toGeoPoint(lat, lng), url, level));
		mapView.invalidate();
	}

	public void animateTo(double lat, double lng) {
		mapView.getController().animateTo(toGeoPoint(lat, lng));
	}

	private static GeoPoint toGeoPoint(double lat, double lng) {
		// Degrees to microdegrees, truncated toward zero. 12.5 gives 12500000, and 0.0000019 gives
		// 1.
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}
}
