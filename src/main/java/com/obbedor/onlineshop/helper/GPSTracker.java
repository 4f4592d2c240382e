/*
 * Takes a single snapshot when constructed, with no fresh fix requested, so the position can be as
 * old as the providers' cached fixes. A provider that is switched off is skipped. Both coordinate
 * getters return 0 when no fix was found, so callers check canGetLocation() to tell that case
 * apart from a real position at 0, 0.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location from the GPS and network providers once, when built. Without
 * the location permission, or with no fix, canGetLocation() is false.
 */
public class GPSTracker {

    Context context;
    Location location;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            Location gps = lastKnown(locationManager, LocationManager.GPS_PROVIDER);
            Location network = lastKnown(locationManager, LocationManager.NETWORK_PROVIDER);
            // The newer of the two fixes wins.
            if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
                location = gps;
            } else {
                location = network;
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    private Location lastKnown(LocationManager locationManager, String provider) {
        if (!locationManager.isProviderEnabled(provider)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
