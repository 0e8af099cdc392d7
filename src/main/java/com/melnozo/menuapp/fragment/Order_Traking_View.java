/*
 * Lists the user's orders fetched from the server and opens a details screen for a tapped row.
 * onCreateView wires the list and its adapter over the orders field, sets the row click and starts
 * getOrders. getOrders shows a progress dialog and posts the session token and language; its
 * success listener refills orders in place, notifies the adapter and shows the empty text only
 * when nothing came back. Failures of status, JSON or network end in a toast and leave the
 * previous rows as they were.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.melnozo.menuapp.OrderTrakingDetailsActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.Order_Traking_View_Adapter;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.OrderTraking;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's orders with their status; a row opens its tracking details. Hosted only by
 * HomeActivity or MultiResturantsActivity, which the adapter's map button needs.
 */
public class Order_Traking_View extends Fragment {

    ListView listView;
    TextView emptyTv;
    /**
     * Handed to the adapter once; getOrders refreshes it with clear and addAll on this same object
     * before notifying the adapter.
     */
    ArrayList<OrderTraking> orders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_traking, container, false);
        listView = (ListView) v.findViewById(R.id.order_traking_list_view);
        emptyTv = (TextView) v.findViewById(R.id.order_traking_empty_tv);
        listView.setAdapter(new Order_Traking_View_Adapter(getActivity(), orders));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderTrakingDetailsActivity.class);
                // Reads the id from orders at the tapped position, so the list and the adapter's
                // rows must stay in the same order.
                intent.putExtra("order_id", orders.get(position).getId());
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
        // Runs on every view creation, so returning to this fragment reloads the orders from the
        // server.
        getOrders();
        return v;
    }

    public void getOrders() {
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "traking");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_tracking_orders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("get_tracking_orders", response);
                // Dismissing before the isAdded check closes the dialog even when the fragment has
                // left its activity; the state-loss variant avoids the exception a normal dismiss
                // throws after state has been saved.
                shwo.dismissAllowingStateLoss();
                if (!isAdded())
                    return;
                try {
                    if (Utility.checkRequestStatus(response)) {
                        // The orders array is turned back into text so Gson can map it; the
                        // TypeToken carries the ArrayList<OrderTraking> element type that erasure
                        // would lose.
                        ArrayList<OrderTraking> list = new Gson().fromJson(new JSONObject(response).optJSONArray("orders").toString(),
                                new TypeToken<ArrayList<OrderTraking>>() {
                                }.getType());
                        orders.clear();
                        orders.addAll(list);
                        ((Order_Traking_View_Adapter) listView.getAdapter()).notifyDataSetChanged();
                        // For example, a response with an empty orders array clears the rows and
                        // makes the empty text VISIBLE; one order hides it.
                        emptyTv.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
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
                // Volley calls this when it builds the POST body, so the token and language are
                // read at send time, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(App.getInstance()));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
