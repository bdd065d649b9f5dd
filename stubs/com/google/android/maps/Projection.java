package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for Google Maps API v1 (com.google.android.maps): turns points into the view's pixels,
 * with the map centre in the middle and 256 * 2^zoom pixels around the globe (no Mercator
 * stretch).
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		double pixelsPerE6 = 256.0 * (1 << mapView.zoom) / 360e6;
		out.x = mapView.getWidth() / 2 + (int) ((point.getLongitudeE6() - mapView.center.getLongitudeE6()) * pixelsPerE6);
		out.y = mapView.getHeight() / 2 - (int) ((point.getLatitudeE6() - mapView.center.getLatitudeE6()) * pixelsPerE6);
		return out;
	}
}
