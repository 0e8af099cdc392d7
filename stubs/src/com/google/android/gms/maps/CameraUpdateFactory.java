// Stand-in for the Google Maps Android API (com.google.android.gms.maps), not the real library:
// makes camera moves: to a given position, or to fit a LatLngBounds in a width x height pixel box
// (Web Mercator, 256 dp world at zoom 0: the target is the box's centre and the zoom the largest that fits).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final double WORLD_DP = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                double west = mercatorX(bounds.southwest.longitude);
                double east = mercatorX(bounds.northeast.longitude);
                double north = mercatorY(bounds.northeast.latitude);
                double south = mercatorY(bounds.southwest.latitude);
                LatLng center = new LatLng(latitudeOf((north + south) / 2), longitudeOf((west + east) / 2));

                double widthDp = (width - 2.0 * padding) / density;
                double heightDp = (height - 2.0 * padding) / density;
                double zoom = Math.min(zoomToFit(widthDp, east - west), zoomToFit(heightDp, south - north));
                return new CameraPosition.Builder().target(center).zoom((float) zoom).build();
            }
        };
    }

    private static double zoomToFit(double sizeDp, double span) {
        if (sizeDp <= 0) {
            return 0;
        }
        if (span <= 0) {
            return Double.MAX_VALUE;
        }
        return Math.log(sizeDp / (WORLD_DP * span)) / Math.log(2);
    }

    /** 0 at 180W to 1 at 180E. */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the world to 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
