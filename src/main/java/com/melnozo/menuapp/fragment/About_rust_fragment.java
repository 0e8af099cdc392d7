/*
 * Shows one restaurant's profile screen. On creation it posts the stored restaurant id and
 * language, maps the reply's "restaurant" object to a Resturant with Gson, and passes it to
 * setdata. setdata fills the text views and two images, then waits for the embedded map to place
 * one marker at the restaurant and move the camera to it. The marker carries the Resturant as its
 * tag, which the inner info window adapter and the info window click listener read back. The
 * MapView must receive the fragment's lifecycle calls, which the four overrides below forward.
 */
package com.melnozo.menuapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.HomeActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.Review;
import com.melnozo.menuapp.models.Resturant;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class About_rust_fragment extends Fragment {
    ImageView imgback;
    ImageView imglogo;
    TextView about;
    TextView loccc;
    TextView namec;
    TextView contact;
    /**
     * Assigned only inside the map-ready callback in setdata, so it stays null until the map has
     * loaded.
     */
    private GoogleMap googleMap;
    MapView mMapView;

    /**
     * Zoom used when the camera animates to the restaurant marker; at 15 the map shows streets
     * around the point.
     */
    float zoomLevel = 15f;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View vi = inflater.inflate(R.layout.about_rust, container, false);
        contact = (TextView) vi.findViewById(R.id.contact);
        namec = (TextView) vi.findViewById(R.id.namec);
        loccc = (TextView) vi.findViewById(R.id.loccc);
        mMapView = (MapView) vi.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before its other lifecycle calls. The
        // onResume that follows lets it start drawing while the fragment is being built.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        try {
            // Prepares the Maps classes that setdata uses for marker icons and camera updates. A
            // failure is only printed, so the rest of the screen still loads.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        about = (TextView) vi.findViewById(R.id.about);
        imglogo = (ImageView) vi.findViewById(R.id.prof);
        imgback = (ImageView) vi.findViewById(R.id.imageprff);
        // The request is sent only when a connection is reported. Otherwise an error dialog
        // appears and every field keeps its layout default.
        if (Utility.isConnectingToInternet(getActivity())) {

            final ProgressDialog shwo = new ProgressDialog();
            shwo.show(getFragmentManager(), "dfdf");
            final StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getResturantById", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply can arrive after the user has left this screen. Returning when the
                    // fragment is detached avoids calling getResources and touching views that are
                    // gone.
                    if (!isAdded()) return;
                    Log.i("getResturants", response);
                    shwo.dismissAllowingStateLoss();
                    try {
                        // checkRequestStatus judges the raw reply. A failed status shows the
                        // session message instead of data.
                        if (Utility.checkRequestStatus(response)) {
                            JSONObject obj = new JSONObject(response);
                            // Only the nested "restaurant" object is mapped. If that key is
                            // missing, a JSONException is thrown and ends in the some_error toast
                            // below.
                            Resturant restaurant = new Gson().fromJson(obj.getJSONObject("restaurant").toString(), Resturant.class);
                            setdata(restaurant);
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
                    params.put("lang", Utility.getLangDefult(getActivity()));
                    params.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        } else {
            Utility.showErrorDialog(getActivity(), getString(R.string.no_internet));

        }

        return vi;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Must run after onCreateView, because it writes to the views found there. The map part runs
     * later, when getMapAsync calls back.
     */
    public void setdata(final Resturant restaurant) {
        contact.setText(restaurant.getMobile());
        loccc.setText(restaurant.getAddress());
        namec.setText(restaurant.getName());
        // The background image and the logo are both built from the same uploads base plus a file
        // name from the restaurant.
        Glide.with(App.getInstance())
                .load("https://api.example/delivery/uploads/admin/" + restaurant.getImg_path())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgback);
        Glide.with(App.getInstance())
                .load("https://api.example/delivery/uploads/admin/" + restaurant.getLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imglogo);
        about.setText(restaurant.getAbout());
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // Removing earlier markers means that calling setdata again still leaves exactly
                // one restaurant marker.
                mMap.clear();
                googleMap = mMap;
                // The my-location layer is turned on only if fine location permission was already
                // granted; no permission is requested here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                   googleMap.setMyLocationEnabled(true);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.mapmarker);
                // Latitude and longitude arrive as strings and are parsed to float. Text that is
                // not a number throws NumberFormatException inside the callback.
                LatLng locatoin = new LatLng(Float.parseFloat(restaurant.getLat()), Float.parseFloat(restaurant.getLng()));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(locatoin)
                        .title("").snippet("").icon(icon);
                MyInfoWindowAdapter customInfoWindow = new MyInfoWindowAdapter(getActivity());
                // The adapter is installed before the marker is added, so the marker's first info
                // window already uses the custom layout.
                googleMap.setInfoWindowAdapter(customInfoWindow);
                Marker m = googleMap.addMarker(markerOptions);
                // Storing the Resturant on the marker lets the adapter and the click listener get
                // the data from the marker alone.
                m.setTag(restaurant);
                m.hideInfoWindow();
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        marker.showInfoWindow();
                        // Returning true consumes the click, so the map's default marker handling
                        // is skipped and the info window is shown explicitly.
                        return true;
                    }
                });

                CameraPosition cameraPosition = new CameraPosition.Builder().target(locatoin).zoom(zoomLevel).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Resturant restaurant = (Resturant) marker.getTag();
                        // is_open is compared with the string "1". Only an open restaurant has its
                        // id saved as rest_id and HomeActivity opened with isnotfiy set to "non".
                        // Otherwise the msg_rest dialog is shown.
                        if (restaurant.getIs_open().equals("1")) {
                            Utility.addToPref(getActivity(), "rest_id", restaurant.getId());
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            intent.putExtra("isnotfiy", "non");
                            startActivity(intent);
                        } else {
                            Utility.showErrorDialog(getActivity(), getString(R.string.msg_rest));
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
     * An inner (non-static) class, so it can call the fragment's getActivity, getFragmentManager
     * and startActivity directly.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View vi;
        private Activity context;

        MyInfoWindowAdapter(Activity context) {
            this.context = context;
            // A single view is inflated here and reused for every getInfoContents call; each call
            // rebinds every field from the marker's tag.
            vi = getActivity().getLayoutInflater().inflate(R.layout.custom_info_map, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map keep its default window frame and ask getInfoContents
            // for the content inside it.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            ImageView imglogo = (ImageView) vi.findViewById(R.id.prof);
            TextView namec = (TextView) vi.findViewById(R.id.namec);
            TextView mobile = (TextView) vi.findViewById(R.id.txt_call);
            RatingBar rat = (RatingBar) vi.findViewById(R.id.ratingBar);
            LinearLayout ratlin = (LinearLayout) vi.findViewById(R.id.ratlin);
            TextView locat = (TextView) vi.findViewById(R.id.tv_location);
            ImageView view = (ImageView) vi.findViewById(R.id.go_rust);
            // The Resturant that setdata attached to the marker as its tag.
            final Resturant item = (Resturant) marker.getTag();
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getIs_open().equals("1")) {
                        Utility.addToPref(getActivity(), "rest_id", item.getId());
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("isnotfiy", "non");
                        startActivity(intent);
                    } else {
                        Utility.showErrorDialog(getActivity(), getString(R.string.msg_rest));
                    }
                }
            });
            namec.setText(item.getName());
            locat.setText(item.getAddress());
            mobile.setText(item.getMobile());
            // The bar's range is 0 to 5 and the rating string is parsed to float. For example,
            // "3.5" shows three and a half stars, and a non-numeric string throws
            // NumberFormatException.
            rat.setMax(5);
            rat.setRating(Float.parseFloat(item.getRating()));
            ratlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reviews need a stored login. Without one, a login prompt appears; otherwise
                    // a Review dialog opens with the restaurant id in its arguments.
                    if (!Utility.getBooleanFromPref(context, "isLogin", false))
                        Utility.ViewMsgReqerLogin(context);
                    else {
                        Log.d("reviews", "Review click");
                        Review fragmentx = new Review();
                        Bundle bundlex = new Bundle();
                        bundlex.putString("rest_id", item.getId());
                        fragmentx.setArguments(bundlex);
                        fragmentx.show(getFragmentManager(), "sfsdf");
                    }
                }
            });

            // In a RatingBar's layer drawable, layer 0 is the empty background, layer 1 the
            // secondary progress and layer 2 the filled progress. Filled and partial stars get the
            // primary color; empty stars get the accent color.
            LayerDrawable stars = (LayerDrawable) rat.getProgressDrawable();
            setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(context, R.color.colorPrimary));
            setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(context, R.color.colorAccent));
            // Unlike the profile images in setdata, the logo here falls back to image_placeholder
            // if loading fails.
            Glide.with(App.getInstance())
                    .load("https://api.example/delivery/uploads/admin/" + item.getLogo())
                    .error(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imglogo);

            return vi;
        }

    }

    /**
     * From Lollipop on, the drawable is tinted. Older versions apply a SRC_IN color filter, which
     * paints the color over the drawable's opaque pixels.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}
