/*
 * Shows a map of an order's delivery progress with the distance between two points. onCreateDialog
 * inflates the MapView and registers a receiver for "notification.view.badge" broadcasts. It
 * starts LocationService when GPS is on, and otherwise calls Utility.showSettingsAlert. Each
 * broadcast carries a latitude and longitude, which the receiver passes to get_location; that
 * method posts the order_id from the arguments to the delivery-status API. location() then draws
 * the route, markers, distance and camera bounds from the returned coordinates. onDismiss
 * unregisters the receiver, and onDestroy forwards to the MapView.
 */
package com.melnozo.menuapp.custom;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ahmadrosid.lib.drawroutemap.DrawMarker;
import com.ahmadrosid.lib.drawroutemap.DrawRouteMaps;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.LocationService;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDialogFragment extends DialogFragment {

    private GoogleMap googleMap;
    private View view;

    /**
     * The MapView needs onCreate, onResume and onDestroy forwarded by hand; onCreateDialog and
     * onDestroy do that.
     */
    MapView mMapView;

    Handler handler = new Handler();
    Runnable runnable;

    String order_id = "";
    float zoomLevel = 15;
    double distance = 0.0;

    NotificationBadgeReciever mLocationBadgeReciever;

    IntentFilter mFilter;
    TextView dist;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        view = (getActivity()).getLayoutInflater().inflate(R.layout.map, null);

        mMapView = (MapView) view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);

        mLocationBadgeReciever = new NotificationBadgeReciever();
        mFilter = new IntentFilter("notification.view.badge");

        dist = (TextView) view.findViewById(R.id.dist);
        // The receiver is registered on the activity here and stays registered until onDismiss
        // unregisters it.
        getActivity().registerReceiver(mLocationBadgeReciever, mFilter);

        // Without GPS no service is started and only Utility.showSettingsAlert runs;
        // onActivityResult checks again when the user returns.
        if (!isGPSEnabled()) {
            Utility.showSettingsAlert(getActivity());
        } else {
            Intent serviceIntent = new Intent(getActivity(), LocationService.class);
            getActivity().startService(serviceIntent);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Bundle bundle = getArguments();
        // order_id stays empty when no arguments are set, and that empty value is what
        // get_location posts.
        if (bundle != null) {
            order_id = bundle.getString("order_id");
        }
        mMapView.onResume();

        try {
            // A failure to initialise maps is printed and ignored, so the dialog is still
            // returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dialog;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("result", requestCode + " / " + resultCode + " / " + data);
        // Any result, whatever its codes, triggers a new GPS check: if GPS is enabled the service
        // starts, and if not the alert shows again.
        if (isGPSEnabled()) {
            Intent serviceIntent = new Intent(getActivity(), LocationService.class);
            getActivity().startService(serviceIntent);
        } else {
            Utility.showSettingsAlert(getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isGPSEnabled() {
        LocationManager service = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void get_location(final LatLng lat_lng) {
        // The request is queued through App; its body comes from getParams and the callbacks
        // arrive later, so location() runs only after a successful reply.
        StringRequest request = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api/get_order_delivery_status",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response", response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // A successful status must carry lat, lng, name and mobile; a missing
                            // key throws JSONException and shows the generic error toast.
                            if (Utility.checkRequestStatus(jsonObject)) {
                                location(jsonObject.getString("lat"),
                                        jsonObject.getString("lng"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("mobile"),
                                        lat_lng);

                            } else {
                                // A failed status shows the server's message when present, else a
                                // generic error.
                                if (jsonObject.has("message")) {
                                    Utility.showToast(jsonObject.getString("message"), false);
                                } else {
                                    Utility.showToast(R.string.some_error, false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.showToast(R.string.some_error, false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Any network or HTTP failure is shown as a no-internet toast, whatever
                        // its actual cause.
                        Utility.showToast(R.string.no_internet, false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it sends the POST, to form-encode the order, restaurant
                // id, language and token; these values are read from preferences at send time.
                Map<String, String> params = new HashMap<>();
                Log.d("order_id", order_id);
                params.put("order_id", order_id);
                params.put("rest_id",
                        Utility.getStringFromPref(App.getInstance(), "rest_id"));
                params.put("lang", Utility.getLangDefult(getActivity()));
                params.put("token",
                        Utility.getStringFromPref(getActivity(), "token"));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }


    public void location(final String lat, final String lng, final String name, final String mobile, final LatLng lat_lng) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The map can become ready after the fragment is detached; returning then avoids
                // calling getActivity() on a missing host.
                if (!isAdded()) return;
                mMap.clear();
                googleMap = mMap;

                // Nothing is drawn unless fine or coarse location permission is granted; the map
                // has already been cleared either way.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LatLng deliveryLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    Location loc1 = new Location("");
                    loc1.setLatitude(lat_lng.latitude);
                    loc1.setLongitude(lat_lng.longitude);
                    Location loc2 = new Location("");
                    loc2.setLatitude(Double.parseDouble(lat));
                    loc2.setLongitude(Double.parseDouble(lng));
                    // distanceTo gives meters; dividing by 1000 and rounding to two places turns
                    // 1234.5 m into 1.2345 and then 1.23 km.
                    float distanceInMeters = loc1.distanceTo(loc2);
                    distance = distanceInMeters / 1000;
                    distance = Math.round(distance * 100.0) / 100.0;
                    dist.setText(getString(R.string.dist) + " " + distance + " " + getString(R.string.KM));
                    DrawRouteMaps.getInstance(getActivity()).draw(deliveryLatLng, lat_lng, mMap);
                    DrawMarker.getInstance(getActivity()).draw(mMap, deliveryLatLng, R.drawable.location_delv, mobile);
                    // The received point gets its own icon and a fixed label, while the server
                    // point is titled with the mobile value.
                    DrawMarker.getInstance(getActivity()).draw(mMap, lat_lng, R.drawable.loction, "الزبون");
                    LatLngBounds.Builder bc = new LatLngBounds.Builder();
                    bc.include(deliveryLatLng).include(lat_lng);
                    Point displaySize = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
                    // The bounds hold both points, so the camera fits them in a box as wide as the
                    // display and 250 pixels high, with 30 pixels of padding.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), displaySize.x, 250, 30));
                }
            }
        });
    }

    public void onDismiss(DialogInterface dialog) {
        // Pending work on the handler is removed only when runnable has been set.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (mLocationBadgeReciever != null) {
            getActivity().unregisterReceiver(mLocationBadgeReciever);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    class NotificationBadgeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("updatLoction", intent.getStringExtra("Latitude") + "  " + intent.getStringExtra("Longitude"));
            // Both extras are parsed from strings; a missing or non-numeric value makes
            // parseDouble throw here.
            LatLng StartP = new LatLng(Double.parseDouble(intent.getStringExtra("Latitude")), Double.parseDouble(intent.getStringExtra("Longitude")));
            get_location(StartP);
        }
    }

}
