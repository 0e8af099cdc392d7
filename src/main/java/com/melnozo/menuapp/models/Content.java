package com.melnozo.menuapp.models;

import java.io.Serializable;

/**
 * An option of a meal. It has up to three price levels (price, price_2, price_3); selected_level
 * is the level the user chose: 0 = not chosen, 1 = price, 2 = price_2, 3 = price_3.
 */
public class Content implements Serializable {

    private String id;
    private String name;
    private String details;
    private String price;
    private String price_2;
    private String price_3;
    private String type;
    private String created_at;
    private String modified_at;
    private int selected_level;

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

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_2() {
        return price_2;
    }

    public void setPrice_2(String price_2) {
        this.price_2 = price_2;
    }

    public String getPrice_3() {
        return price_3;
    }

    public void setPrice_3(String price_3) {
        this.price_3 = price_3;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public int getSelected_level() {
        return selected_level;
    }

    public void setSelected_level(int selected_level) {
        this.selected_level = selected_level;
    }

    public boolean is_selected_level() {
        return selected_level != 0;
    }

    /**
     * The price of the chosen level, or 0 when the option is not chosen (the cart sums this over
     * all contents of a meal).
     */
    public float getContentPrice() {
        switch (selected_level) {
            case 1:
                return Float.parseFloat(price);
            case 2:
                return Float.parseFloat(price_2);
            case 3:
                return Float.parseFloat(price_3);
            default:
                return 0;
        }
    }
}
