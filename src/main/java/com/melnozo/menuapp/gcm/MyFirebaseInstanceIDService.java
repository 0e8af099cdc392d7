/*
 * Sends the device's Firebase push token to the server together with the app's session token.
 * onTokenRefresh calls the static sendRegistrationToServer, which other code holding a Context can
 * call as well.
 */
package com.melnozo.menuapp.gcm;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        sendRegistrationToServer(this);
    }

    /**
     * Tells the server this device's push token for the logged-in user (nothing to do while
     * nobody is logged in).
     */
    public static void sendRegistrationToServer(Context context) {
        final String token = Utility.getToken(context);
        // getToken gives null while Firebase has not produced a token yet; the refresh callback
        // calls this again once one exists.
        final String fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (token.isEmpty() || fcmToken == null) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/update_fcm_token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The outcome is only logged; a failed update is not retried here.
                Log.i("fcm_token", "update_fcm_token: " + Utility.checkRequestStatus(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Both tokens were captured before the request, so getParams sends exactly the
                // values checked above.
                params.put("token", token);
                params.put("fcm_token", fcmToken);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
