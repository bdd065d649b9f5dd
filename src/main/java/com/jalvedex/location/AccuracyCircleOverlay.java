/*
 * Map overlay that draws the user's position, first through MyLocationOverlay's own drawing and,
 * once that throws, through a hand-drawn fallback for the rest of the overlay's life. The fallback
 * turns the fix's accuracy in metres into a pixel radius by projecting a point that far west of
 * the fix. It then draws an outlined and a filled circle of that radius and centres the marker
 * drawable on the fix.
 */
package com.jalvedex.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Logger;

public class AccuracyCircleOverlay extends MyLocationOverlay {
    /**
     * These Point, Drawable, size and Paint fields are built together on the first fallback draw,
     * keyed on marker being null, and reused on every later frame.
     */
    private Point locationPoint;
    private Drawable marker;
    private int markerHeight;
    private int markerWidth;
    private Point accuracyPoint;
    private Paint paint;
    /**
     * Set once the superclass drawing throws and never cleared, so later frames go straight to the
     * fallback without retrying it.
     */
    private boolean fallbackDrawing = false;

    public AccuracyCircleOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        if (!this.fallbackDrawing) {
            try {
                super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
            } catch (Exception ex) {
                Logger.error("draw myLocation bug :%s", ex.toString());
                this.fallbackDrawing = true;
            }
        }
        if (this.fallbackDrawing) {
            if (this.marker == null) {
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
                this.paint.setStrokeWidth(2.0f);
                this.marker = mapView.getContext().getResources().getDrawable(ResourceHelper.getDrawableId("mylocation"));
                this.markerWidth = this.marker.getIntrinsicWidth();
                this.markerHeight = this.marker.getIntrinsicHeight();
                this.locationPoint = new Point();
                this.accuracyPoint = new Point();
            }
            Projection projection = mapView.getProjection();
            double latitude = lastFix.getLatitude();
            double longitude = lastFix.getLongitude();
            float accuracy = lastFix.getAccuracy();
            float[] result = new float[1];
            // result[0] is the metres spanned by one degree of longitude at this latitude, so
            // accuracy divided by it is the radius in degrees, and GeoPoint takes microdegrees,
            // hence the factor of one million. Example: near the equator a degree of longitude is
            // about 111 km, so 50 m becomes about 0.00045 degrees, or 449 microdegrees west.
            Location.distanceBetween(latitude, longitude, latitude, 1.0d + longitude, result);
            float longitudeLineDistance = result[0];
            GeoPoint leftGeo = new GeoPoint((int) (latitude * 1000000.0d), (int) ((longitude - ((double) (accuracy / longitudeLineDistance))) * 1000000.0d));
            projection.toPixels(leftGeo, this.accuracyPoint);
            projection.toPixels(myLocation, this.locationPoint);
            // The pixel distance between the fix and the shifted point is the accuracy radius at
            // the current zoom.
            int radius = this.locationPoint.x - this.accuracyPoint.x;
            // Both circles use the same radius and one Paint, switched from outline to fill
            // between the two draws.
            this.paint.setColor(-10066177);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.locationPoint.x, this.locationPoint.y, (float) radius, this.paint);
            this.paint.setColor(409364223);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.locationPoint.x, this.locationPoint.y, (float) radius, this.paint);
            // Centres the marker on the fix by offsetting half its intrinsic width and height each
            // way.
            this.marker.setBounds(this.locationPoint.x - (this.markerWidth / 2), this.locationPoint.y - (this.markerHeight / 2), this.locationPoint.x + (this.markerWidth / 2), this.locationPoint.y + (this.markerHeight / 2));
            this.marker.draw(canvas);
        }
    }
}
