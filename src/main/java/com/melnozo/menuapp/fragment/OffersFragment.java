/*
 * Shows a list of restaurant offers fetched from a remote API, narrowed by country, city and
 * category filter chips and a search box. onCreateView wires the views, starts a location lookup
 * and a filter-list request, then calls getCatMeals. getCatMeals posts the shared static filter
 * and location fields and replaces the meals list that MealsAdapter reads. Chip taps and search
 * text changes write those static fields and call getCatMeals again. Tapping an offer saves its
 * restaurant settings to preferences and opens MealActivity, while the cart helpers read and write
 * a JSON array in preferences under cart_name.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.MealActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Category;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.models.FusedLocation;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters, the filter item and the layout helpers are inner classes, so they read and change
 * the fragment's fields directly: meals, currency, cart_name, the filter buttons and the static
 * filter ids.
 */
public class OffersFragment extends Fragment {
    /**
     * Bundle keys used by the two-string newInstance; onCreate reads them back into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These filter and location fields are static, so every OffersFragment instance shares them.
     * onCreateView resets the filters to null, but lat and lng keep the last fix.
     */
    public static String tiquery = null;
    /**
     * The country, city and category ids hold the picked item's id as a string, and null means
     * getParams leaves that parameter out of the request.
     */
    public static String idCuntry, lng = "", lat = "";
    public static String idCity;
    public static String idCatgri;
    /**
     * The three chip buttons; picking an item of the matching type replaces the button's text and
     * tints it to show that the filter is active.
     */
    Button cuntry, city, catgri;
    /**
     * Bound by ButterKnife.bind in onCreateView, so these stay null until that call has run.
     */
    @BindView(R.id.order_traking_list)
    RecyclerView mealsRecyclerView;
    @BindView(R.id.empty_box)
    ImageView emptyBox;
    @BindView(R.id.progress_view)
    CircularProgressView progressView;

    private String last_next_url;
    /**
     * Replaced rather than appended by each successful getCatMeals response. MealsAdapter indexes
     * into this field by position, so the adapter has to be notified each time the reference
     * changes.
     */
    ArrayList<Meal> meals = new ArrayList<>();
    MealsAdapter mealsAdapter;
    private String mParam1;
    private String mParam2;
    private String currency;

    int position = 0;
    private boolean viewed_case = false;
    /**
     * Indicators under the country, city and category buttons. Each button handler shows its own
     * indicator and hides the other two.
     */
    ImageView filter, selction1, selction2, selction3;
    RelativeLayout output;
    RecyclerView listView_filter;
    /**
     * Filled by getListFilter. Each country entry carries its cities, which the city button lists
     * for the chosen idCuntry.
     */
    ArrayList<Filter.countries> list_countries = new ArrayList<>();
    ArrayList<Filter.rest_cats> list_rest_cats = new ArrayList<>();
    /**
     * True while the filter panel is open; the filter icon toggles it.
     */
    boolean is_filter = false;
    /**
     * Set only when the hosting activity's intent carries an "order" extra. It is then forwarded
     * to MealActivity and used to build cart_name.
     */
    Order order = null;
    /**
     * Preference key of the cart JSON array. With an order it becomes "cart" plus the order id, so
     * order id 12 gives "cart12".
     */
    String cart_name = "cart";
    FusedLocation fusedLocation;
    public int getPosition() {
        return position;
    }
    /**
     * Created in onCreateView and set back to null in onDestroyView, so onDetach can tell whether
     * it is still registered.
     */
    RefreshbroadCastReciever refreshbroadCastReciever;
    IntentFilter intentFilter;

