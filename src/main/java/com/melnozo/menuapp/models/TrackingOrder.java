package com.melnozo.menuapp.models;

/**
 * One step of an order's timeline; done "0" = not reached yet.
 */
public class TrackingOrder {

    private String date;
    private String text;
    private String done;
    private String status;

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getDone() {
        return done;
    }

    public String getStatus() {
        return status;
    }
}
