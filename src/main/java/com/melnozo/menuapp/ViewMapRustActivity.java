/*
 * Shows restaurants as markers on a map and lets the user narrow them by search text, country,
 * city and category. At start, getListFilter loads the countries (each with its cities) and the
 * restaurant categories, and getRests loads the restaurants. The three filter buttons build a
 * horizontal list of ItemFilter chips from those loaded lists. Tapping a chip stores its id in one
 * of the static filter fields and calls getRests again. getRests sends the current filters,
 * replaces restaurantList with the reply and calls setMarker, which redraws the map and tags each
 * marker with its Resturant. The info window adapter and the info-window click listener read that
 * tag to show details or to save the restaurant to preferences and open HomeActivity.
 */
package com.melnozo.menuapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.Review;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.models.Resturant;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the map, the filter panel and the lists loaded from the server. The lists are filled only
 * inside Volley response callbacks.
 */
public class ViewMapRustActivity extends BaseActivity {
    /**
     * Cleared and refilled by each getRests reply, then read by setMarker. Each marker's tag
     * points at one element of this list.
     */
    ArrayList<Resturant> restaurantList = new ArrayList<>();
    /**
     * Countries with their nested cities, filled by getListFilter. The city button lists only the
     * cities of the entry whose id equals idCuntry.
     */
    ArrayList<Filter.countries> list_countries = new ArrayList<>();
    /**
     * Restaurant categories from getListFilter. The category button turns them into type "3"
     * chips.
     */
    ArrayList<Filter.rest_cats> list_rest_cats = new ArrayList<>();
    RecyclerView listView_filter;
    MapView mMapView;
    Button catgri, city, cuntry;
    ImageView selction1, selction2, selction3;
    RelativeLayout output;
    /**
     * Tracks whether the filter panel (output) is showing. onOptionsItemSelected flips it.
     */
    boolean is_filter = false;
    /**
     * The filter fields are static, so they are shared across instances and outlive this one.
     * onCreate resets query and the three ids to null. In getParams, a null field is left out of
     * the request.
     */
    public static String query = null;
    public static String idCuntry = null;
    public static String idCity = null;
    public static String idCatgri = null;
    /**
     * Sent as the lat and lng params on every getRests request. Nothing in this class assigns new
     * values to them.
     */
    public static String lng = "1";
    public static String lat = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map_rust);

        listView_filter = (RecyclerView) findViewById(R.id.filter_list);
        output = (RelativeLayout) findViewById(R.id.output);
        output.setVisibility(View.GONE);

        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive the saved state here before it is used. The other lifecycle calls
        // are forwarded in onResume, onPause, onDestroy and onLowMemory.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();// needed to get the map to display immediately

        // Any exception from map initialisation is only logged, so the screen still opens.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        output.setVisibility(View.GONE);
        // Clears the static filters so choices left from an earlier instance do not reach the
        // first getRests request.
        query = null;
        idCuntry = null;
        idCity = null;
        idCatgri = null;
        selction1 = (ImageView) findViewById(R.id.selction1);
        selction2 = (ImageView) findViewById(R.id.selction2);
        selction3 = (ImageView) findViewById(R.id.selction3);
        // Each indicator marks the active filter button. All three start hidden; getListFilter
        // shows the first once the countries arrive.
        selction1.setVisibility(View.INVISIBLE);
        selction2.setVisibility(View.INVISIBLE);
        selction3.setVisibility(View.INVISIBLE);

        catgri = (Button) findViewById(R.id.catgri);
        city = (Button) findViewById(R.id.city);
        cuntry = (Button) findViewById(R.id.cuntry);

        // getListFilter and getRests both start asynchronous requests, so their replies may arrive
        // in either order.
        getListFilter();
        cuntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selction1.setVisibility(View.VISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.INVISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();

                // A missing language pref (-1) counts as 1. A value of 1 shows getName; any other
                // value shows getName_en. For example, a pref of 2 lists the English names.
                int c_lang = Utility.getIntFromPref(ViewMapRustActivity.this, "lang");
                if (c_lang == -1) {
                    c_lang = 1;
                }
                for (int j = 0; j < list_countries.size(); j++) {
                    // Type "1" tells the adapter's click handler to store the chip's id in
                    // idCuntry.
                    list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en(), "1"));
                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(ViewMapRustActivity.this, list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(ViewMapRustActivity.this, LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);
            }
        });

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.VISIBLE);
                selction3.setVisibility(View.INVISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(ViewMapRustActivity.this, "lang");
                if (c_lang == -1) {
                    c_lang = 1;
                }
                // Lists only the cities of the selected country. While idCuntry is null, no
                // country id equals it, so the city list comes out empty.
                for (int j = 0; j < list_countries.size(); j++) {
                    if (list_countries.get(j).getId().equals(idCuntry)) {
                        for (int i = 0; i < list_countries.get(j).getCities().size(); i++) {
                            // Type "2" chips set idCity when tapped.
                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getCities().get(i).getId(), c_lang == 1 ? list_countries.get(j).getCities().get(i).getName() : list_countries.get(j).getCities().get(i).getName_en(), "2"));
                        }
                    }
                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(ViewMapRustActivity.this, list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(ViewMapRustActivity.this, LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);
            }
        });
        catgri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selction1.setVisibility(View.INVISIBLE);
                selction2.setVisibility(View.INVISIBLE);
                selction3.setVisibility(View.VISIBLE);
                ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                int c_lang = Utility.getIntFromPref(ViewMapRustActivity.this, "lang");
                if (c_lang == -1) {
                }
                // Category chips always use getName, whatever the language pref. Type "3" makes
                // them set idCatgri.
                for (int j = 0; j < list_rest_cats.size(); j++) {
                    list_Filterdd.add(new ItemFilter(list_rest_cats.get(j).getId(), list_rest_cats.get(j).getName(), "3"));
                }

                ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(ViewMapRustActivity.this, list_Filterdd);
                listView_filter.setLayoutManager(new LinearLayoutManager(ViewMapRustActivity.this, LinearLayoutManager.HORIZONTAL, false));
                listView_filter.setAdapter(filterAdapter);
            }
        });
        SearchView simpleSearchView = (SearchView) findViewById(R.id.searchView); // inititate a search view
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The parameter shadows the static field, so the class name is needed to assign
                // the field.
                ViewMapRustActivity.query = query;
                getRests();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change starts a full getRests request, each with its own progress
                // dialog.
                ViewMapRustActivity.query = newText;
                getRests();
                return false;
            }
        });
        // The first restaurant load, sent with all optional filters null.
        getRests();
    }

    private GoogleMap googleMap;

    /**
     * The zoom used when the camera moves to a marker.
     */
    float zoomLevel = 11;

    /**
     * Waits for the map through getMapAsync, then clears all earlier markers and adds one per
     * restaurant. Because the camera is animated toward each marker in turn, the last camera
     * request targets the last restaurant in the list. Listeners for marker and info-window clicks
     * are set on the same map.
     */
    public void setMarker() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                mMap.clear();
                googleMap = mMap;

                // Turns on the map's own-location layer on the map delivered by getMapAsync.
                googleMap.setMyLocationEnabled(true);
                BitmapDescriptor icon = BitmapDescriptorFactory
                        .fromResource(R.drawable.mapmarker);

                for (int i = 0; i < restaurantList.size(); i++) {
                    // Lat and lng arrive as strings and are parsed with Float.parseFloat. A
                    // non-numeric value throws NumberFormatException, and a null value throws
                    // NullPointerException.
                    LatLng locatoin = new LatLng(Float.parseFloat(restaurantList.get(i).getLat()), Float.parseFloat(restaurantList.get(i).getLng()));


                    MarkerOptions markerOptions = new MarkerOptions();
                    // Title and snippet are empty strings. The visible content comes from
                    // MyInfoWindowAdapter, which reads the marker's tag instead.
                    markerOptions.position(locatoin).title("").snippet("").icon(icon);
                    MyInfoWindowAdapter customInfoWindow = new MyInfoWindowAdapter(ViewMapRustActivity.this);
                    googleMap.setInfoWindowAdapter(customInfoWindow);
                    Marker m = googleMap.addMarker(markerOptions);
                    // The tag links the marker back to its Resturant for the info window and its
                    // click handler.
                    m.setTag(restaurantList.get(i));
                    m.hideInfoWindow();
                    // Returning true consumes the click, so the map's default handling does not
                    // run. The info window is therefore opened explicitly.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            marker.showInfoWindow();
                            return true;
                        }
                    });
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(locatoin).zoom(zoomLevel).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                googleMap.getUiSettings().setZoomControlsEnabled(true);


                // An info window opens a restaurant only when getIs_open is "1". It first stores
                // the id, currency, fees, threshold and name in preferences, then starts
                // HomeActivity. Otherwise it shows the closed-restaurant message.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Resturant item = (Resturant) marker.getTag();

                        if (item.getIs_open().equals("1")) {
                            Utility.addToPref(ViewMapRustActivity.this, "rest_id", item.getId());

                            Utility.addToPref(App.getInstance(), "currency", item.getCurrency());
                            Utility.addToPref(App.getInstance(), "fee", item.getFee());
                            Utility.addToPref(App.getInstance(), "deliver_fee", item.getDelivery_fee());
                            Utility.addToPref(App.getInstance(), "Fee_threshold", item.getFee_threshold());
                            Utility.addToPref(App.getInstance(), "company", item.getName());

                            Intent intent = new Intent(ViewMapRustActivity.this, HomeActivity.class);
                            intent.putExtra("isnotfiy", "non");
                            startActivity(intent);

                        } else {
                            Utility.showErrorDialog(ViewMapRustActivity.this, getString(R.string.msg_rest));
                        }

                    }
                });
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                    }
                });
            }
        });
    }


    /**
     * On API 21 and above the drawable is tinted through DrawableCompat. Older versions use a
     * SRC_IN colour filter, which keeps the drawable's alpha shape but replaces its colours.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_rust_tab_menu, menu);
        return true;
    }

    /**
     * The filter item toggles the panel. Opening it only shows the panel. Closing it hides the
     * panel, clears all four filters and reloads every restaurant. The method returns true for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                if (is_filter) {
                    is_filter = false;
                    output.setVisibility(View.GONE);

                    query = null;
                    idCuntry = null;
                    idCity = null;
                    idCatgri = null;
                    getRests();

                } else {
                    is_filter = true;
                    output.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Runs only when a connection is reported; otherwise it shows an error dialog. The progress
     * dialog is dismissed in both the success and error listeners. dismissAllowingStateLoss avoids
     * a failure if the activity's state was already saved.
     */
    public void getRests() {

        if (Utility.isConnectingToInternet(this)) {
            final ProgressDialog shwo = new ProgressDialog();
            shwo.show(getFragmentManager(), "dfdf");
            final StringRequest request = new StringRequest(Request.Method.POST, "https://restaurants.example/delivery/Api/getResturants", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    shwo.dismissAllowingStateLoss();
                    Log.i("getResturants", response);


                    try {
                        JSONObject obj = new JSONObject(response);

                        // The list is cleared before parsing so it holds only this reply. If the
                        // reply has no "restaurants" array, getJSONArray throws after the clear.
                        // The list is then left empty, and setMarker is not called.
                        restaurantList.clear();
                        ArrayList<Resturant> restaurants = new Gson().fromJson(obj.getJSONArray("restaurants").toString(), new TypeToken<ArrayList<Resturant>>() {
                        }.getType());
                        restaurantList.addAll(restaurants);
                        // An empty result still reaches setMarker, which clears the map and leaves
                        // it with no markers.
                        if (restaurants.size() < 1) {
                            Utility.showToast(R.string.no_result, false);
                        }
                        setMarker();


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
                // Volley calls getParams when it builds the POST body, so the static filters are
                // read at send time, not when the request is created. For example, query "pizza"
                // with only a country set sends query, country_id, lat, lang and lng, and omits
                // city_id and cat_id.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (query != null) {
                        params.put("query", query);
                    }
                    if (idCity != null) {
                        params.put("city_id", idCity);
                    }
                    if (idCuntry != null) {
                        params.put("country_id", idCuntry);
                    }
                    if (idCatgri != null) {
                        params.put("cat_id", idCatgri);
                    }
                    params.put("lat", lat);
                    params.put("lang", Utility.getLangDefult(ViewMapRustActivity.this));
                    params.put("lng", lng);
                    return params;
                }
            };
            // Requests go through the app-wide queue held by App.
            App.getInstance().addToRequestQueue(request);
        } else {
            Utility.showErrorDialog(ViewMapRustActivity.this, getString(R.string.no_internet));
        }
    }

    /**
     * Loads the countries, cities and categories once, with no progress dialog. When offline it
     * does nothing. On success it fills both lists, shows the country chips as the default filter
     * list and marks the country indicator.
     */
    public void getListFilter() {
        if (Utility.isConnectingToInternet(this)) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://restaurants.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.i("response", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both lists are cleared first, so a repeated call does not duplicate
                        // entries.
                        list_countries.clear();
                        list_rest_cats.clear();
                        ArrayList<Filter.countries> countries = new Gson().fromJson(jsonObject.getJSONArray("countries").toString(), new TypeToken<ArrayList<Filter.countries>>() {
                        }.getType());
                        ArrayList<Filter.rest_cats> rest_cats = new Gson().fromJson(jsonObject.getJSONArray("rest_cats").toString(), new TypeToken<ArrayList<Filter.rest_cats>>() {
                        }.getType());
                        list_countries.addAll(countries);
                        list_rest_cats.addAll(rest_cats);
                        ArrayList<ItemFilter> list_Filterdd = new ArrayList<>();
                        int c_lang = Utility.getIntFromPref(ViewMapRustActivity.this, "lang");
                        if (c_lang == -1) {
                            c_lang = 1;
                        }
                        for (int j = 0; j < list_countries.size(); j++) {
                            list_Filterdd.add(new ItemFilter(list_countries.get(j).getId(), c_lang == 1 ? list_countries.get(j).getName() : list_countries.get(j).getName_en(), "1"));
                        }

                        ViewPagerAdapterFilter filterAdapter = new ViewPagerAdapterFilter(ViewMapRustActivity.this, list_Filterdd);
                        listView_filter.setLayoutManager(new LinearLayoutManager(ViewMapRustActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        listView_filter.setAdapter(filterAdapter);
                        // Marks the country button as active, matching the country chips just
                        // shown.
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
                    Map<String, String> params = new HashMap<>();
                    // This request sends only the language.
                    params.put("lang", Utility.getLangDefult(ViewMapRustActivity.this));
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        }


    }


    /**
     * MapView needs the activity's lifecycle events forwarded to it to render and release
     * resources.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows ItemFilter names as clickable chips. A new adapter is built each time a filter button
     * is pressed or the filter lists load.
     */
    public class ViewPagerAdapterFilter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<ItemFilter> items;
        private LayoutInflater layoutInflater;

        public ViewPagerAdapterFilter(Context context, ArrayList<ItemFilter> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflating recycler item view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Declared final so the click listener below can capture it.
            final ItemFilter item = items.get(position);

            myViewHolder.name.setText(item.getName());
            myViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip's type decides which filter receives its id. Choosing a country
                    // also clears idCity, because the cities shown depend on the country. The
                    // matching button shows the chosen name in the selected style, and getRests
                    // reloads the restaurants with the new filters.
                    if (item.getType().equals("1")) {
                        idCuntry = item.getId();
                        idCity = null;
                        cuntry.setText(item.getName());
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
                    getRests();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the single TextView that shows a chip's name and takes its clicks.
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
     * One chip: a server id, a display name, and a type code. "1" is a country, "2" a city and "3"
     * a category; onBindViewHolder uses the code to route clicks.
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
     * Builds each marker's info contents from the Resturant in its tag. One view is inflated per
     * adapter and reused for every call. setMarker installs a new adapter for each marker, and the
     * map keeps the last one installed.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View vi;
        private Activity context;

        MyInfoWindowAdapter(Activity context) {
            this.context = context;
            // Inflated with no parent because the view is handed to the map, not attached to a
            // layout.
            vi = getLayoutInflater().inflate(R.layout.custom_info_map, null);
        }

        /**
         * Called because getInfoWindow returns null, so the map draws its default frame around
         * these contents.
         */
        @Override
        public View getInfoContents(Marker marker) {


            ImageView imglogo = (ImageView) vi.findViewById(R.id.prof);
            TextView namec = (TextView) vi.findViewById(R.id.namec);
            TextView mobile = (TextView) vi.findViewById(R.id.txt_call);
            RatingBar rat = (RatingBar) vi.findViewById(R.id.ratingBar);
            LinearLayout ratlin = (LinearLayout) vi.findViewById(R.id.ratlin);
            TextView locat = (TextView) vi.findViewById(R.id.tv_location);

            // The tag set in setMarker supplies every value shown here.
            final Resturant item = (Resturant) marker.getTag();

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getIs_open().equals("1")) {
                        Utility.addToPref(ViewMapRustActivity.this, "rest_id", item.getId());

                        Utility.addToPref(App.getInstance(), "currency", item.getCurrency());
                        Utility.addToPref(App.getInstance(), "fee", item.getFee());
                        Utility.addToPref(App.getInstance(), "deliver_fee", item.getDelivery_fee());
                        Utility.addToPref(App.getInstance(), "Fee_threshold", item.getFee_threshold());
                        Utility.addToPref(App.getInstance(), "company", item.getName());

                        Intent intent = new Intent(ViewMapRustActivity.this, HomeActivity.class);
                        intent.putExtra("isnotfiy", "non");
                        startActivity(intent);

                    } else {
                        Utility.showErrorDialog(ViewMapRustActivity.this, getString(R.string.msg_rest));
                    }

                }
            });
            namec.setText(item.getName());
            locat.setText(item.getAddress());
            mobile.setText(item.getMobile());
            rat.setMax(5);
            // The rating arrives as a string and is shown on a five-star bar.
            rat.setRating(Float.parseFloat(item.getRating()));

            ratlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing a review requires a stored isLogin flag. Without it, the login
                    // prompt appears instead of the Review dialog.
                    if (!Utility.getBooleanFromPref(context, "isLogin", false)) {
                        Utility.ViewMsgReqerLogin(context);
                    } else {
                        Log.d("reviews", "Review click");
                        Review fragmentx = new Review();
                        Bundle bundlex = new Bundle();
                        bundlex.putString("rest_id", item.getId());
                        fragmentx.setArguments(bundlex);
                        fragmentx.show(getFragmentManager(), "sfsdf");

                    }
                }
            });

            // The cast expects the rating bar's progress drawable to be a LayerDrawable. Layers 2
            // and 1 (full and partial stars) get the primary colour, and layer 0 (empty stars)
            // gets the accent colour.
            LayerDrawable stars = (LayerDrawable) rat.getProgressDrawable();
            setRatingStarColor(stars.getDrawable(2),
                    ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(1),
                    ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(0),
                    ContextCompat.getColor(context, R.color.colorAccent));

            // The logo URL is the uploads path followed by the restaurant's logo name. A failed
            // load shows the placeholder, and results are kept in Glide's disk cache.
            Glide.with(App.getInstance())
                    .load("https://restaurants.example/delivery/uploads/admin/" + item.getLogo())
                    .error(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imglogo);


            return vi;


        }

        /**
         * Returning null tells the map to use its default window frame and ask getInfoContents for
         * the inside.
         */
        @Override
        public View getInfoWindow(Marker marker) {


            return null;
        }


    }
}
