/*
 * Collects a star rating and an optional comment for a restaurant and posts them to the
 * add_restaurant_review endpoint. The restaurant id is read from the "rest_id" argument in
 * onCreateDialog. The send button checks connectivity, shows a progress fragment and queues a POST
 * whose parameters are read from the views. If Utility.checkRequestStatus accepts the reply, every
 * registered listener receives the comment and rating, a toast confirms, and the dialog closes. A
 * rejected reply closes only the progress fragment and shows nothing. The rating stars are tinted
 * with the app's primary and accent colors.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Review extends DialogFragment {

    /**
     * Stays null when no arguments or no "rest_id" key were supplied, and is then put into the
     * request parameters as null.
     */
    String rest_id;

    ProgressDialog shwo;
    /**
     * Every call to setOnItemSelectedListener appends, so adding the same listener twice makes it
     * run twice per successful send.
     */
    ArrayList<OnItemSelectedListener> listener = new ArrayList<>();
    TextView tv;
    EditText commet_edit;
    RatingBar ratingBar;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.review, null, false);

        commet_edit = (EditText) v.findViewById(R.id.commet_edit);
        Bundle bundle = this.getArguments();


        if (bundle != null) {
            rest_id = bundle.getString("rest_id");

        }

        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar3);
        ratingBar.setMax(5);
        // Indices 0, 1 and 2 follow RatingBar's usual layer order of background, secondary
        // progress and progress, so empty stars get the accent color and filled stars get the
        // primary color.
        final LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

        setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(getActivity(), R.color.colorAccent));


        Button sendBtn = (Button) v.findViewById(R.id.sendreat);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new instance is made on each click, so each request dismisses its own progress
                // fragment, even when clicks overlap.
                shwo = new ProgressDialog();

                if (Utility.isConnectingToInternet(getActivity())) {

                    shwo.show(getActivity().getFragmentManager(), "sds");

                    StringRequest request = new StringRequest(Request.Method.POST,
                            "https://delivery-api.example/delivery/Api/add_restaurant_review", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The state-loss variant avoids the exception that a plain dismiss
                            // throws if the activity has already saved its state.
                            shwo.dismissAllowingStateLoss();
                            Log.i("getResturants", response);
                            if (Utility.checkRequestStatus(response)) {
                                for (OnItemSelectedListener l : listener) {
                                    // The comment and rating are read again at reply time, so a
                                    // change made while the request was pending is what listeners
                                    // receive.
                                    l.onItemSelected(commet_edit.getText().toString(), ratingBar.getRating());
                                }
                                Utility.showToast(R.string.sent_success, true);
                                dismissAllowingStateLoss();
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            shwo.dismissAllowingStateLoss();
                            error.printStackTrace();
                            Utility.showToast(R.string.connection_error, false);

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", Utility.getStringFromPref(getActivity(), "token"));
                            params.put("rest_id", rest_id
                            );
                            // The float is sent as it is, for example "4.0" or "3.5".
                            params.put("rating", "" + ratingBar.getRating());
                            params.put("lang", Utility.getLangDefult(getActivity()));
                            // An empty comment is replaced by a single space, so the "text"
                            // parameter is never an empty string.
                            params.put("text", commet_edit.getText().toString().isEmpty()?" ":commet_edit.getText().toString());

                            return params;
                        }
                    };
                    App.getInstance().addToRequestQueue(request);
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(getResources().getString(R.string.wrong));
                    pDialog.setContentText(getResources().getString(R.string.no_internet));
                    pDialog.show();
                }


            }
        });

        builder.setView(v);
        Dialog d = builder.create();
        // A transparent window background lets only the inflated layout's own background show
        // around its edges.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;

    }


    /**
     * On API 21 and later the drawable is tinted through DrawableCompat; older versions use an
     * SRC_IN color filter, which keeps the drawable's alpha but replaces its color.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(String reviews, float rating);
    }


    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener.add(listener);
    }
}
