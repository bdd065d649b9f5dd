package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for Google Maps API v1 (com.google.android.maps): something drawn over a MapView.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
