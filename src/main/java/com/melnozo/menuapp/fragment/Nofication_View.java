/*
 * Loads the notifications once per created view and shows them in a list, with an empty-state text
 * when there are none. onCreateView binds a Nofication_View_Adapter to the shared notifications
 * list and calls getNotifications. Its response replaces that list's contents and refreshes the
 * adapter. Each call creates its own ProgressDialog, and both listeners close it.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.Nofication_View_Adapter;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.Notifications;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's notifications.
 */
public class Nofication_View extends Fragment {

    ListView listView;
    TextView emptyTv;
    /**
     * Passed to the adapter in onCreateView. It is refreshed in place with clear and addAll so
     * that same object stays current.
     */
    ArrayList<Notifications> notifications = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        listView = (ListView) v.findViewById(R.id.notification_list_view);
        emptyTv = (TextView) v.findViewById(R.id.notification_empty_tv);
        listView.setAdapter(new Nofication_View_Adapter(getActivity(), notifications, "notfi"));
        getNotifications();
        return v;
    }

    public void getNotifications() {
        // A new dialog per call, so a repeated call shows a second spinner rather than being
        // ignored.
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "notifications");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_notifications", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("get_notifications", response);
                // Dismissed before the isAdded check so the spinner closes even when the fragment
                // has left its activity.
                shwo.dismissAllowingStateLoss();
                // Stops here once the fragment is no longer attached, before any of its views are
                // touched.
                if (!isAdded())
                    return;
                try {
                    if (Utility.checkRequestStatus(response)) {
                        // Gson maps the "notifications" array to Notifications objects.
                        ArrayList<Notifications> list = new Gson().fromJson(new JSONObject(response).optJSONArray("notifications").toString(),
                                new TypeToken<ArrayList<Notifications>>() {
                                }.getType());
                        notifications.clear();
                        notifications.addAll(list);
                        ((Nofication_View_Adapter) listView.getAdapter()).notifyDataSetChanged();
                        // The empty text shows only when the refreshed list has no items.
                        emptyTv.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A failed status shows the server's "message" as a toast.
                        Utility.showToast(new JSONObject(response).optString("message"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(R.string.some_error, false);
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
                // Uses App.getInstance() rather than getActivity(), because getParams runs when
                // the request is sent and the fragment may be detached by then.
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(App.getInstance()));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
