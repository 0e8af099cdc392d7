// Stand-in for DrawRouteMaps (com.ahmadrosid.lib.drawroutemap), not the real library:
// adds a titled marker with a drawable icon to the map.
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DrawMarker {

    private static final DrawMarker INSTANCE = new DrawMarker();

    private DrawMarker() {
    }

    public static DrawMarker getInstance(Context context) {
        return INSTANCE;
    }

    public void draw(GoogleMap googleMap, LatLng location, int drawableRes, String title) {
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(drawableRes)));
    }
}
