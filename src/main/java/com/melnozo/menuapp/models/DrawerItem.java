package com.melnozo.menuapp.models;

/**
 * A row of the navigation drawer: its title and its icon's drawable id.
 */
public class DrawerItem {

    private String itemName;
    private int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
