/*
 * Lists restaurants returned by a getFavResturants POST request and narrows them by free-text
 * search and by country, city and category chips, which are filled from a getCountries request.
 * onCreateView wires the views, starts a location lookup and the filter fetch, and then calls
 * getRests. Each later change to the search text, a chip choice or the location calls getRests
 * again, which refills restaurantList and puts a new Mukti_Rest_View_Adapter on it. The filter
 * choices and coordinates live in static fields that getParams reads when Volley builds the
 * request body, so each request carries the values current at send time. Each restaurant row can
 * open a review dialog, send a like through like(), or expand its own embedded review list.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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
import com.melnozo.menuapp.HomeActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.Review;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.models.FusedLocation;
import com.melnozo.menuapp.models.Resturant;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner adapters are non-static so they can read and write this fragment's filter fields and
 * buttons, and call getRests and like directly.
 */
public class MultiRestFavFragment extends Fragment {
 /**
  * Created in onCreateView; its callback stores the coordinates into lat and lng and reloads the
  * list.
  */
 FusedLocation fusedLocation;
    /**
     * A single list instance reused across reloads: getRests clears and refills it, then hands
     * this same list to the new adapter.
     */
    ArrayList<Resturant> restaurantList = new ArrayList<>();
    /**
     * Replaced on every successful getRests response rather than updated in place.
     */
    public Mukti_Rest_View_Adapter adpterList;
    RecyclerView listView;
    ImageView emptyBox;
    /**
     * Static, so shared by every instance of this class; null means no "query" parameter is sent,
     * while an empty string is still sent.
     */
    public static String tiquery = null;
    /**
     * Starts empty and is sent as-is, so a request made before any location fix carries empty lat
     * and lng values.
     */
    public static String lng = "";
    public static String lat = "";

    Button catgri;
    Button city;
    Button cuntry;
    RecyclerView listView_filter;
    /**
     * Filled by getListFilter; each country carries its own cities, which the city tab reads from
     * here.
     */
    ArrayList<Filter.countries> list_countries = new ArrayList<>();
    ArrayList<Filter.rest_cats> list_rest_cats = new ArrayList<>();


    /**
     * Static selected ids; null leaves the matching parameter out of the getRests request, so no
     * filter applies for that field.
     */
    public static String idCuntry;
    public static String idCity;
    public static String idCatgri;
    /**
     * Marker images under the country, city and category tabs; each tab click shows exactly one of
     * them.
     */
    ImageView selction1;
    ImageView selction2;
    ImageView selction3;
    ImageView filter;


    RelativeLayout output;
    /**
     * Tracks whether the filter panel "output" is open; flipped by the filter icon.
     */
    boolean is_filter = false;
    public MultiRestFavFragment() {
        // Required empty public constructor
    }


    public static MultiRestFavFragment newInstance(String param1, String param2) {
        MultiRestFavFragment fragment = new MultiRestFavFragment();
        Bundle args = new Bundle();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_multi_rest, container, false);


