package com.melnozo.menuapp.models;

/**
 * An order in the tracking list: status "-1" cancelled, "0" received, "1" processing,
 * "2" delivering, "3" finished.
 */
public class OrderTraking {

    private String id;
    private String created_at;
    private String details;
    private String status;

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDetails() {
        return details;
    }

    public String getStatus() {
        return status;
    }
}
