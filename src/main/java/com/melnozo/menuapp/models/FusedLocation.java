package com.melnozo.menuapp.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * One location fix from the framework's LocationManager: the last known location if there is
 * one, else the first update of the GPS or network provider. The result (null when none could be
 * had) goes to the Callback on the main thread.
 */
public class FusedLocation {
    private static final long WAIT_PER_ATTEMPT_MS = 10000;

    public interface Callback {
        void onLocationResult(Location location);
    }

    private final Context context;
    private final Callback callback;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean waiting = false;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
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

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public FusedLocation(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGPSEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @param attempts how many 10-second waits for a first update before giving up with null
     */
    public void getCurrentLocation(int attempts) {
        stop();
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (locationManager == null || (!fine && !coarse)) {
            callback.onLocationResult(null);
            return;
        }
        try {
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (provider.equals(LocationManager.GPS_PROVIDER) && !fine) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                callback.onLocationResult(best);
                return;
            }
            if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                waiting = true;
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                waiting = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (waiting) {
            handler.postDelayed(timeout, WAIT_PER_ATTEMPT_MS * Math.max(1, attempts));
        } else {
            callback.onLocationResult(null);
        }
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        if (waiting && locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        waiting = false;
    }

    private void finish(Location location) {
        if (!waiting) {
            return;
        }
        stop();
        callback.onLocationResult(location);
    }
}
