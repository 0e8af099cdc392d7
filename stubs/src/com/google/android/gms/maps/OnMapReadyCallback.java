// Stand-in for the Google Maps Android API (com.google.android.gms.maps), not the real library:
// called by MapView.getMapAsync with the view's map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
