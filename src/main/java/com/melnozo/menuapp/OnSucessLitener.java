/*
 * Single-method callback that receives one string value.
 */
package com.melnozo.menuapp;

public interface OnSucessLitener {
    void onSucess(String s);
}
