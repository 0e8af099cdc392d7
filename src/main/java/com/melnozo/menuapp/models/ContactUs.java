package com.melnozo.menuapp.models;

/**
 * A message of the conversation with the restaurant; is_admin "1" = the restaurant's message.
 */
public class ContactUs {

    private String details;
    private String created_at;
    private String is_admin;

    public String getDetails() {
        return details;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getIs_admin() {
        return is_admin;
    }
}
