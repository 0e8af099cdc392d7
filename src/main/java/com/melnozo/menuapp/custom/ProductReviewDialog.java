/*
 * Shows a star-rating dialog and posts the chosen rating for a service to the remote API through
 * the app's shared Volley request queue. The confirm button calls sendReviewReq. That method
 * builds a POST whose form values are read from the fragment arguments, the rating bar and
 * Utility. The reply must be JSON with a numeric "status": 1 notifies the registered
 * OnReviewAddedListener and closes the dialog, while 0 shows the server message and keeps the
 * dialog open. Callers must set a "place_id" argument, because getArguments() is used without a
 * null check.
 */
package com.melnozo.menuapp.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.PlaceReview;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductReviewDialog extends DialogFragment {

    /**
     * Created once per onCreateDialog and shared by every response callback of sendReviewReq, so
     * all of them dismiss the same instance.
     */
    android.app.ProgressDialog pd;
    /**
     * Optional and may stay null; in that case a successful send is simply not reported to anyone.
     */
    OnReviewAddedListener onReviewAddedListener;
    EditText review_edit;
    RatingBar ratingBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because builder.setView attaches it to the dialog later.
        View layout = inflater.inflate(R.layout.product_review_dialog, null);
        ViewGroup req_vg = (ViewGroup) layout.findViewById(R.id.req_vg);


        pd = new android.app.ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.sending));
        review_edit = (EditText) layout.findViewById(R.id.review_comment);
        // The comment box is hidden and never read, so the request carries only the numeric
        // rating.
        review_edit.setVisibility(View.GONE);
        ratingBar = (RatingBar) layout.findViewById(R.id.review_ratingBar);
        Button btn_not_now = (Button) layout.findViewById(R.id.cancel_review_btn);
        Button btn_ok = (Button) layout.findViewById(R.id.confirm_review_btn);
        btn_not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductReviewDialog.this.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs non-null arguments, or this throws before any request is made; a missing
                // "place_id" is logged as "?".
                Log.i("email", getArguments().getString("place_id", "?"));
                sendReviewReq();
            }
        });

        builder.setView(layout);
        return builder.create();

    }

    /**
     * Without a connection, this only shows a toast and leaves the dialog open. Otherwise the
     * progress dialog is shown and every response path below dismisses it, unless this dialog was
     * left meanwhile.
     */
    private void sendReviewReq() {

        if (!Utility.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {


            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://delivery-api.example/delivery/Api//service_rate", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Once this fragment is no longer added, getActivity() can be null, so late
                    // replies are dropped here before any dialog or toast is built.
                    if (!isAdded()) return;
                    try
                    {

                    Log.i("response", response);
                    JSONObject obj_response = new JSONObject(response);
                    if (obj_response.has("status")) {
                        // A status other than 0 or 1 matches no case and reaches the dismiss below
                        // with no message, so the review dialog stays open.
                        switch (obj_response.optInt("status")) {

                            case 0:
                                Utility.showErrorDialog(getActivity(), obj_response.optString("message","failed to send request "));
                                pd.dismiss();

                                break;
                            case 1:


                                // The listener always receives null rather than a PlaceReview, so
                                // receivers can only use the call as a signal that sending
                                // succeeded.
                                if(onReviewAddedListener!=null)
                                    onReviewAddedListener.onReviewAdded(null);
                                // The server's "message" is preferred; the localized sent_success
                                // text is used only when that key is absent.
                                Utility.showSuccessDialog(getActivity(),obj_response.optString("message",getString(R.string.sent_success)));

                                pd.dismiss();
                                ProductReviewDialog.this.dismiss();
                                break;

                        }
                    }
                    else {
                        // A JSON reply without "status" shows this toast and still reaches the
                        // dismiss below, leaving the review dialog open for another try.
                        Toast.makeText(getActivity(), "not valid response", Toast.LENGTH_SHORT).show();

                    }


                    pd.dismiss();

                    }

                        catch (JSONException e)
                        {
                            // Reached when the body is not valid JSON, for example an HTML error
                            // page, which the JSONObject constructor rejects.
                            Toast.makeText(getActivity(), "Service error", Toast.LENGTH_SHORT).show();
                            pd.dismiss();

                        }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    // Network errors close the progress dialog and show the service error; the
                    // review dialog stays open.
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Service error", Toast.LENGTH_SHORT).show();

                }


            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    param.put("token_id", Utility.getStringFromPref(getActivity(), "token"));

                    param.put("service_id", getArguments().getString("place_id", ""));

                    // The cast truncates the float rating: 3.5 stars is sent as "3", and 0.5 is
                    // sent as "0".
                    param.put("rate", (int) ratingBar.getRating() + "");

                    param.put("lang", Utility.getLangDefult(getActivity()));
                    return param;
                }
            };
            // Shown before the request is queued, so even a very fast reply finds it visible and
            // can dismiss it.
            pd.show();
            App.getInstance().getRequestQueue().add(request);

        }
    }

    public void setOnReviewAddedListener(OnReviewAddedListener onReviewAddedListener) {
        this.onReviewAddedListener = onReviewAddedListener;
    }

    /**
     * Implemented by the host to learn that a rating was accepted; the only call passes null.
     */
    public interface OnReviewAddedListener {
        public void onReviewAdded(PlaceReview review);
    }
}
