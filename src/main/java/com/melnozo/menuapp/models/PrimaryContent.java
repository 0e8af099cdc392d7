/*
 * Serializable holder for a named item linked to a meal through meal_id, with an id of its own;
 * all three String fields have a plain getter and setter.
 */
package com.melnozo.menuapp.models;

import java.io.Serializable;

public class PrimaryContent implements Serializable {

    private String id;
    private String name;
    private String meal_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }
}
