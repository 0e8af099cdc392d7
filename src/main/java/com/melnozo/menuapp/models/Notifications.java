/*
 * Read-only holder for a notification's title, details and creation time, each kept as text.
 */
package com.melnozo.menuapp.models;

public class Notifications {

    private String title;
    private String details;
    private String created_at;

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getCreated_at() {
        return created_at;
    }
}
