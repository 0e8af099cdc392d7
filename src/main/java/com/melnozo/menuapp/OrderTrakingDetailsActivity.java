/*
 * Fetches one order's tracking steps and meal lines with a single POST and shows them in two
 * lists. onCreate reads the order id and type from the intent, binds both adapters to lists this
 * class owns and calls getTracking. The response callback refills those lists in place and
 * notifies both adapters. Only order_id goes into the request; type is read and logged here.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.Order_Traking_ditalis_View_Adapter;
import com.melnozo.menuapp.custom.Order_cart_ditalis_View_Adapter;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.MealOrder;
import com.melnozo.menuapp.models.TrackingOrder;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One order's tracking steps and meals. Extras: "order_id" and "type" ("0" customer, "1"
 * restaurant, "3" kitchen, as the push notification sets them).
 */
public class OrderTrakingDetailsActivity extends BaseActivity {

    /**
     * Both come from the intent; only order_id is sent with the request.
     */
    String order_id, type;
    /**
     * The adapters keep references to these lists, so they are refilled, never reassigned.
     */
    ArrayList<TrackingOrder> steps = new ArrayList<>();
    ArrayList<MealOrder> meals = new ArrayList<>();
    Order_Traking_ditalis_View_Adapter stepsAdapter;
    Order_cart_ditalis_View_Adapter mealsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_traking_details);
        setTitle(R.string.order_traking);
        order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getStringExtra("type");
        Log.i("order_traking_details", order_id + " / " + type);
        stepsAdapter = new Order_Traking_ditalis_View_Adapter(this, steps);
        mealsAdapter = new Order_cart_ditalis_View_Adapter(this, meals);
        ((ListView) findViewById(R.id.order_steps_list)).setAdapter(stepsAdapter);
        ((ListView) findViewById(R.id.order_meals_list)).setAdapter(mealsAdapter);
        getTracking();
    }

    /**
     * Calling it again reloads both lists from the server.
     */
    public void getTracking() {
        // A separate progress dialog for each call, dismissed first thing in both callbacks.
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "tracking");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_order_tracking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("get_order_tracking", response);
                shwo.dismissAllowingStateLoss();
                try {
                    // checkRequestStatus takes the raw string here, and the JSON is then parsed
                    // again for the arrays.
                    if (Utility.checkRequestStatus(response)) {
                        JSONObject obj = new JSONObject(response);
                        Gson gson = new Gson();
                        // Both arrays are converted before either list is cleared, so the steps
                        // and the meals are replaced together.
                        ArrayList<TrackingOrder> fetchedSteps = gson.fromJson(obj.optJSONArray("tracking").toString(),
                                new TypeToken<ArrayList<TrackingOrder>>() {
                                }.getType());
                        ArrayList<MealOrder> fetchedMeals = gson.fromJson(obj.optJSONArray("meals").toString(),
                                new TypeToken<ArrayList<MealOrder>>() {
                                }.getType());
                        steps.clear();
                        steps.addAll(fetchedSteps);
                        meals.clear();
                        meals.addAll(fetchedMeals);
                        stepsAdapter.notifyDataSetChanged();
                        mealsAdapter.notifyDataSetChanged();
                    } else {
                        // On a failed status the response is parsed again to show the server's
                        // message.
                        Utility.showToast(new JSONObject(response).optString("message"), false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON ends here with a generic error, and the lists are left
                    // untouched.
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
                // Token and lang are read through the App instance rather than this activity.
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(App.getInstance()));
                params.put("order_id", order_id);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
