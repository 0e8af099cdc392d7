package com.melnozo.menuapp.models;

/**
 * An image to download for offline use: type 1 = a meal's featured image, 2 = a gallery image.
 */
public class ImageModel {

    private String id;
    private String url;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }
}
