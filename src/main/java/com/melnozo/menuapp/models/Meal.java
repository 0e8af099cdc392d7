/*
 * Mostly a data holder of strings with getters and setters; the only logic is in the field
 * initializers. contents starts as an empty list and is_parent as "0", so a Meal built through its
 * no-argument constructor keeps those values for any key the source leaves out, while the other
 * lists and strings stay null until set. The offer fields and is_parent have getters only, so
 * their values can come only from filling the fields from outside, such as JSON mapping.
 */
package com.melnozo.menuapp.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A meal as the server sends it (Gson, field names are the JSON keys), as the SQLite cache
 * stores it and as the cart keeps it inside each CartEntity.
 */
public class Meal implements Serializable {

    private String id;
    private String name;
    /**
     * Prices and flags are kept as the server's strings; code that computes with them has to parse
     * them.
     */
    private String price;
    private String details;
    private String created_at;
    private String category_id;
    private String featured_image;
    private String is_active;
    private String video;
    private String youtube;
    // "1" = the meal has sub-meals. Meals read back from the cache have no such column, so they
    // keep "0".
    private String is_parent = "0";
    // Never null: callers call size() on it and the stored cart is read back with
    // getJSONArray("contents").
    private ArrayList<Content> contents = new ArrayList<>();
    /**
     * Unlike contents, this list has no initializer and is null until set.
     */
    private ArrayList<PrimaryContent> primary_contents;
    /**
     * Also null until set; code reading a meal's images must allow for that.
     */
    private ArrayList<MealImage> mealImages;
    private String notes;
    // Offer fields (getResturants "offers", getRestaurantOffer)
    private String offer;
    private String company;
    private String currency;
    private String fee;
    private String delivery_fee;
    private String fee_threshold;
    private String admin_id;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    /**
     * No setter exists, so it stays "0" unless the field is filled from outside.
     */
    public String getIs_parent() {
        return is_parent;
    }

    /**
     * Returns the list object itself, so changes made through it change this meal.
     */
    public ArrayList<Content> getContents() {
        return contents;
    }

    /**
     * To keep contents non-null, callers must pass a list, even an empty one.
     */
    public void setContents(ArrayList<Content> contents) {
        this.contents = contents;
    }

    public ArrayList<PrimaryContent> getPrimary_contents() {
        return primary_contents;
    }

    public void setPrimary_contents(ArrayList<PrimaryContent> primary_contents) {
        this.primary_contents = primary_contents;
    }

    public ArrayList<MealImage> getMealImages() {
        return mealImages;
    }

    public void setMealImages(ArrayList<MealImage> mealImages) {
        this.mealImages = mealImages;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOffer() {
        return offer;
    }

    public String getCompany() {
        return company;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFee() {
        return fee;
    }

    public String getDelivery_fee() {
        return delivery_fee;
    }

    public String getFee_threshold() {
        return fee_threshold;
    }

    public String getadmin_id() {
        return admin_id;
    }
}
