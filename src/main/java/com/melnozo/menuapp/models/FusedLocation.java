/*
 * getCurrentLocation first cancels any earlier request, then reads the last known fix of each
 * provider the permissions allow, keeping the newest, listens on those providers that are enabled
 * and schedules the timeout. Whichever comes first, a listener update or the timeout carrying
 * lastKnown, goes through finish, which the waiting flag lets through once; it unregisters the
 * listener and then calls the callback.
 */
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
 * One current location fix from the framework's LocationManager: the first update of the GPS or
 * network provider, or the last known location when no update comes in time (null when none could
 * be had). The result always comes later, on the main thread, through the Callback.
 */
public class FusedLocation {
    /**
     * Multiplied by attempts, e.g. 3 attempts give a 30000 ms wait.
     */
    private static final long WAIT_PER_ATTEMPT_MS = 10000;

    public interface Callback {
        void onLocationResult(Location location);
    }

    private final Context context;
    private final Callback callback;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a request until finish or stop; finish ignores anything that arrives
     * while it is false.
     */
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

    private Location lastKnown;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(lastKnown);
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
     * @param attempts how many 10-second waits for a first update before taking the last known location
     */
    public void getCurrentLocation(int attempts) {
        // A repeated call cancels the earlier timeout and listener, so the earlier request never
        // reports.
        stop();
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        lastKnown = null;
        waiting = true;
        if (locationManager == null || (!fine && !coarse)) {
            // No manager or no permission still answers through the handler, with a null location,
            // never synchronously.
            handler.post(timeout);
            return;
        }
        boolean listening = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The GPS provider needs fine permission; with only coarse, just the network
                // provider is read.
                if (provider.equals(LocationManager.GPS_PROVIDER) && !fine) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newer fix by time: a GPS fix from time 1000 is replaced by a network
                // fix from time 2000.
                if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                    lastKnown = last;
                }
                if (locationManager.isProviderEnabled(provider)) {
                    // Zero minimum time and distance ask for every update; the first one ends the
                    // request.
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    listening = true;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked after the checks lands here; the timeout below still answers.
            e.printStackTrace();
        }
        // With no enabled provider the delay is 0 and lastKnown is delivered at once; attempts of
        // 0 or less still wait one period.
        handler.postDelayed(timeout, listening ? WAIT_PER_ATTEMPT_MS * Math.max(1, attempts) : 0);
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
