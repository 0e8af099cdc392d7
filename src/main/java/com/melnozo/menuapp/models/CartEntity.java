package com.melnozo.menuapp.models;

import com.melnozo.menuapp.App;
import com.melnozo.menuapp.utils.Utility;

import java.io.Serializable;

/**
 * One line of the cart (stored as JSON in the preferences: {"meal":{...},"quantity":n,"rest_id":...}).
 * A new line belongs to the restaurant currently stored in the preference rest_id.
 */
public class CartEntity implements Serializable {

    private Meal meal;
    private int quantity;
    private String rest_id;

    public CartEntity(Meal meal, int quantity) {
        this.meal = meal;
        this.quantity = quantity;
        this.rest_id = Utility.getStringFromPref(App.getInstance(), "rest_id");
    }

    public Meal getPlaceService() {
        return meal;
    }

    public void setPlaceService(Meal meal) {
        this.meal = meal;
    }

    public Meal getMeal() {
        return meal;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getRest_id() {
        return rest_id;
    }
}
