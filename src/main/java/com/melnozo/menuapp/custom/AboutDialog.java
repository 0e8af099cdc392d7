package com.melnozo.menuapp.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

/**
 * Shows the "about" text stored at login for the current restaurant.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about_app)
                .setMessage(Utility.getStringFromPref(getActivity(), "about"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
