/*
 * Exposes one permission-name constant for cloud-to-device messaging.
 */
package com.melnozo.menuapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.menuapp.resturants.permission.C2D_MESSAGE";
    }
}
