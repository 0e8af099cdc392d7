package com.melnozo.menuapp.models;

/**
 * A meal line of an order as shown in its details (all texts).
 */
public class MealOrder {

    private String name;
    private String contents;
    private String notes;
    private String price;
    private String quantity;

    public String getName() {
        return name;
    }

    public String getContents() {
        return contents;
    }

    public String getNotes() {
        return notes;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }
}
