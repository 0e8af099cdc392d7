/*
 * Dialog that takes a user name or mobile and posts it to forget_password. The send button checks
 * only that the field is not empty, then starts the request. On success the dialog closes and a
 * success dialog shows the server's message; on a failed status an error dialog shows it and the
 * input stays open. The hosting activity is captured before the request so that the callbacks can
 * still use it after this fragment is dismissed.
 */
package com.melnozo.menuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the mobile / user name and posts it to forget_password; shows the server's message.
 */
public class ForgetPassDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog and read by the send button's listener.
     */
    EditText usernameEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog gives the view its container through
        // setView.
        View view = inflater.inflate(R.layout.dialog_forget_pass, null);
        usernameEdit = (EditText) view.findViewById(R.id.forget_pass_username_edit);
        Button sendBtn = (Button) view.findViewById(R.id.forget_pass_send_btn);
        // The button is part of the custom view, not a builder button, so tapping it does not
        // close the dialog. The dialog stays open to show the field error or wait for the reply.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so whitespace-only text is sent as it is.
                if (usernameEdit.getText().toString().isEmpty()) {
                    usernameEdit.setError(getString(R.string.empty_username));
                } else {
                    sendForgetPassRequest(usernameEdit.getText().toString());
                }
            }
        });
        builder.setTitle(R.string.forget_pass_title);
        builder.setView(view);
        return builder.create();
    }

    private void sendForgetPassRequest(final String username) {
        // Held in a local because getActivity() returns null once the fragment is detached, and
        // the callbacks may run after this dialog is gone.
        final Activity activity = getActivity();
        // A new progress dialog for each request, shown on the activity's fragment manager rather
        // than this dialog's.
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.show(activity.getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/forget_password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utility.checkRequestStatus(jsonObject)) {
                        // The input dialog closes only on success, so after an error the user can
                        // correct the name and send again.
                        dismissAllowingStateLoss();
                        Utility.showSuccessDialog(activity, jsonObject.optString("message"));
                    } else if (jsonObject.has("message")) {
                        Utility.showErrorDialog(activity, jsonObject.optString("message"));
                    } else {
                        Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(R.string.some_error, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // username is the value captured at click time; the field is not read again.
                params.put("username", username);
                params.put("lang", Utility.getLangDefult(activity));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
