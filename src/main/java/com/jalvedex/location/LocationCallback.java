/*
 * Receives fixes from LocationTracker; onStart runs on registration, before any replayed fix.
 */
package com.jalvedex.location;

import android.location.Location;

public interface LocationCallback {
    void onLocationUpdate(Location loc);

    void onStart();
}
