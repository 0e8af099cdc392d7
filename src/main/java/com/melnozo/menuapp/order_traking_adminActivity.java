package com.melnozo.menuapp;

/**
 * The restaurant's orders with their tracking status: the driver's list, opening the details
 * as the restaurant ("type" "1").
 */
public class order_traking_adminActivity extends DeliveryOrdersActivity {

    @Override
    String getDetailsType() {
        return "1";
    }
}
