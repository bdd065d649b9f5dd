/*
 * Process-wide location source that fans fixes from Android's enabled providers out to registered
 * LocationCallback objects. addListener registers a callback, replays each provider's last known
 * fix and subscribes this tracker to updates. Every fix then passes through handleLocation, which
 * decides whether it beats the last delivered one before notifyListeners stores and broadcasts it.
 * Pausing parks a callback for resumeListener, and removing the last active callback unsubscribes
 * from all providers.
 */
package com.jalvedex.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationTracker implements LocationListener {
    private ArrayList listeners = new ArrayList(4);
    private Location lastLocation;
    /**
     * Holds only callbacks that were active when paused, so resumeListener knows which ones to
     * bring back.
     */
    private ArrayList pausedListeners = new ArrayList(4);
    private static LocationTracker instance = new LocationTracker();

    public static LocationTracker getInstance() {
        return instance;
    }

    /**
     * The first non-null fix is always delivered and a null fix is ignored. After that, a fresh
     * fix passes if it is at least as accurate as the last one (having an accuracy beats having
     * none), or if the last fix has gone stale. Example: last 20 m, new 15 m and one minute old is
     * delivered; a new 50 m fix is delivered only if the last one is over five minutes old.
     */
    private void handleLocation(Location newLocation) {
        if (newLocation == null || this.lastLocation != null) {
            if (newLocation != null) {
                long now = new Date().getTime();
                long age = now - newLocation.getTime();
                long lastAge = now - this.lastLocation.getTime();
                // A fix is considered fresh for five minutes
                boolean isNewFresh = age <= 300000;
                boolean isLastFresh = lastAge <= 300000;
                boolean hasAnyAccuracy = newLocation.hasAccuracy() || this.lastLocation.hasAccuracy();
                boolean isMoreAccurate = true;
                if (hasAnyAccuracy) {
                    if (!newLocation.hasAccuracy() || this.lastLocation.hasAccuracy()) {
                        if (!newLocation.hasAccuracy() && this.lastLocation.hasAccuracy()) {
                            isMoreAccurate = false;
                        } else if (!(newLocation.getAccuracy() <= this.lastLocation.getAccuracy())) {
                            isMoreAccurate = false;
                        }
                    }
                } else {
                    // With no accuracy on either fix, only the staleness rule below can let the
                    // new one through.
                    isMoreAccurate = false;
                }
                if (hasAnyAccuracy && isMoreAccurate && isNewFresh) {
                    notifyListeners(newLocation);
                } else if (isNewFresh && !isLastFresh) {
                    notifyListeners(newLocation);
                }
            }
        } else if (newLocation != null) {
            notifyListeners(newLocation);
        }
    }

    private void notifyListeners(Location location) {
        if (location != null) {
            // Stored before any callback runs, so getLastLocation already returns this fix inside
            // a callback.
            this.lastLocation = location;
            location.getLatitude();
            location.getLongitude();
            // A copy, so a callback that removes or pauses itself does not shift the others.
            ArrayList current = new ArrayList(this.listeners);
            for (int i = 0; i < current.size(); i++) {
                ((LocationCallback) current.get(i)).onLocationUpdate(location);
            }
        }
    }

    /**
     * Reverse-geocodes one result and joins its address lines with ", ", so lines A and B give "A,
     * B". A null location or no result gives an empty string; a failure is only logged.
     */
    public String getAddress(Location location) {
        String locationAddress;
        if (location != null) {
            Geocoder coder = new Geocoder(PapayaApp.getApplication(), Locale.getDefault());
            locationAddress = "";
            try {
                List<Address> addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0) {
                    int maxLine = addresses.get(0).getMaxAddressLineIndex();
                    for (int i = 0; i <= maxLine; i++) {
                        locationAddress = locationAddress + addresses.get(0).getAddressLine(i);
                        if (i != maxLine) {
                            locationAddress = locationAddress + ", ";
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex, "Failed in getAddress");
            }
        } else {
            locationAddress = "";
        }
        Logger.debug("Map view get addess:%s", locationAddress);
        return locationAddress;
    }

    /**
     * A callback already active is ignored. Otherwise it leaves the paused list, gets onStart,
     * then each enabled provider's last known fix goes through handleLocation. Updates are
     * requested from every listed provider with zero minimum time and distance.
     */
    public synchronized void addListener(LocationCallback listener) {
        if (this.listeners.indexOf(listener) == -1) {
            if (this.pausedListeners.indexOf(listener) != -1) {
                this.pausedListeners.remove(listener);
            }
            this.listeners.add(listener);
            LocationManager locationManager = (LocationManager) PapayaApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
            listener.onStart();
            List<String> providers = locationManager.getProviders(true);
            for (int i = 0; i < providers.size(); i++) {
                String providerName = providers.get(i);
                if (locationManager.isProviderEnabled(providerName)) {
                    handleLocation(locationManager.getLastKnownLocation(providerName));
                }
                locationManager.requestLocationUpdates(providerName, 0L, 0L, this);
            }
        }
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Only a paused callback is re-registered, and addListener then clears it from the paused
     * list.
     */
    public void resumeListener(LocationCallback listener) {
        if (this.pausedListeners.indexOf(listener) != -1) {
            addListener(listener);
        }
    }

    /**
     * Only an active callback is remembered as paused; it is removed either way, which can stop
     * all updates.
     */
    public void pauseListener(LocationCallback listener) {
        if (this.listeners.indexOf(listener) != -1 && this.pausedListeners.indexOf(listener) == -1) {
            this.pausedListeners.add(listener);
        }
        removeListener(listener);
    }

    /**
     * When the active list ends up empty the tracker unsubscribes from every provider; any
     * exception there is swallowed.
     */
    public synchronized void removeListener(LocationCallback listener) {
        this.listeners.remove(listener);
        try {
            if (this.listeners.isEmpty()) {
                ((LocationManager) PapayaApp.getApplication().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            }
        } catch (Exception e) {
        }
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
        AppBridge.showToast(PapayaApp.getStringByName("gps_dis"));
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
