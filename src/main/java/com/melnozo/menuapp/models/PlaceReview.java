package com.melnozo.menuapp.models;

/**
 * A review added through ProductReviewDialog (its listener gets one).
 */
public class PlaceReview {
}
