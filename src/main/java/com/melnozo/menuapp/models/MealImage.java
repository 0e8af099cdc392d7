/*
 * Serializable holder that ties one image URL to a meal id and carries an id of its own; each of
 * the three String fields has a plain getter and setter.
 */
package com.melnozo.menuapp.models;

import java.io.Serializable;

public class MealImage implements Serializable {

    private String id;
    private String meal_id;
    private String image_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
