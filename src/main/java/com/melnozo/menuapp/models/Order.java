/*
 * Serializable holder with getters only, for one order's id, table name, status, creation time and
 * fee. Every field is a String, so the fee stays text until a caller parses it.
 */
package com.melnozo.menuapp.models;

import java.io.Serializable;

/**
 * An open table order as get_orders sends it.
 */
public class Order implements Serializable {

    private String id;
    private String table_name;
    // "0" waiting, "1" confirmed
    private String status;
    private String created_at;
    private String fee;

    public String getId() {
        return id;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFee() {
        return fee;
    }
}