        // The location arrives asynchronously; the isAdded check keeps getRests from calling
        // getActivity or getFragmentManager once the fragment is detached.
        fusedLocation = new FusedLocation(getActivity(), new FusedLocation.Callback() {
            @Override
            public void onLocationResult(Location location) {
                if (location != null) {
                    lat = location.getLatitude()+"";
                    lng = location.getLongitude()+"";
                    Log.i("location", "onLocationResult"+location.getLatitude()+" , "+location.getLongitude() );
                    if (isAdded()) {
                        getRests();

                    }

                }

            }
        });
        // A location is only requested when GPS is on; otherwise lat and lng keep their current
        // static values, which are empty on the first run.
        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
        }
        emptyBox = (ImageView) v.findViewById(R.id.empty_box);
        emptyBox.setVisibility(View.GONE);
        // Called before listView_filter and selction1 are assigned, but Volley delivers the
        // response on the main thread, so it cannot run until this method has returned and those
        // fields are set.
        getListFilter();
        listView_filter = (RecyclerView) v.findViewById(R.id.filter_list);;
        output = (RelativeLayout) v.findViewById(R.id.output);
        output.setVisibility(View.GONE);
        // The selection fields are static and would otherwise carry over from an earlier instance,
        // so each new view starts with no filters.
        tiquery = null;
        idCuntry = null;
        idCity=  null;
        idCatgri= null;
        selction1 = (ImageView) v.findViewById(R.id.selction1);
        selction2 = (ImageView) v.findViewById(R.id.selction2);
        selction3 = (ImageView) v.findViewById(R.id.selction3);
        selction1.setVisibility(View.INVISIBLE);
        selction2.setVisibility(View.INVISIBLE);
        selction3.setVisibility(View.INVISIBLE);

        listView = (RecyclerView) v.findViewById(R.id.order_traking_list);
        catgri = (Button) v.findViewById(R.id.catgri);
        city = (Button) v.findViewById(R.id.city);
        cuntry = (Button) v.findViewById(R.id.cuntry);
        // Country tab: rebuilds the chips from every country, using getName when the language is 1
        // and getName_en otherwise; type "1" tells the chip adapter to set idCuntry.
        cuntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selction1.setVisibility(View.VISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.INVISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");

                // A stored value of -1 is treated as language 1, so the local name is shown by
                // default.
                if (c_lang == -1) {
                    c_lang = 1;
                }

                for (int j = 0; j < list_countries.size(); j++) {
                    list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en(), "1"));
                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);

            }
        });
        // City tab: lists only the cities of the country whose id equals idCuntry. If no country
        // is chosen, idCuntry is null, equals(null) is false for every id, and the tab shows no
        // chips.
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.VISIBLE);
                selction3.setVisibility(View.INVISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");

                if (c_lang == -1) {
                    c_lang = 1;
                }

                for (int j = 0; j < list_countries.size(); j++) {
                    if(list_countries.get(j).getId().equals(idCuntry)){
                        // For example, if idCuntry is "4" and that country has three cities, three
                        // chips of type "2" are built; other countries add none.
                        for(int i=0; i<list_countries.get(j).getCities().size(); i++){

                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getCities().get(i).getId(), c_lang == 1 ? list_countries.get(j).getCities().get(i).getName() : list_countries.get(j).getCities().get(i).getName_en(), "2"));

                        }

                    }
                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);

            }
        });
        // Category tab: lists every category with getName whatever the language setting; type "3"
        // makes the chip set idCatgri.
        catgri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.VISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(getActivity(), "lang");

                if (c_lang == -1) {
                    c_lang = 1;
                }

                for (int j = 0; j < list_rest_cats.size(); j++) {

                    list_Filterdd.add(new ItemFilter(list_rest_cats.get(j).getId(), list_rest_cats.get(j).getName(), "3"));


                }
                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(getActivity(), list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);
            }
        });

        // Every keystroke and every submit stores the text in tiquery and starts a new getRests
        // request, each with its own progress dialog.
        SearchView simpleSearchView = (SearchView) v.findViewById(R.id.searchView); // inititate a search view



        // perform set on query text listener event
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false from the submit callback lets the SearchView carry out its
                // default action after the reload starts.
                tiquery = query;
                getRests();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box sets tiquery to "" rather than null, so an empty "query"
                // parameter is still sent.
                tiquery = newText;
                getRests();
                return false;
            }
        });
        filter = (ImageView) v.findViewById(R.id.filto);
        // Toggles the filter panel. Closing it clears the query and all three ids and reloads the
        // list; opening it only shows the panel.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_filter) {
                    is_filter = false;
                    output.setVisibility(View.GONE);
                    tiquery = null;
                    idCuntry = null;
                    idCity=  null;
                    idCatgri= null;

                    getRests();
                } else {
                    is_filter = true;
                    output.setVisibility(View.VISIBLE);
                }

            }
        });

        // The first load runs at once with whatever coordinates are held; a later location fix
        // reloads through the callback.
        getRests();
        return v;
    }

    /**
     * Posts the current search, filter and location values and replaces the shown list with the
     * result. When offline, it only shows an error dialog. A failed status check shows the Session
     * message, unparseable JSON shows some_error, and a network error shows connection_error.
     */
    public void getRests() {
        if (Utility.isConnectingToInternet(getActivity())) {
            final ProgressDialog shwo = new ProgressDialog();
            // The dialog is dismissed in both the response and the error path, with
            // dismissAllowingStateLoss so that dismissing after the state is saved does not throw.
            shwo.show(getFragmentManager(), "dfdf");
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/delivery/Api/getFavResturants", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Skips all UI work when the fragment is no longer attached, since getActivity
                    // and the views are not usable then.
                    if (!isAdded()) return;
                    Log.i("getResturants", response);
                    shwo.dismissAllowingStateLoss();

                    try {
                        if (Utility.checkRequestStatus(response)) {
                            JSONObject obj = new JSONObject(response);

                            // The old contents are cleared before the parse, so restaurantList
                            // holds only the newest response's items.
                            restaurantList.clear();
                            // Gson maps the "restaurants" array into Resturant objects through a
                            // TypeToken, because the generic list type is erased at runtime.
                            ArrayList<Resturant> restaurants = new Gson().fromJson(obj.optJSONArray("restaurants").toString(),
                                    new TypeToken<ArrayList<Resturant>>() {
                                    }.getType());
                            restaurantList.addAll(restaurants);
                            // A new adapter and layout manager are attached on each response
                            // instead of notifying the old adapter, so rows and expanded review
                            // panels are rebuilt from scratch.
                            adpterList = new Mukti_Rest_View_Adapter(getActivity(), restaurantList);

                            listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            listView.setAdapter(adpterList);
                            // An empty result both shows a no_result toast and reveals the
                            // empty_box image; any result hides the image again.
                            if (restaurants.size()<1) {
                                Utility.showToast(R.string.no_result,false);
                              emptyBox.setVisibility(View.VISIBLE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                            }

                        } else {

                            Utility.showToast(getResources().getString(R.string.Session), false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.showToast(R.string.some_error, false);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    error.printStackTrace();
                    Utility.showToast(R.string.connection_error, false);
                    shwo.dismissAllowingStateLoss();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if(Utility.getBooleanFromPref(getActivity(),"isLogin",false)) {
                        params.put("token", Utility.getStringFromPref(getActivity(), "token"));
                    }
                    params.put("lang", Utility.getLangDefult(getActivity()));
                    if(tiquery!=null){
                        params.put("query", tiquery);
                    }
                    if(idCity!=null){
                        params.put("city_id", idCity);
                    }
                    if(idCuntry!=null){
                        params.put("country_id", idCuntry);
                    }
                    if(idCatgri!=null){
                        params.put("cat_id", idCatgri);
                    }
                    params.put("lat", lat);
                    params.put("lng", lng);

                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        } else {
            Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));
        }

    }
    /**
     * Fetches the countries, each with its cities, together with the restaurant categories, and
     * shows the country chips as the default tab with selction1 marked. When offline it does
     * nothing, with no dialog or toast.
     */
    public void getListFilter() {
        if (Utility.isConnectingToInternet(getActivity())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    Log.i("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Both lists are cleared before the refill, so a repeated call does not
                        // duplicate chips.
                        list_countries.clear();
                        list_rest_cats.clear();

                        ArrayList<Filter.countries> countries = new Gson().fromJson(jsonObject.optJSONArray("countries").toString(),
                                new TypeToken<ArrayList<Filter.countries>>() {
                                }.getType());

                        ArrayList<Filter.rest_cats> rest_cats = new Gson().fromJson(jsonObject.optJSONArray("rest_cats").toString(),
                                new TypeToken<ArrayList<Filter.rest_cats>>() {
                                }.getType());

                        // Both lists stay in the fields because the tab buttons rebuild their
                        // chips from them later without another request.
                        list_countries.addAll(countries);
                        list_rest_cats.addAll(rest_cats);
                        ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                        int c_lang = Utility.getIntFromPref(getActivity(), "lang");

                        if (c_lang == -1) {
                            c_lang = 1;
                        }

                        for (int j = 0; j < list_countries.size(); j++) {
                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en(), "1"));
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
                    error.printStackTrace();
                    Utility.showToast(R.string.connection_error, false);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Only the language is sent, so the names returned do not depend on any filter
                    // choice.
                    Map<String, String> params = new HashMap<>();

                    params.put("lang", Utility.getLangDefult(getActivity()));

                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        }
    }



    /**
     * Tints one star layer: API 21 and above use DrawableCompat.setTint, and older versions use an
     * SRC_IN color filter, which keeps the layer's shape and replaces its color.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Posts the token, restaurant id and language. The response is only logged, and the item's
     * liked field is left unchanged. The same request is sent whether the checkbox was checked or
     * unchecked.
     */
    public void like(final String restaurant_id) {
        if (Utility.isConnectingToInternet(getActivity())) {
            final ProgressDialog showProgress=new ProgressDialog();
            // The progress dialog is shown on the activity's fragment manager and dismissed in
            // both response paths, and only while the fragment is still attached.
            showProgress.show(getActivity().getFragmentManager(),"dfdf");
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/delivery/Api/like_restaurant", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    showProgress.dismissAllowingStateLoss();
                    Log.i("getResturants", response);


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    showProgress.dismissAllowingStateLoss();
                    error.printStackTrace();
                    Utility.showToast(R.string.connection_error, false);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token is sent without a login check here; the checkbox listener only
                    // calls like() for logged-in users.
                    params.put("token", Utility.getStringFromPref(getActivity(), "token"));
                    params.put("restaurant_id", restaurant_id);
                    params.put("lang", Utility.getLangDefult(getActivity()));
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        } else {
            Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));
        }

    }

    /**
     * Binds each Resturant to an item_multi_rest row: name, address, phone, rating, open state,
     * like state, logo and an expandable review list.
     */
    public class Mukti_Rest_View_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mcontext;
        private ArrayList<Resturant> items;

        /**
         * Keeps the caller's list instance, so later changes to restaurantList are visible to this
         * adapter.
         */
        public Mukti_Rest_View_Adapter(Context context, ArrayList<Resturant> itemsf) {
            mcontext = context;
            items = itemsf;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_multi_rest, parent, false);

            return new MyViewHolder(itemView);
        }
        /**
         * Every listener is set again on each bind because holders are recycled, and each listener
         * captures the item of the current position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final Resturant item = items.get(position);

           myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Only an open restaurant ("1") can be entered. Its id, currency, fee, delivery
                   // fee, fee threshold and name are saved to preferences before HomeActivity
                   // starts; a closed one shows msg_rest.
                   if (item.getIs_open().equals("1")) {
                       Utility.addToPref(getActivity(), "rest_id", item.getId());
                       Utility.addToPref(App.getInstance(), "currency", item.getCurrency());
                       Utility.addToPref(App.getInstance(), "fee", item.getFee());
                       Utility.addToPref(App.getInstance(), "deliver_fee", item.getDelivery_fee());
                       Utility.addToPref(App.getInstance(), "Fee_threshold", item.getFee_threshold());
                       Utility.addToPref(App.getInstance(), "company", item.getName());
                       Intent intent = new Intent(getActivity(), HomeActivity.class);
                       intent.putExtra("isnotfiy", "non");
                       startActivity(intent);
                   } else {
                       Utility.showErrorDialog(getActivity(), getString(R.string.msg_rest));
                   }


               }
           });
            myViewHolder.namec.setText(item.getName());
            myViewHolder.locat.setText(item.getAddress());
            myViewHolder.mobile.setText(item.getMobile());
            myViewHolder.rat.setMax(5);
            // The rating arrives as a string; Float.parseFloat throws for null or non-numeric
            // text, and setMax(5) caps the bar at five stars.
            myViewHolder.rat.setRating(Float.parseFloat(item.getRating()));

            myViewHolder.ratlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening reviews requires a login; otherwise the login-required message is
                    // shown and no dialog opens.
                    if (!Utility.getBooleanFromPref(mcontext,"isLogin",false)) { // check if login or not.
                        Utility.ViewMsgReqerLogin(mcontext);
                    }else {

                        Log.d("reviews", "Review click");
                        Review reviewFragment = new Review();
                        Bundle reviewBundle = new Bundle();
                        // The Review dialog receives the restaurant id through its arguments
                        // bundle under "rest_id".
                        reviewBundle.putString("rest_id", item.getId());
                        reviewFragment.setArguments(reviewBundle);
                        reviewFragment.show(getActivity().getFragmentManager(), "sfsdf");
                    }
                }
            });
            // The cast assumes the bar's progress drawable is a LayerDrawable with at least three
            // layers. Layers 1 and 2 get the primary color and layer 0 gets the accent color.
            LayerDrawable stars = (LayerDrawable) myViewHolder.rat.getProgressDrawable();
            setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(mcontext, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(mcontext, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(mcontext, R.color.colorAccent));
            if (item.getIs_open().equals("1")) { // if rest open or no?
                myViewHolder.msg.setImageResource(R.drawable.restopen);
            } else {
                myViewHolder.msg.setImageResource(R.drawable.closerest);
            }
            // drop the recycled holder's listener so setting the state does not send a like for another item
            myViewHolder.like.setOnCheckedChangeListener(null);
            // A liked value of "1" shows as checked; any other value, including "0", shows as
            // unchecked.
            myViewHolder.like.setChecked(item.getLiked().equals("1"));
            myViewHolder.like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A logged-out user still sees the box change state, but no like request is
                    // sent.
                    if (!Utility.getBooleanFromPref(mcontext, "isLogin", false)) { // check if login or not.
                        Utility.ViewMsgReqerLogin(mcontext);
                    } else {
                        like(item.getId());
                    }
                }
            });
            // The review panel is collapsed on every bind. The hidden text view is_open_revew
            // holds "0" for closed and "1" for open, so a recycled holder does not keep another
            // item's open state.
            myViewHolder.listView_Reviwe.setVisibility(View.GONE);
            myViewHolder.is_open_revew.setText("0");
            myViewHolder.cment_revew.setImageResource(R.drawable.arrowdown);

            myViewHolder.cment_revew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new review adapter is attached on every click, opening or closing, so the
                    // list always reflects the current item's reviews.
                    ViewPagerAdapterRevew reviewAdapter = new ViewPagerAdapterRevew(mcontext, item.getReviews());

                    Log.d("reviews", item.getReviews().size() + "");

                    myViewHolder.listView_Reviwe.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    myViewHolder.listView_Reviwe.setAdapter(reviewAdapter);

                    // Flips between the two flag values; text other than "0" or "1" leaves the
                    // panel unchanged.
                    if (myViewHolder.is_open_revew.getText().toString().equals("0")) {
                        myViewHolder.is_open_revew.setText("1");
                        myViewHolder.listView_Reviwe.setVisibility(View.VISIBLE);
                        myViewHolder.cment_revew.setImageResource(R.drawable.arrowup);
                    } else {
                        if (myViewHolder.is_open_revew.getText().toString().equals("1")) {
                            myViewHolder.is_open_revew.setText("0");
                            myViewHolder.listView_Reviwe.setVisibility(View.GONE);
                            myViewHolder.cment_revew.setImageResource(R.drawable.arrowdown);
                        }
                    }
                }

            });

            // The logo URL is the uploads base plus the item's logo file name. A failed load shows
            // image_placeholder, and DiskCacheStrategy.ALL caches both the source and the resized
            // image.
            Glide.with(App.getInstance()).load("https://backend.example/delivery/uploads/admin/" + item.getLogo()).
                    error(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(myViewHolder.imglogo);
        }

        @Override
        public int getItemCount() {
            // Reflects the shared restaurantList, so it changes whenever getRests refills that
            // list.
            return items.size();
        }

        /**
         * Looks each row view up once, so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imglogo, msg;
            TextView namec, mobile;
            RatingBar rat;
            LinearLayout ratlin;
            ImageView cment_revew;
            TextView locat;
            CheckBox like;
            TextView is_open_revew;

            RecyclerView listView_Reviwe;


            public MyViewHolder(View vi) {
                super(vi);
                imglogo = (ImageView) vi.findViewById(R.id.prof);
                msg = (ImageView) vi.findViewById(R.id.msg);
                namec = (TextView) vi.findViewById(R.id.namec);
                mobile = (TextView) vi.findViewById(R.id.txt_call);
                rat = (RatingBar) vi.findViewById(R.id.ratingBar);
                ratlin = (LinearLayout) vi.findViewById(R.id.ratlin);
                cment_revew = (ImageView) vi.findViewById(R.id.cment_revew);
                locat = (TextView) vi.findViewById(R.id.tv_location);
                like = (CheckBox) vi.findViewById(R.id.like);
                is_open_revew = (TextView) vi.findViewById(R.id.is_open_revew);
                listView_Reviwe = (RecyclerView) vi.findViewById(R.id.cart_recycler_view);


            }
        }
    }

    /**
     * Shows one restaurant's reviews in its expandable panel: reviewer name, text and a star
     * rating tinted the same way as the restaurant rows.
     */
    public class ViewPagerAdapterRevew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater layoutInflater;
        private Context context;
        private ArrayList<Resturant.reviews> reviews;

        /**
         * Uses the restaurant's own reviews list; the row adapter builds a new instance on each
         * toggle click.
         */
        public ViewPagerAdapterRevew(Context contextd, ArrayList<Resturant.reviews> reviews) {
            this.context = contextd;
            this.reviews = reviews;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_review, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final Resturant.reviews item = reviews.get(position);

            myViewHolder.name.setText(item.getName());
            myViewHolder.tv_rvew.setText(item.getText());

            myViewHolder.ratingBar.setMax(5);
            // As in the restaurant rows, the rating string is parsed with Float.parseFloat and
            // shown out of five stars.
            myViewHolder.ratingBar.setRating(Float.parseFloat(item.getRating()));


            LayerDrawable stars = (LayerDrawable) myViewHolder.ratingBar.getProgressDrawable();
            setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(context, R.color.colorAccent));
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView tv_rvew;
            RatingBar ratingBar;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.namec);
                tv_rvew = (TextView) view.findViewById(R.id.tv_rvew);
                ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

            }
        }
    }
    /**
     * Shows the filter chips of the current tab. A tapped chip's type decides which static id it
     * sets, the matching tab button takes the chip's name and highlighted style, and the list is
     * then reloaded.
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
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final ItemFilter item = items.get(position);


            myViewHolder.name.setText(item.getName());
            myViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type "1" sets the country and clears idCity, so a city from the previous
                    // country is no longer sent; the city button's label is left unchanged.
                    if (item.getType().equals("1")) {

                        idCuntry = item.getId();
                        idCity = null;
                        cuntry.setText(item.getName());

                        cuntry.setBackgroundResource(R.drawable.border_grd3);
                        cuntry.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // Type "2" sets only the city and type "3" sets only the category; any
                        // other type sets nothing but still triggers the reload below.
                        if (item.getType().equals("2")) {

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
                    }


                    // Reloads at once with the new selection, so each chip tap is one getRests
                    // request.
                    getRests();

                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);



            }
        }
    }

    /**
     * One chip: the id sent to the server, the label shown, and a type code ("1" country, "2"
     * city, "3" category) that the chip adapter uses to pick which selection to set.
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
}
