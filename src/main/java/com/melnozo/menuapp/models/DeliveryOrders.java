/*
 * Read-only record of a driver's order: nothing in the class assigns its fields, so they keep null
 * and 0 unless filled from outside, for example by reflection.
 */
package com.melnozo.menuapp.models;

/**
 * A driver's order: status -1 cancelled, 0 received, 1 processing, 2 delivering, 3 finished.
 */
public class DeliveryOrders {

    private String id;
    private String created_at;
    private String details;
    private String address;
    private int status;

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDetails() {
        return details;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }
}
