// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), not the real library:
// names the image of a marker (an app drawable resource); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in getter for tests: the drawable resource this descriptor was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
