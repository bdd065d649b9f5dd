package com.jalvedex.web;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A page's marker on a map: a dot at its point with its title beside it.
 */
public class MapOverlay extends Overlay {
	private final GeoPoint point;
	private final String title;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point pixel = new Point();

	public MapOverlay(WebViewController controller, GeoPoint point, String title, int level) {
		this.point = point;
		this.title = title;
		paint.setColor(Color.RED);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map calls draw twice per frame, first with shadow true. Drawing only in the second
		// pass draws the marker once.
		if (!shadow) {
			mapView.getProjection().toPixels(point, pixel);
			canvas.drawCircle(pixel.x, pixel.y, 8f, paint);
			if (title != null) {
				// 12 px puts the text 4 px clear of the 8 px dot.
				canvas.drawText(title, pixel.x + 12, pixel.y, paint);
			}
		}
	}
}
