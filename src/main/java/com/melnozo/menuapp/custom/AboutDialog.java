/*
 * Builds an alert showing the cached "about" text, then queues a POST of rest_id and lang before
 * returning the dialog. When the status check passes, the answer's restaurant "about" replaces the
 * message, possibly after the dialog is already on screen. No error listener is given, so a failed
 * request leaves the cached text in place.
 */
package com.melnozo.menuapp.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the "about" text of the current restaurant (rest_id): the stored one at first, then the
 * one getResturantById answers.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about_app)
                .setMessage(Utility.getStringFromPref(getActivity(), "about"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Read here while getActivity() is set, because getParams runs later when Volley sends the
        // request and the fragment may be detached by then.
        final String restId = Utility.getStringFromPref(getActivity(), "rest_id");
        final String lang = Utility.getLangDefult(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getResturantById", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.checkRequestStatus(response)) {
                    // Starts as an empty object, so if parsing fails optString gives an empty
                    // string instead of throwing.
                    JSONObject restaurant = new JSONObject();
                    try {
                        restaurant = new JSONObject(response).getJSONObject("restaurant");
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.setMessage(restaurant.optString("about"));
                }
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("rest_id", restId);
                params.put("lang", lang);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
        return dialog;
    }
}
