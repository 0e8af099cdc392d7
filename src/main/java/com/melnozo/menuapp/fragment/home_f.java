/*
 * Builds the home screen. It titles the action bar with the stored company name and fetches the
 * restaurant's offers, showing the first one as a card that opens MealActivity. It also wires four
 * image buttons that open order tracking, categories, the restaurant profile and contact screens.
 * Order tracking and contacts need both a connection and a login, categories needs only a
 * connection, and the profile opens without checks. getMelesAvlable separately loads every meal
 * into a horizontal list; both requests send the stored rest_id and language.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.CatActivity;
import com.melnozo.menuapp.HomeActivity;
import com.melnozo.menuapp.MealActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.ViewPagerAdapter;
import com.melnozo.menuapp.custom.ViewPagerAdapterMealsAvailable;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class home_f extends Fragment {
    public static final String TAGPtfile = "home_f";
    RecyclerView listView;
    TextView ofrefd;
    RecyclerView availableMealsList;
    /**
     * Holds the offer list. Each reply replaces it with a new list parsed by Gson.
     */
    ArrayList<Meal> meals = new ArrayList<>();
    ArrayList<Meal> mealsAvalbule = new ArrayList<>();
    ViewPagerAdapter viewPagerAdapter;
    ViewPagerAdapterMealsAvailable viewPagerAdapterAvailable;
    TextView product_name;
    TextView product_price;
    TextView currency_tv;
    ImageView image_View;
    boolean isLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.home, container, false);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(Utility.getStringFromPref(getActivity(), "company"));
        // Login state is read once, when the view is created; the click handlers below use this
        // value.
        isLogin = Utility.getBooleanFromPref(getActivity(), "isLogin", false);
        listView = (RecyclerView) v.findViewById(R.id.order_traking_list);
        ofrefd = (TextView) v.findViewById(R.id.ofrefd);

        availableMealsList = (RecyclerView) v.findViewById(R.id.order_traking_listxxx);
        image_View = (ImageView) v.findViewById(R.id.cat_elm_iv);
        product_name = (TextView) v.findViewById(R.id.product_item_name_tv);
        product_price = (TextView) v.findViewById(R.id.product_item_price_tv);
        currency_tv = (TextView) v.findViewById(R.id.currency_tv);

        if (Utility.isConnectingToInternet(getActivity())) {

            shwo = new com.melnozo.menuapp.custom.ProgressDialog();
            shwo.show(getFragmentManager(), "dasdffdf");
        final    StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getRestaurantOffer", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Skips all view updates when the reply arrives after the fragment has been
                    // detached.
                    if (!isAdded()) return;


                    meals.clear();
                    try {
                        Log.d("sixwwwww", response);
                        // The reply must be a top-level JSON array. Parsing it with JSONArray
                        // first makes any other shape throw JSONException before Gson maps the
                        // items to Meal.
                        meals = new Gson().fromJson(new JSONArray(response).toString(),
                                new TypeToken<ArrayList<Meal>>() {
                                }.getType());
                        // Only the first offer is shown. An empty array leaves the card with its
                        // layout defaults and no click listener.
                        if (meals.size() > 0) {
                            product_name.setText(meals.get(0).getName());
                            product_price.setText(meals.get(0).getPrice());
                            ofrefd.setText(meals.get(0).getOffer());
                            currency_tv.setText(Utility.getStringFromPref(getActivity(), "currency"));
                            // The listener reads meals.get(0) when clicked, so it opens whichever
                            // list the field holds at that moment, passing the meal with type "0".
                            image_View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), MealActivity.class);
                                    intent.putExtra("meal", meals.get(0));
                                    intent.putExtra("type", "0");

                                    startActivity(intent);
                                }
                            });
                            Glide.with(App.getInstance())
                                    .load("https://api.example/delivery/uploads/meals/" + meals.get(0).getFeatured_image())
                                    .placeholder(R.drawable.image_placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(image_View);
                        }
                        if (shwo.isAdded())
                            shwo.dismissAllowingStateLoss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissing after the try block closes the dialog even when parsing fails.
                    shwo.dismissAllowingStateLoss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    shwo.dismissAllowingStateLoss();
                    error.printStackTrace();
                    Utility.showToast(R.string.connection_error, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                    params.put("lang", Utility.getLangDefult(getActivity()));
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        } else {
            Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));

        }

        // Connection is checked first, then login. The screen replaces the container and is added
        // to the back stack, so Back returns here.
        ImageView orderTraking = (ImageView) v.findViewById(R.id.ordertraking);
        orderTraking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet(getActivity())) {
                    if (!isLogin)
                        Utility.ViewMsgReqerLogin(getActivity());
                    else {
                        Order_Traking_View f = new Order_Traking_View();
                        getFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.container, f)
                                .commit();
                    }
                } else {
                    Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));
                }
            }
        });
        // Categories open as a separate activity and need only a connection.
        ImageView catgri = (ImageView) v.findViewById(R.id.catgri);
        catgri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet(getActivity()))
                    startActivity(new Intent(getActivity(), CatActivity.class));
                else
                    Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));
            }
        });
        // No connection or login check here; the profile fragment checks the connection itself
        // when its view is created.
        ImageView prfile = (ImageView) v.findViewById(R.id.prfile);

        prfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                About_rust_fragment f=new About_rust_fragment();
                getFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.container, f)
                        .commit();
            }
        });
        // Gated by connection and then login, like order tracking.
        ImageView contacts = (ImageView) v.findViewById(R.id.contacts);

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnectingToInternet(getActivity())) {
                    if (!isLogin)
                        Utility.ViewMsgReqerLogin(getActivity());
                    else {
                        contactus_View f = new contactus_View();
                        getFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.container, f)
                                .commit();
                    }
                } else {
                    Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));
                }
            }
        });

        return v;
    }
    /**
     * Created in onCreateView and read by both request listeners to dismiss the dialog.
     */
    ProgressDialog shwo;

    /**
     * Posts the same rest_id and lang to the all-meals endpoint without a progress dialog. Each
     * reply builds a new adapter over the parsed list and attaches it with a horizontal
     * LinearLayoutManager. For example, an empty array still installs an empty adapter and then
     * shows the no_result toast.
     */
    public void getMelesAvlable() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getAllMeals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mealsAvalbule.clear();
                try {
                    Log.d("sixwwwww", response);
                    // As with the offers, a reply that is not a JSON array throws JSONException
                    // here and leaves the list as it was before the call.
                    mealsAvalbule = new Gson().fromJson(new JSONArray(response).toString(),
                            new TypeToken<ArrayList<Meal>>() {
                            }.getType());
                    viewPagerAdapterAvailable = new ViewPagerAdapterMealsAvailable(getActivity(), mealsAvalbule);
                    availableMealsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    availableMealsList.setAdapter(viewPagerAdapterAvailable);
                    if (mealsAvalbule.size() < 1)
                        Utility.showToast(R.string.no_result, false);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                params.put("lang", Utility.getLangDefult(getActivity()));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }


}
