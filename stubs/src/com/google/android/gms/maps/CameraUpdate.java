// Stand-in for the Google Maps Android API (com.google.android.gms.maps), not the real library:
// a camera move made by CameraUpdateFactory; GoogleMap applies it to its current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this update, from the current camera and the screen density. */
    abstract CameraPosition apply(CameraPosition current, float density);
}
