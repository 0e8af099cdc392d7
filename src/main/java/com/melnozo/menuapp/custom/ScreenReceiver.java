/*
 * Receives broadcasts and ignores them, because onReceive has an empty body and the class keeps no
 * state.
 */
package com.melnozo.menuapp.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
