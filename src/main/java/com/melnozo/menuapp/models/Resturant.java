/*
 * Read-only holder for one restaurant's profile: contact and location text, the open and liked
 * flags, currency and fee values, and a list of reviews. Every scalar is a String, including
 * rating, coordinates and all three fee values, so callers compare or parse them themselves. There
 * are no setters or constructors, so fields get values only through reflection, as a JSON
 * deserializer does, and otherwise stay null.
 */
package com.melnozo.menuapp.models;

import java.util.ArrayList;

public class Resturant {

    private String id;
    private String name;
    private String address;
    private String mobile;
    private String rating;
    private String logo;
    private String img_path;
    private String about;
    /**
     * Latitude and longitude are text; they must be parsed before they can serve as a map
     * position.
     */
    private String lat;
    private String lng;
    // "1" = open
    private String is_open;
    // "1" = liked by the user
    private String liked;
    private String currency;
    private String fee;
    private String delivery_fee;
    private String fee_threshold;
    /**
     * Nothing here creates this list, so it is null when the source data has no reviews.
     */
    private ArrayList<reviews> reviews;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRating() {
        return rating;
    }

    public String getLogo() {
        return logo;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getAbout() {
        return about;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIs_open() {
        return is_open;
    }

    public String getLiked() {
        return liked;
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

    public ArrayList<reviews> getReviews() {
        return reviews;
    }

    /**
     * Static nested, so instances exist without a Resturant; its rating is text like the outer
     * one.
     */
    public static class reviews {

        private String name;
        private String text;
        private String rating;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getRating() {
            return rating;
        }
    }
}
