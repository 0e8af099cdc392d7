/*
 * Location updates are requested once per service lifetime, from onStartCommand. GPS is used when
 * fine permission is granted, and the network provider when either permission is, each only while
 * that provider is enabled. Both providers feed the single listener, which turns each fix into a
 * broadcast; onDestroy unregisters it. The listening flag stops repeated starts from registering
 * twice, and stays false when nothing could be requested, so a later start tries again.
 */
package com.melnozo.menuapp.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * While started, follows the device's location (GPS and network providers) and broadcasts every
 * fix as "notification.view.badge" with String extras "Latitude" and "Longitude".
 */
public class LocationService extends Service {
    private static final String ACTION_LOCATION = "notification.view.badge";
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between updates, for both
     * providers.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 5;

    private LocationManager locationManager;
    private boolean listening = false;

    /**
     * One listener serves both providers, so the single removeUpdates call in onDestroy stops all
     * of them.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Intent intent = new Intent(ACTION_LOCATION);
            // Coordinates are sent as Strings, so a receiver reads them with getStringExtra and
            // parses them.
            intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
            intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
            sendBroadcast(intent);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!listening) {
            listening = requestUpdates();
        }
        // START_STICKY asks the system to recreate the service after killing it; the new instance
        // starts with listening false and registers again.
        return START_STICKY;
    }

    private boolean requestUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // No location service means no updates; returning false leaves listening false.
        if (locationManager == null) {
            return false;
        }
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean requested = false;
        try {
            if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, listener);
                requested = true;
            }
            // The network provider accepts either permission, so a coarse-only grant still gets
            // network fixes; with both permissions and both providers enabled, fixes come from
            // both.
            if ((fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, listener);
                requested = true;
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and the request lands here; the exception is
            // only logged, and requested keeps whatever was set before it.
            e.printStackTrace();
        }
        return requested;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // locationManager is set only once requestUpdates has run, so a service destroyed
            // before any start skips removal.
            locationManager.removeUpdates(listener);
        }
        listening = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
