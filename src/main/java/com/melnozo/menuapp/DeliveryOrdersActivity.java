/*
 * Lists the signed-in user's delivery orders fetched from get_tracking_orders and opens
 * OrderTrakingDetailsActivity for a tapped row. onCreate binds the adapter to the shared orders
 * list, sets the click handler and sends one POST. The response callback refills that same list in
 * place and notifies the adapter, so the rows and the click handler read the same fetch.
 * getDetailsType supplies the "type" extra, and a subclass in this package may override it to open
 * the details in another mode.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.Order_Delivery_View_Adapter;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.DeliveryOrders;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The driver's orders (get_tracking_orders); a row opens its tracking details.
 */
public class DeliveryOrdersActivity extends BaseActivity {
    /**
     * Shared by the adapter and the click handler. It is cleared and refilled in place, not
     * replaced, because the adapter keeps this same reference.
     */
    ArrayList<DeliveryOrders> orders = new ArrayList<>();
    Order_Delivery_View_Adapter ordersAdapter;
    ListView ordersList;
    /**
     * One dialog for the screen: shown when the request starts and dismissed in both the success
     * and the error callback.
     */
    ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_orders);
        ordersList = (ListView) findViewById(R.id.delivery_orders_list);
        ordersAdapter = new Order_Delivery_View_Adapter(this, orders);
        ordersList.setAdapter(ordersAdapter);
        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeliveryOrdersActivity.this, OrderTrakingDetailsActivity.class);
                // position indexes orders directly, which matches the rows because the adapter
                // reads the same list.
                intent.putExtra("order_id", orders.get(position).getId());
                intent.putExtra("type", getDetailsType());
                startActivity(intent);
            }
        });
        getOrders();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Extra "type" for OrderTrakingDetailsActivity: "2" for a driver.
     */
    String getDetailsType() {
        return "2";
    }

    private void getOrders() {
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_tracking_orders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // dismissAllowingStateLoss is used because the reply can arrive after the activity
                // has saved its state, when a plain dismiss would throw.
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success replaces the whole list. An empty orders array still clears the old
                    // rows and shows no_result.
                    if (Utility.checkRequestStatus(jsonObject)) {
                        ArrayList<DeliveryOrders> list = new Gson().fromJson(jsonObject.getJSONArray("orders").toString(), new TypeToken<ArrayList<DeliveryOrders>>() {
                        }.getType());
                        orders.clear();
                        orders.addAll(list);
                        ordersAdapter.notifyDataSetChanged();
                        if (orders.isEmpty())
                            Utility.showToast(R.string.no_result, false);
                    } else if (jsonObject.has("message")) {
                        // A failed status shows the server's own message when there is one;
                        // otherwise a generic error.
                        Utility.showToast(jsonObject.optString("message"), false);
                    } else {
                        Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "orders" array (getJSONArray throws) ends here,
                    // and the list keeps its previous rows.
                    e.printStackTrace();
                    Utility.showToast(R.string.some_error, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();
                // Network or HTTP failures only report a connection error, and the list is left as
                // it was.
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields of the POST. The token identifies the user and lang comes
                // from the stored language setting.
                Map<String, String> params = new HashMap<>();
                params.put("token", Utility.getToken(DeliveryOrdersActivity.this));
                params.put("lang", Utility.getLangDefult(DeliveryOrdersActivity.this));
                return params;
            }
        };
        // The shared queue from App sends each request through serverUrl, so the host is swapped
        // when the menuapp.server property is set.
        App.getInstance().addToRequestQueue(request);
    }
}
