/*
 * Read-only holder for one table's id, number and status, each a String with no setter.
 */
package com.melnozo.menuapp.models;

public class Table {

    private String id;
    private String table_number;
    private String table_status;

    public String getId() {
        return id;
    }

    public String getTable_number() {
        return table_number;
    }

    public String getTable_status() {
        return table_status;
    }
}
