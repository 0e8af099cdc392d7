// Stand-in for the Google Maps Android API (com.google.android.gms.maps), not the real library:
// the stand-in needs no Play services, so there is nothing to prepare before the factories are used.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
