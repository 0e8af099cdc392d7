// Stand-in for DrawRouteMaps (com.ahmadrosid.lib.drawroutemap), not the real library:
// draws the route between two points as a straight line on the map (no directions service is asked).
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class DrawRouteMaps {

    private static final int ROUTE_COLOR = 0xff2196f3;
    private static final float ROUTE_WIDTH = 10f;
    private static final DrawRouteMaps INSTANCE = new DrawRouteMaps();

    private DrawRouteMaps() {
    }

    public static DrawRouteMaps getInstance(Context context) {
        return INSTANCE;
    }

    public DrawRouteMaps draw(LatLng origin, LatLng destination, GoogleMap googleMap) {
        googleMap.addPolyline(new PolylineOptions()
                .add(origin, destination)
                .color(ROUTE_COLOR)
                .width(ROUTE_WIDTH));
        return this;
    }
}
