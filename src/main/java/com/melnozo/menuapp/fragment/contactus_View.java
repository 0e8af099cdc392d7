/*
 * Shows the message thread for the restaurant whose id is stored in the rest_id preference and
 * lets the user post to it. onCreateView sets up a vertical RecyclerView over messages and a send
 * button, then loads the thread with getMessages. Send trims and checks the text and calls
 * sendMessage; when the server accepts it, the input is cleared and getMessages reloads the whole
 * thread instead of adding the new message locally. Both requests send the session token and
 * language along with rest_id, show a progress dialog and report failures with a toast.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.contactus_View_Adapter;
import com.melnozo.menuapp.models.ContactUs;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The conversation with the current restaurant (pref rest_id); the user can send a message.
 */
public class contactus_View extends Fragment {

    RecyclerView listView;
    EditText msgEt;
    /**
     * Shared with the adapter created in onCreateView; getMessages refills this same list and then
     * notifies the adapter.
     */
    ArrayList<ContactUs> messages = new ArrayList<>();
    contactus_View_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contactus, container, false);
        listView = (RecyclerView) v.findViewById(R.id.contactus_list);
        msgEt = (EditText) v.findViewById(R.id.contactus_msg_et);
        Button send = (Button) v.findViewById(R.id.contactus_send_btn);
        adapter = new contactus_View_Adapter(getActivity(), messages);
        // Without a layout manager the RecyclerView lays out no rows; the linear one stacks them
        // vertically.
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes blank input such as three spaces count as empty, so it gets the
                // field error and no request is sent.
                String msg = msgEt.getText().toString().trim();
                if (msg.isEmpty()) {
                    msgEt.setError(getString(R.string.empty_msg));
                } else {
                    sendMessage(msg);
                }
            }
        });
        // Each view creation reloads the thread from the server.
        getMessages();
        return v;
    }

    public void getMessages() {
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "contact");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_contact_messages", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("get_contact_messages", response);
                shwo.dismissAllowingStateLoss();
                // Skips view updates when the fragment is no longer attached; the dialog has
                // already been dismissed by then.
                if (!isAdded())
                    return;
                try {
                    if (Utility.checkRequestStatus(response)) {
                        ArrayList<ContactUs> list = new Gson().fromJson(new JSONObject(response).optJSONArray("messages").toString(),
                                new TypeToken<ArrayList<ContactUs>>() {
                                }.getType());
                        messages.clear();
                        messages.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last row, e.g. position 4 for five messages; the empty
                        // check avoids asking for position -1.
                        if (!messages.isEmpty())
                            listView.scrollToPosition(messages.size() - 1);
                    } else {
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
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(App.getInstance()));
                // rest_id is read from the preferences at send time, so it follows whichever
                // restaurant is stored then.
                params.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * msg is final so the anonymous request can add it to the form in getParams.
     */
    public void sendMessage(final String msg) {
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "contact_send");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/send_contact_message", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("send_contact_message", response);
                shwo.dismissAllowingStateLoss();
                if (!isAdded())
                    return;
                if (Utility.checkRequestStatus(response)) {
                    // Clears the input only on success, so a rejected message stays in the field
                    // to resend.
                    msgEt.setText("");
                    // Reloading the thread is how the sent message appears; it opens a second
                    // progress dialog after this one was dismissed.
                    getMessages();
                } else {
                    // Unlike getMessages, a rejected send shows a generic error, not the server's
                    // message.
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
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(App.getInstance()));
                params.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                params.put("details", msg);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