    public void setPosition(int position) {
        this.position = position;


    }





    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2, where onCreate picks them up.
     */
    public static OffersFragment newInstance(String param1, String param2) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the category as a Serializable under "category". onCreate reads only the two string
     * keys, so with this factory mParam1 and mParam2 stay null.
     */
    public static OffersFragment newInstance(Category category) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    public OffersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_multi_rest, container, false);
        // Binds the @BindView fields. progressView and the recycler are used below and in the
        // location callback, so this must come first.
        ButterKnife.bind(this, view);
        // The callback stores a fix in the static lat and lng. If the fragment is still attached
        // and online, it then reloads the offers so that the next request carries coordinates.
        fusedLocation = new FusedLocation(getActivity(), new FusedLocation.Callback() {
            @Override
            public void onLocationResult(Location location) {
                if (location != null) {
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                    Log.i("location", "onLocationResult" + location.getLatitude() + " , " + location.getLongitude());


                    if (isAdded()) {
                        if (Utility.isConnectingToInternet(getActivity())) {
                            progressView.setVisibility(View.VISIBLE);
                            getCatMeals();
                        }
                    }
                }
            }
        });

        // A lookup starts only when GPS is on. Otherwise lat and lng keep their earlier values,
        // which are "" on first use.
        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
        }

        // The filter request is asynchronous. Its response touches listView_filter and selction1,
        // which are assigned on the lines below before Volley delivers it on the main thread.
        getListFilter();
        listView_filter = view.findViewById(R.id.filter_list);
        output = view.findViewById(R.id.output);
        output.setVisibility(View.GONE);
        // Clears the shared filters so a new view starts unfiltered. The first getCatMeals call
        // then sends only lang, lat and lng.
        tiquery = null;
        idCuntry = null;
        idCity = null;
        idCatgri = null;

        selction1 = view.findViewById(R.id.selction1);
        selction2 = view.findViewById(R.id.selction2);
        selction3 = view.findViewById(R.id.selction3);
        // No filter category is highlighted until a button is tapped or the filter list arrives.
        selction1.setVisibility(View.INVISIBLE);
        selction2.setVisibility(View.INVISIBLE);
        selction3.setVisibility(View.INVISIBLE);


        catgri = view.findViewById(R.id.catgri);
        city = view.findViewById(R.id.city);
        cuntry = view.findViewById(R.id.cuntry);

        // Rebuilds the chip row from every loaded country as type "1" items. Before getListFilter
        // has answered, the row is empty.
        cuntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selction1.setVisibility(View.VISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.INVISIBLE);

                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                // A missing lang preference reads as -1 and is treated as 1. Language 1 uses
                // getName, and any other value uses getName_en.
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");
                if (c_lang == -1) {
                    c_lang = 1;
                }
                for (int j = 0; j < list_countries.size(); j++) {
                    list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), (c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en()), "1"));

                }
                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);


            }
        });
        // Lists only the cities of the country whose id equals idCuntry. With no country chosen,
        // idCuntry is null, no entry matches and the row is empty.
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.VISIBLE);
                selction3.setVisibility(View.INVISIBLE);

                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");
                if (c_lang == -1) {
                    c_lang = 1;
                }
                for (int j = 0; j < list_countries.size(); j++) {

                    if (list_countries.get(j).getId().equals(idCuntry)) {
                        for (int i = 0; i < list_countries.get(j).getCities().size(); i++) {
                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getCities().get(i).getId(), (c_lang == 1 ? list_countries.get(j).getCities().get(i).getName() : list_countries.get(j).getCities().get(i).getName_en()), "2"));

                        }

                    }

                }
                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);


            }
        });
        // Lists restaurant categories as type "3" items, always by getName whatever the lang
        // preference.
        catgri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.VISIBLE);

                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");
                if (c_lang == -1) {

                }
                for (int j = 0; j < list_rest_cats.size(); j++) {
                    list_Filterdd.add(new ItemFilter(list_rest_cats.get(j).getId(), list_rest_cats.get(j).getName(), "3"));

                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);


            }
        });


        SearchView simpleSearchView = (SearchView) view.findViewById(R.id.searchView); // inititate a search view

        // Both callbacks store the text and reload. Returning false leaves the SearchView's
        // default handling in place.
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                tiquery = query;
                getCatMeals();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box stores "" rather than null, so "query" is still sent, as an
                // empty string.
                tiquery = newText;
                getCatMeals();
                return false;
            }
        });

        filter = view.findViewById(R.id.filto);
        // Closing the panel clears the query and all three ids, then reloads the unfiltered list.
        // Opening it only makes the panel visible.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_filter) {
                    is_filter = false;
                    output.setVisibility(View.GONE);
                    tiquery = null;
                    idCuntry = null;
                    idCity = null;
                    idCatgri = null;
                    getCatMeals();
                } else {
                    is_filter = true;
                    output.setVisibility(View.VISIBLE);
                }
            }
        });

        Log.i("has_order", "" + getActivity().getIntent().hasExtra("order"));

        // When an existing order is being edited, the cart key is scoped to that order's id.
        if (getActivity().getIntent().hasExtra("order")) {
            order = (Order) getActivity().getIntent().getSerializableExtra("order");
            cart_name = "cart" + order.getId();

        }

        // Currency symbol shown next to every price; "$" when none has been saved.
        currency = Utility.getStringFromPref(getActivity(), "currency", "$");

        refreshbroadCastReciever = new RefreshbroadCastReciever();
        intentFilter = new IntentFilter(Utility.REFRESH_MEALS_LIST);
        // Registered on the activity here and unregistered in onDestroyView. A REFRESH_MEALS_LIST
        // broadcast rebinds the rows, so quantities are re-read from the cart.
        getActivity().registerReceiver(refreshbroadCastReciever, intentFilter);

        // The adapter holds no list of its own; it reads the fragment's meals field on each bind.
        mealsAdapter = new MealsAdapter();
        mealsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mealsRecyclerView.setAdapter(mealsAdapter);


        // The snackbar is shown only when offline at this point. Its Retry action reloads only if
        // a connection is now available.
        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView(), R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isConnectingToInternet(getActivity())) {
                    progressView.setVisibility(View.VISIBLE);
                    getCatMeals();
                }
            }
        });
        // Online, the offers load straight away. Offline, loading waits for Retry or for a
        // location fix that finds a connection.
        if (Utility.isConnectingToInternet(getActivity())) {
            snackbar.dismiss();
            getCatMeals();
        } else {
            snackbar.show();
        }

        return view;
    }

    @Override
    public void onDetach() {
        // The field is null once onDestroyView has unregistered the receiver, so this check skips
        // a second unregister.
        if (refreshbroadCastReciever != null) {
            getActivity().unregisterReceiver(refreshbroadCastReciever);
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView. Nulling the field tells onDetach
        // that nothing is left to unregister.
        getActivity().unregisterReceiver(refreshbroadCastReciever);
        refreshbroadCastReciever = null;
    }

    /**
     * Posts the current filters and location, then replaces meals with the response's "offers"
     * array and refreshes the list.
     */
    private void getCatMeals() {
        // Each call shows its own progress dialog, and a search box keystroke is a call. The
        // dialog is dismissed on both the success and the error path, unless the fragment was
        // left by then.
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "dfdf");
        // The URI carries no query string; all values go as POST form fields from getParams.
        String uri = Uri.parse("https://api.example/delivery/Api/getResturants")
                .buildUpon()
                .build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has left its activity is dropped,
                // since getActivity returns null once it is detached.
                if (!isAdded()) return;
                Log.i("response", response);
                shwo.dismissAllowingStateLoss();
                progressView.setVisibility(View.INVISIBLE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Gson builds a new list, so the field now points at a different object and
                    // the adapter is notified below.
                    meals = new Gson().fromJson(obj.optJSONArray("offers").toString(), new TypeToken<ArrayList<Meal>>() {
                    }.getType());
                    // An empty result shows a toast and the empty-box image. getItemCount also
                    // toggles that image on every count.
                    if (meals.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.no_result, Toast.LENGTH_LONG).show();
                        emptyBox.setVisibility(View.VISIBLE);
                    }
                    mealsAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detach guard as the success path, before the views are touched.
                if (!isAdded()) return;
                progressView.setVisibility(View.INVISIBLE);
                Utility.showToast(R.string.connection_error, false);
                error.printStackTrace();
                shwo.dismissAllowingStateLoss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<>();
                // Each filter goes in only when non-null. For example, with only country "5"
                // picked and no query, the body holds lang, country_id=5, lat and lng.
                if (tiquery != null) {
                    params.put("query", tiquery);

                }


                // The language is sent on every request, whatever filters are set.
                params.put("lang", Utility.getLangDefult(getActivity()));
                if (idCity != null) {
                    params.put("city_id", idCity);
                }
                if (idCuntry != null) {
                    params.put("country_id", idCuntry);
                }
                if (idCatgri != null) {
                    params.put("cat_id", idCatgri);
                }

                // Both lat and lng are sent as empty strings until the first location fix arrives.
                params.put("lat", lat);
                params.put("lng", lng);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Finds the cart entry whose meal id equals item's id, ignoring case, and returns it after
     * copying that entry's meal contents onto item. An absent entry or unparsable JSON gives an
     * empty object, so a caller's optInt("quantity", 0) yields 0.
     */
    private JSONObject initFromCart(Meal item) {
        Log.i("cart_name", cart_name);
        try {
            Log.i("cart", Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            Log.i("cart", "" + cart.length());
            for (int i = 0; i < cart.length(); i++) {
                // The first matching entry wins, so later entries with the same id are never read.
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(item.getId())) {
                    ArrayList<Content> contents = new Gson().fromJson(cart.getJSONObject(i).optJSONObject("meal").getJSONArray("contents").toString(), new TypeToken<ArrayList<Content>>() {
                    }.getType());
                    item.setContents(contents);
                    return cart.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Reloads requestEntities from preferences, then either appends the meal as a new entry or
     * overwrites the matching entry, and saves. Adding quantity 3 of a meal already stored with 1
     * leaves 3, not 4.
     */
    private void addToCart(Meal meal, int quantity) {
        CartEntity cartEntity = new CartEntity(meal, quantity);
        requestEntities = new Gson().fromJson(Utility.getStringFromPref(getActivity(), cart_name, "[]"), new TypeToken<ArrayList<CartEntity>>() {
        }.getType());
        // Membership is checked against the stored JSON, which holds the same data just parsed
        // into requestEntities.
        if (!isInCart(cartEntity.getPlaceService().getId())) {
            requestEntities.add(cartEntity);
            updateCart(requestEntities);
        } else {
            updateCartItem(cartEntity);
        }
        Toasty.success(getActivity(), getString(R.string.added_successfully), Toast.LENGTH_SHORT, true).show();

    }

    /**
     * Works on requestEntities as addToCart just loaded it, so it must run after that load. Every
     * entry with the same id gets the new quantity and meal, and then the whole list is saved.
     */
    private void updateCartItem(CartEntity placeService) {
        for (CartEntity cartEntity : requestEntities) {
            if (cartEntity.getPlaceService().getId().equals(placeService.getPlaceService().getId())) {
                cartEntity.setQuantity(placeService.getQuantity());
                cartEntity.setPlaceService(placeService.getPlaceService());
                Log.i("cartEntity", new Gson().toJson(cartEntity));
            }
        }
        updateCart(requestEntities);
    }

    /**
     * Replaces the entire cart preference with the serialized list; entries are not merged.
     */
    private void updateCart(ArrayList<CartEntity> cart) {
        Gson gson = new Gson();
        Utility.addToPref(getActivity(), cart_name, gson.toJson(cart));
        Log.i("cart", gson.toJson(cart));
    }

    /**
     * Working copy of the cart, reloaded from preferences at the start of each addToCart.
     */
    ArrayList<CartEntity> requestEntities = new ArrayList<>();

    /**
     * Scans the stored cart for an entry whose meal id matches, ignoring case. Unparsable JSON
     * counts as not in the cart.
     */
    private boolean isInCart(String meal_id) {
        try {
            Log.i("cart", Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            Log.i("cart", "" + cart.length());
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(meal_id)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Horizontal row of filter items. A new instance is set every time a chip button or the filter
     * response fills the row.
     */
    public class ViewPagerAdapterFilter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater layoutInflater;
        private Context context;
        private ArrayList<ItemFilter> items;

        public ViewPagerAdapterFilter(Context contextd, ArrayList<ItemFilter> items) {
            this.context = contextd;
            this.items = items;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new MyViewHolder(itemView);

        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Items are fixed for the adapter's lifetime; a different list means a new adapter.
            final ItemFilter item = items.get(position);
            myViewHolder.name.setText(item.getName());
            myViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Type codes "1", "2" and "3" set the country, city and category filter. Each
                    // tap changes its own id (a country also drops the city) and keeps the others,
                    // then reloads.
                    if (item.getType().equals("1")) {
                        idCuntry = item.getId();
                        idCity = null;
                        cuntry.setText(item.getName());
                        // The tint marks the button as having an active filter. Nothing shown here
                        // resets it.
                        cuntry.setBackgroundResource(R.drawable.border_grd3);
                        cuntry.setTextColor(getResources().getColor(R.color.white));
                    } else if (item.getType().equals("2")) {
                        idCity = item.getId();
                        city.setText(item.getName());
                        city.setBackgroundResource(R.drawable.border_grd3);
                        city.setTextColor(getResources().getColor(R.color.white));

                    } else if (item.getType().equals("3")) {
                        idCatgri = item.getId();
                        catgri.setText(item.getName());
                        catgri.setBackgroundResource(R.drawable.border_grd3);
                        catgri.setTextColor(getResources().getColor(R.color.white));
                    }

                    getCatMeals();
                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds only the name view, which is also the click target for the item.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);

            }
        }
    }

    /**
     * One row of the filter list: the server id, the display name and a type code "1", "2" or "3"
     * that the click handler switches on.
     */
    public class ItemFilter {
        String id;
        String name;
        String type;

        public ItemFilter(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Rows are built from the fragment's meals field. getCatMeals and refreshItems call
     * notifyDataSetChanged so the rows follow that field.
     */
    class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_list_item2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // When Utility.hasOrders is false, the cart and quantity controls are hidden.
            if (!Utility.hasOrders(getActivity())) {
                holder.cartImageView.setVisibility(View.GONE);
                holder.quantityDecBtn.setVisibility(View.GONE);
                holder.quantityIncBtn.setVisibility(View.GONE);
                holder.quantityTv.setVisibility(View.GONE);
            }
            holder.productItemPriceTv.setText(meals.get(holder.getAdapterPosition()).getPrice());
            holder.productItemNameTv.setText(meals.get(holder.getAdapterPosition()).getName());
            Log.i("url", "https://api.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image());
            // The image is fetched from the server's meal uploads by featured_image name, with the
            // placeholder on error and a local fallback in the listener.
            Glide.with(App.getInstance())
                    .load("https://api.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image())
                    .error(R.drawable.image_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Fall back to the locally stored product image
                            Log.d("offline_img", App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + meals.get(position).getId() + ".gif");
                            // The fallback path is products/p<id>.gif under the app files
                            // directory, so meal id 42 loads products/p42.gif. It is decoded as a
                            // bitmap, with the same placeholder on error.
                            Glide.with(App.getInstance())
                                    .load(new File(App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + meals.get(position).getId() + ".gif"))
                                    .asBitmap()
                                    .error(R.drawable.image_placeholder)
                                    .into(holder.catElmIv);
                            // Returning false lets Glide carry on with its own failure handling
                            // for the first request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded drawable into the view
                            // as usual.
                            return false;
                        }
                    })
                    .into(holder.catElmIv);

            holder.currencyTv.setText(currency);
            // A one-element array lets the click listeners change the count. It starts at the
            // cart's stored quantity for this meal, or 0 when absent, and initFromCart also copies
            // the cart's contents onto the meal.
            final int[] quantity = {initFromCart(meals.get(position)).optInt("quantity", 0)};
            holder.quantityTv.setText(R.string.Ordernow);

            holder.quantityIncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments have no upper bound.
                    quantity[0]++;
                    holder.quantityTv.setText("" + quantity[0]);
                }
            });

            holder.quantityDecBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never goes below 1 by decrementing. A count that started at 0
                    // stays 0, since 0 > 1 is false.
                    if (quantity[0] > 1) {
                        quantity[0]--;
                    }
                    holder.quantityTv.setText("" + quantity[0]);
                }
            });

            // The image tap, the row tap and the logged-in cart tap all save the offer's
            // restaurant id, currency, fees, fee threshold and company to preferences. Each then
            // opens MealActivity with the meal, type "1" and any order.
            holder.catElmIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.addToPref(getActivity(), "rest_id", meals.get(holder.getAdapterPosition()).getadmin_id());
                    Utility.addToPref(App.getInstance(), "currency", meals.get(holder.getAdapterPosition()).getCurrency());
                    Utility.addToPref(App.getInstance(), "fee", meals.get(holder.getAdapterPosition()).getFee());
                    Utility.addToPref(App.getInstance(), "deliver_fee",meals.get(holder.getAdapterPosition()).getDelivery_fee());
                    Utility.addToPref(App.getInstance(), "Fee_threshold",meals.get(holder.getAdapterPosition()).getFee_threshold());
                    Utility.addToPref(App.getInstance(), "company",meals.get(holder.getAdapterPosition()).getCompany());
                    Intent intent = new Intent(getActivity(), MealActivity.class);
                    intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                    intent.putExtra("type","1");
                    if (order != null) {
                        intent.putExtra("order", order);
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });

            // Same action as the image tap, for the row as a whole.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.addToPref(getActivity(), "rest_id", meals.get(holder.getAdapterPosition()).getadmin_id());
                    Utility.addToPref(App.getInstance(), "currency", meals.get(holder.getAdapterPosition()).getCurrency());
                    Utility.addToPref(App.getInstance(), "fee", meals.get(holder.getAdapterPosition()).getFee());
                    Utility.addToPref(App.getInstance(), "deliver_fee",meals.get(holder.getAdapterPosition()).getDelivery_fee());
                    Utility.addToPref(App.getInstance(), "Fee_threshold",meals.get(holder.getAdapterPosition()).getFee_threshold());
                    Utility.addToPref(App.getInstance(), "company",meals.get(holder.getAdapterPosition()).getCompany());
                    Intent intent = new Intent(getActivity(), MealActivity.class);
                    intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                    intent.putExtra("type","1");
                    if (order != null) {
                        intent.putExtra("order", order);
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            holder.namerest.setText(meals.get(position).getCompany());
            holder.ofrefd.setText(meals.get(position).getOffer());
            holder.cartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the cart icon checks login. A logged-out user gets the login prompt
                    // instead of MealActivity.
                    boolean isLogin = Utility.getBooleanFromPref(getActivity(), "isLogin", false);
                    if (!isLogin) {
                        Utility.ViewMsgReqerLogin(getActivity());
                    } else {
                        Utility.addToPref(getActivity(), "rest_id", meals.get(holder.getAdapterPosition()).getadmin_id());
                        Utility.addToPref(App.getInstance(), "currency", meals.get(holder.getAdapterPosition()).getCurrency());
                        Utility.addToPref(App.getInstance(), "fee", meals.get(holder.getAdapterPosition()).getFee());
                        Utility.addToPref(App.getInstance(), "deliver_fee",meals.get(holder.getAdapterPosition()).getDelivery_fee());
                        Utility.addToPref(App.getInstance(), "Fee_threshold",meals.get(holder.getAdapterPosition()).getFee_threshold());
                        Utility.addToPref(App.getInstance(), "company",meals.get(holder.getAdapterPosition()).getCompany());
                        Intent intent = new Intent(getActivity(), MealActivity.class);
                        intent.putExtra("type","1");
                        intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                        if (order != null) {
                            intent.putExtra("order", order);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Also toggles the empty-box image, so it follows the list size whenever RecyclerView
            // asks for the count, not only after a response.
            if (meals.isEmpty())
                emptyBox.setVisibility(View.VISIBLE);
            else
                emptyBox.setVisibility(View.INVISIBLE);
            return meals.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.cat_elm_iv)
            ImageView catElmIv;
            @BindView(R.id.product_item_name_tv)
            TextView productItemNameTv;
            @BindView(R.id.product_item_price_tv)
            TextView productItemPriceTv;
            @BindView(R.id.currency_tv)
            TextView currencyTv;
            @BindView(R.id.quantity_tv)
            TextView quantityTv;
            @BindView(R.id.quantity_inc_btn)
            Button quantityIncBtn;
            @BindView(R.id.quantity_dec_btn)
            Button quantityDecBtn;
            @BindView(R.id.cartImageView)
            ImageView cartImageView;
            @BindView(R.id.namerest)
            TextView namerest;
            @BindView(R.id.ofrefd)
            TextView ofrefd;
            public ViewHolder(View  view) {
                super(view);
                ButterKnife.bind(this, view);
            }


        }
    }

    /**
     * Grid manager whose span count is the available width divided by a fixed column width (height
     * when laid out horizontally), with a minimum of 1.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {
        private int mColumnWidth;
        private boolean mColumnWidthChanged = true;

        /**
         * Default sets single column
         *
         * @param context
         * @param columnWidth
         */

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            super(context, /* span count */1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        /**
         * @param context
         * @param unit        TypedValue unit of columnWidth
         * @param columnWidth
         */

        public GridAutofitLayoutManager(Context context, int unit, int columnWidth) {
            super(context, /* span count */1);

            int pixColumnWidth = (int) TypedValue.applyDimension(unit, columnWidth,
                    context.getResources().getDisplayMetrics());
            setColumnWidth(checkedColumnWidth(context, pixColumnWidth));
        }

        /**
         * In pixels
         *
         * @param context
         * @param columnWidth
         * @param orientation
         * @param reverseLayout
         */

        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
            super(context, /* span count */1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        /**
         * Widths of zero or below become 48dp in pixels, which is 96 at a display density of 2.0.
         */
        private int checkedColumnWidth(Context context, int columnWidth) {
            if (columnWidth <= 0) {

                /* Set default columnWidth value (48dp here). */

                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        context.getResources().getDisplayMetrics());
            }
            return columnWidth;
        }

        /**
         * Ignores widths of zero or below and unchanged widths. A real change flags the span count
         * for recomputation at the next layout pass.
         */
        public void setColumnWidth(int newColumnWidth) {
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }

        /**
         * Recomputes only after a width change and once the size is known. For example, 1080px
         * wide with 60px total padding and 300px columns gives 1020 / 300 = 3 spans, and a view
         * narrower than one column still gets 1.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int width = getWidth();
            int height = getHeight();

            if (mColumnWidthChanged && mColumnWidth > 0 && width > 0 && height > 0) {
                int totalSpace;
                if (getOrientation() == LinearLayoutManager.VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }

                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                mColumnWidthChanged = false;
            }
            // Always delegates, so children are laid out with whatever span count is now set.
            super.onLayoutChildren(recycler, state);
        }
    }

    /**
     * Splits a fixed spacing across grid columns so that every column ends up with the same total
     * horizontal inset.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private final boolean includeEdge;

        public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only grid managers get offsets. For other managers the rect stays as RecyclerView
            // passed it in, with zero insets.
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();

                int position = parent.getChildAdapterPosition(view);
                int column = position % spanCount;

                if (includeEdge) {
                    // With edges, 3 spans and spacing 30, the left/right insets are 30/10, 20/20
                    // and 10/30, so each column totals 40.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;

                    // Only the first row gets top spacing, and every row gets bottom spacing, so
                    // vertical gaps are not doubled.
                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    // Without edges, 3 spans and spacing 30 give left/right insets of 0/20, 10/10
                    // and 20/0, so each column totals 20 and the outer edges stay flush.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    // Only rows after the first get top spacing.
                    if (position >= spanCount) {
                        outRect.top = spacing;
                    }

                }
            }
        }
    }

    /**
     * Fetches countries, each with its cities, and restaurant categories, fills both lists and
     * shows the countries row with its indicator. When offline it sends nothing, and the lists
     * stay as they were.
     */
    public void getListFilter() {
        if (Utility.isConnectingToInternet(getActivity())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    Log.i("response", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Clearing before adding keeps a repeated call from duplicating entries.
                        list_countries.clear();
                        list_rest_cats.clear();
                        ArrayList<Filter.countries> countries = new Gson().fromJson(jsonObject.optJSONArray("countries").toString(), new TypeToken<ArrayList<Filter.countries>>() {
                        }.getType());

                        ArrayList<Filter.rest_cats> rest_cats = new Gson().fromJson(jsonObject.optJSONArray("rest_cats").toString(), new TypeToken<ArrayList<Filter.rest_cats>>() {
                        }.getType());


                        list_countries.addAll(countries);
                        list_rest_cats.addAll(rest_cats);

                        ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                        int c_lang = Utility.getIntFromPref(getActivity(), "lang");
                        if (c_lang == -1) {
                            c_lang = 1;
                        }
                        for (int j = 0; j < list_countries.size(); j++) {
                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), (c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en()), "1"));

                        }
                        ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                        listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        listView_filter.setAdapter(filterAdapter);
                        selction1.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.showToast(R.string.some_error, false);
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a toast is shown; both lists keep whatever they held.
                    error.printStackTrace();
                    Utility.showToast(R.string.connection_error, false);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The countries endpoint is posted with no form fields.
                    Map<String, String> params = new HashMap<>();

                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        }
    }
    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the adapter
     * directly.
     */
    class RefreshbroadCastReciever  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                refreshItems();
        }
    }

    /**
     * Rebinding the visible rows re-runs initFromCart for each, so their quantities are re-read
     * from the stored cart.
     */
    private void refreshItems() {
        mealsAdapter.notifyDataSetChanged();
    }

}
