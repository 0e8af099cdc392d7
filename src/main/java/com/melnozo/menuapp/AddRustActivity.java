/*
 * Registers a restaurant account. It collects owner and restaurant details, a category, a country
 * and city, an optional logo image and a map position, then posts them as a multipart form.
 * Country and category choices come from a getCountries request whose arrays fill three spinners;
 * each spinner has a prompt entry at index 0. Latitude and longitude live in two static strings.
 * GPS results from FusedLocation and taps on the map both overwrite them, and the last writer
 * wins. On a success status the activity stores the credentials, returns RESULT_OK with them and
 * finishes.
 */
package com.melnozo.menuapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melnozo.menuapp.custom.CustomMapView;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.models.FusedLocation;
import com.melnozo.menuapp.utils.Utility;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Extends BaseActivity; the lifecycle overrides below forward events to the embedded map view,
 * which MapView needs in order to render and release its resources.
 */
public class AddRustActivity extends BaseActivity {
    public EditText  fullName, username, adress,company,mobile;
    ShowHidePasswordEditText pass,confrimpass;
    Button reg;
/**
 * Display strings for the three spinners; each list runs parallel to its model list, so spinner
 * position i shows the model at index i.
 */
List<String>list_Catgries =new ArrayList<>();
    List<String> list_Contry    = new ArrayList<>();
    List<String> list_City      = new ArrayList<>();
    /**
     * Positions last reported by the spinners; 0 always means the prompt entry, which is why
     * validation treats 0 as an empty choice.
     */
    int CatgriesPositionSp      = 0, ContryPositionSp = 0, CityPositionSp = 0;
    Spinner CatgriesSp,ContrySp,CitySp;
    /**
     * Index 0 of each model list is a placeholder inserted before the server data, so real entries
     * start at index 1.
     */
    ArrayList<Filter.countries> list_countries  = new ArrayList<>();
    ArrayList<Filter.rest_cats> list_rest_cats  = new ArrayList<>();
    private GoogleMap googleMap;
    /**
     * Zoom applied by both setLocation and map taps when the camera centres on a marker.
     */
    float zoomLevel = 8.0f;
    FusedLocation fusedLocation;
    /**
     * Latest GPS fix; kept so that a map which becomes ready after the fix can still place the
     * marker.
     */
    Location locationg=null;
    /**
     * Request code for the location permission request made once the map is ready.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS= 2 ;
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Filesystem path of the chosen logo; it stays empty until an image is picked, and post_Reg
     * attaches a file only when it holds more than two characters.
     */
    String pathim="";
    ImageView prof;
    CustomMapView mMapView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rust);
        // Must be built before getLocation runs below. Each non-null fix updates the static
        // lat/lng and moves the marker when the map already exists, so a fix that arrives after a
        // map tap replaces the tapped point.
        fusedLocation=new FusedLocation(AddRustActivity.this, new FusedLocation.Callback() {
            @Override
            public void onLocationResult(Location location) {
                if(location!=null){
                    locationg=location;
                    Log.i("location","onLocationResult"+location.getLatitude()+" , "+location.getLongitude());
                    lat=""+location.getLatitude();
                    lng=""+location.getLongitude();
                    if (googleMap != null) setLocation(location);
                }
            }
        });

        fullName    = (EditText)findViewById(R.id.name_rust_owner);
        pass        = (ShowHidePasswordEditText)findViewById(R.id.PassUser);
        confrimpass = (ShowHidePasswordEditText)findViewById(R.id.confirm_pass);
        mobile      = (EditText)findViewById(R.id.mobile);
        username    = (EditText)findViewById(R.id.username);
        adress      = (EditText)findViewById(R.id.adress);
        company     = (EditText)findViewById(R.id.name_rust);

        reg = (Button)findViewById(R.id.RegUser);
        // Two spaces make the field non-empty for Check, whose isEmpty test does not trim, so
        // username passes validation unless the user clears it.
        username.setText("  ");
        // Asks for a fix right away, or shows the settings alert when GPS is off.
        getLocation();
        // Stored language, falling back to 1 when unset; 1 selects getName texts and any other
        // value selects getName_en texts when the spinner lists are built.
        c_lang=Utility.getIntFromPref(this,"lang");
        if(c_lang==-1){
            c_lang=1;
        }
        CatgriesSp  =(Spinner)findViewById(R.id.catgri_rust);
        ContrySp    =(Spinner)findViewById(R.id.contry);
        CitySp      =(Spinner)findViewById(R.id.cityy);
        // The spinners must be found first, because getListFilter attaches listeners to them and
        // later sets their adapters.
        getListFilter();
        prof=(ImageView)findViewById(R.id.prof);
        // Opens the system image picker; the chosen image returns through onActivityResult under
        // PICK_IMAGE_REQUEST.
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        startActivityForResult(
                                Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                        } catch (Exception exp) {
                        }

            }
        });
        mMapView = (CustomMapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        // The map view gets onCreate and onResume at once so it renders while the activity is
        // starting.
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map may arrive before or after the first GPS fix: this callback handles the
        // fix-first case through locationg, and the location callback handles the map-first case
        // through its null check on googleMap.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                mMap.clear();
                googleMap = mMap;
                if (locationg != null) setLocation(locationg);
                // The my-location layer is turned on only when both fine and coarse permissions
                // are granted; otherwise both are requested with REQUEST_ID_MULTIPLE_PERMISSIONS.
                int accessFinePermission = ContextCompat.checkSelfPermission(AddRustActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                int accessCoasePermission = ContextCompat.checkSelfPermission(AddRustActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

                if (accessFinePermission == PackageManager.PERMISSION_GRANTED
                        && accessCoasePermission == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                } else {
                    ActivityCompat.requestPermissions(AddRustActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
                // A tap chooses the restaurant position by hand. The tapped coordinates overwrite
                // the static lat/lng, which post_Reg sends.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {

                        // Clears earlier markers so that only one marker is on the map.
                        googleMap.clear();
                        lng = "" + latLng.longitude;
                        lat = "" + latLng.latitude;
                        LatLng markerPosition = new LatLng(latLng.latitude, latLng.longitude);

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.mapmarker);

                        googleMap.addMarker(new MarkerOptions()
                                .position(markerPosition)
                                .visible(true)
                                .title("")
                                .snippet("")
                                .icon(icon));

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(markerPosition).zoom(zoomLevel)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        // Zoom controls are switched on only after the first tap.
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                    }
                });
            }
        });



        // Validates the form, then posts it only when a connection is available. Each failure path
        // shows a dialog.
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                // The spinner choices are turned into names for validation. Position 0 becomes ""
                // so the prompt never counts as a choice. The city uses CityPositionSp-1 because
                // the city spinner has a prompt but the country's cities list does not: with
                // entries prompt, A, B, choosing B gives position 2 and cities.get(1). The email
                // argument is a fixed non-empty literal, so it never fails the empty check.
                if(Check(fullName.getText().toString(),
                        pass.getText().toString(),
                        confrimpass.getText().toString(),
                        "emmm",
                        mobile.getText().toString(),
                        username.getText().toString(),
                        company.getText().toString(),
                        CatgriesPositionSp==0?"":list_rest_cats.get(CatgriesPositionSp).getName(),
                        (ContryPositionSp==0?"":list_countries.get(ContryPositionSp).getName()),
                        (CityPositionSp==0?"":list_countries.get(ContryPositionSp).getCities().get(CityPositionSp-1).getName()),adress.getText().toString())){
                    // The connectivity check is made only after validation passes, so an empty
                    // form offline shows the enter_fields dialog.
                    if (Utility.isConnectingToInternet(AddRustActivity.this)) {

                        try {
                            // FileNotFoundException comes from attaching the logo file to
                            // RequestParams; it is only logged, so no request is sent and the
                            // progress dialog stays open.
                            post_Reg(fullName.getText().toString(),
                                    pass.getText().toString(),
                                    "emmmm",
                                    mobile.getText().toString(),
                                    username.getText().toString(),
                                    company.getText().toString(),
                                    adress.getText().toString());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new SweetAlertDialog(AddRustActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.sorry))
                                .setContentText(getResources().getString(R.string.no_internet))
                                .show();
                    }


                }else{
                    // This dialog also appears after Check has shown its own password dialog,
                    // because Check returns false in that case too.
                    new SweetAlertDialog(AddRustActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.sorry))
                            .setContentText(getResources().getString(R.string.enter_fields))
                            .show();
                }
             }
        });

    }

    /**
     * Builds a multipart form from the arguments, the spinner selections and the static
     * coordinates, then posts it asynchronously. The spinner positions are read again here, so
     * this expects them to still point at real entries, as Check required.
     */
    public void post_Reg(String fullName,String pass,String email,String mobile,String username,String company,String adress ) throws  FileNotFoundException{
        // The progress dialog is shown before the request starts and is dismissed in both response
        // callbacks.
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "dfd");
        RequestParams params=new RequestParams();
        params.put("username",username);
        params.put("password",pass);
        params.put("conf_password",pass);
        params.put("mobile",mobile);
        params.put("firstName",fullName);
        // Uses the same CityPositionSp-1 mapping as the validation call in the click handler.
        params.put("city_id",list_countries.get(ContryPositionSp).getCities().get(CityPositionSp-1).getId());
        params.put("country_id",list_countries.get(ContryPositionSp).getId());
        params.put("lang",Utility.getLangDefult(this));
        params.put("address",adress);
        // Category ids come straight from list_rest_cats, because the placeholder sits at index 0
        // of both the spinner and the list.
        params.put("category_id",list_rest_cats.get(CatgriesPositionSp).getId());
        params.put("company",company);
        params.put("lat",lat);
        params.put("lng",lng);
        // The default "" skips the logo field, so registration works without an image.
        if(pathim.length()>2) {
            params.put("logo[]", new File(pathim));
        }

        AsyncHttpClient client=new AsyncHttpClient();
        // Timeout in milliseconds, 100 seconds, which leaves room for large logo uploads.
        client.setTimeout(100000);
        client.post(App.serverUrl("https://api.example/delivery/Api/create_restaurant_account"), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // dismissAllowingStateLoss avoids a state-loss exception when the response arrives
                // after the activity has saved its state.
                if (shwo.isAdded()) {
                    shwo.dismissAllowingStateLoss();
                }
                Log.i("response",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                   // Success means the status contains the substring "success"; any other status,
                   // or none, shows the server message instead.
                   if(jsonObject.optString("status").contains("success")  ) {

                       Toast.makeText(AddRustActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                       // Saves the credentials so they can be read from preferences after this
                       // screen finishes.
                       Utility.addToPref(AddRustActivity.this, "username", username);
                       Utility.addToPref(AddRustActivity.this, "password", pass);
                       Intent resultIntent = new Intent();
                       // The "username" extra carries the mobile number, not the username field,
                       // for the activity that receives this result.
                       resultIntent.putExtra("username",mobile);
                       resultIntent.putExtra("pass",pass);
                       setResult(Activity.RESULT_OK, resultIntent);
                       finish();
                   }else{
                       Toast.makeText(AddRustActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                   }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddRustActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Toast.makeText(AddRustActivity.this, responseBody, Toast.LENGTH_LONG).show();

                shwo.dismissAllowingStateLoss();

                // The failure body can be absent; the log prints "null" in that case.
                Log.i("res", responseBody == null ? "null" : responseBody);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the map resumes with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Forwarded before super, the reverse of resume order.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views in this activity go through its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Returns true only when the two passwords match and none of the eleven strings is empty. A
     * mismatch shows its own dialog and returns false without checking for empty fields.
     */
    public boolean Check(String name,String pass,String passcofirm,String email,String mobile,String username,String company,String rest_cats,String countrys,String city,String adress){
    boolean valid=false;
        if (pass.equals(passcofirm)) {
            if (!(name.isEmpty() || pass.isEmpty() || passcofirm.isEmpty() || email.isEmpty() || mobile.isEmpty() || username.isEmpty() || rest_cats.isEmpty() || countrys.isEmpty() || city.isEmpty() || adress.isEmpty()|| company.isEmpty()) ) {
                valid = true;
            }
        } else {
            new SweetAlertDialog(AddRustActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.sorry))
                    .setContentText(getResources().getString(R.string.password_not_matching))
                    .show();
        }
        return valid;
    }

   /**
    * Replaces any marker with one at the given fix and animates the camera there; callers must
    * make sure googleMap is non-null.
    */
   private void setLocation(Location location){
        LatLng markerPosition = new LatLng(location.getLatitude(), location.getLongitude());

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.mapmarker);
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .position(markerPosition)
                .visible(true)
                .title("")
                .snippet("")
                .icon(icon));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(markerPosition).zoom(zoomLevel)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Every result, the image picker included, asks for a new fix when GPS is on, so a location
     * can arrive later and replace a point tapped on the map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("result", requestCode + " / " + resultCode + " / " + data);
        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
            Log.d("onActivityResult", "fusedLocation");
        }

        if (requestCode == PICK_IMAGE_REQUEST && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path=getPathFromURI(uri);
            // A null path keeps the previous pathim, so a failed lookup leaves the earlier logo in
            // place.
            if (path != null) pathim=path;
            Log.d("uriimage",uri.toString() );
            File imgFile = new  File(pathim);
            if(imgFile.exists()){

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // Only the preview is scaled to 120×120 without filtering; the upload uses the
                // original file at pathim.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                        myBitmap, 120, 120, false);
                prof.setImageBitmap(resizedBitmap);

            }


        }

        // super runs after local handling so that fragments also receive the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reads the MediaStore DATA column for the URI and returns null when the query yields no row.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    /**
     * Shows the settings alert when GPS is off; otherwise it requests a fix, which arrives through
     * the FusedLocation callback set up in onCreate.
     */
    public void getLocation() {

        if (!fusedLocation.isGPSEnabled()) {
            Utility.showSettingsAlert(this);
        } else {
            fusedLocation.getCurrentLocation(3);
        }
    }

    /**
     * The static defaults stand until a fix or a map tap overwrites them, and they are shared by
     * all instances of this activity.
     */
    public static String lng= "1";
    public static String lat = "1";

    // add list items in filter spinners
    int c_lang;
    /**
     * Attaches selection listeners to the three spinners, then fetches countries and categories to
     * fill the first two. The city spinner is filled only when a country is selected.
     */
    public void getListFilter() {
        CatgriesSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CatgriesPositionSp = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //  Contry spinner
        ContrySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Builds the city list again from scratch for each country selection and sets a
                // new adapter, so no cities from an earlier country remain.
                list_City.clear();
                ContryPositionSp = position;
                // The city prompt is one of two strings chosen by c_lang, like the country and
                // category prompts.
                list_City.add((c_lang == 1) ? "\u0627\u062e\u062a\u0631 \u0627\u0644\u0645\u062f\u064a\u0646\u0629" : "Choose City");
                // When a country has no cities list, only the prompt remains and validation cannot
                // pass.
                if (list_countries.get(position).getCities() != null) {
                    for (int j = 0; j < list_countries.get(position).getCities().size(); j++) {
                        list_City.add((c_lang == 1) ? list_countries.get(position).getCities().get(j).getName() : list_countries.get(position).getCities().get(j).getName_en());
                    }
                }
                ArrayAdapter<String> adapter_list_city = new ArrayAdapter<String>(AddRustActivity.this, R.layout.simple_spinner, list_City);
                CitySp.setAdapter(adapter_list_city);


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //city spiner
        CitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This position includes the prompt; consumers subtract 1 before indexing the
                // country's cities.
                CityPositionSp = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });





        // Without a connection no request is made, and the spinners stay without adapters.
        if (Utility.isConnectingToInternet(AddRustActivity.this)){
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("response", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Clearing first keeps a repeated response from adding duplicate entries.
                        list_countries.clear();
                        list_rest_cats.clear();
                        list_Contry.clear();
                        list_Catgries.clear();
                        ArrayList<Filter.countries>countries = (new Gson()).fromJson(jsonObject.getJSONArray("countries").toString(), new TypeToken<ArrayList<Filter.countries>>() {}.getType());
                        ArrayList<Filter.rest_cats>rest_cats= (new Gson()).fromJson(jsonObject.getJSONArray("rest_cats").toString(), new TypeToken<ArrayList<Filter.rest_cats>>() {}.getType());
                        // The country placeholder carries both language texts; which one is shown
                        // is decided by c_lang in the loop below.
                        list_countries.add(new Filter.countries("\u0627\u062e\u062a\u0631 \u0627\u0644\u062f\u0648\u0644\u0629","Choose Country "));
                        // The category placeholder gets id "0" and one text already chosen by
                        // c_lang, because category names are not localised in the loop below.
                        list_rest_cats.add(new Filter.rest_cats("0",(c_lang==1)?"\u0627\u062e\u062a\u0631 \u0627\u0644\u062a\u0635\u0646\u064a\u0641":"Choose Category "));
                        list_countries.addAll(countries);
                        list_rest_cats.addAll(rest_cats);

                        // Country names follow c_lang, where 1 picks getName and any other value
                        // picks getName_en.
                        for(int j=0;j<list_countries.size();j++) {
                            list_Contry.add((c_lang == 1) ? list_countries.get(j).getName() : list_countries.get(j).getName_en());
                        }

                        // Category names always use getName, whatever c_lang is.
                        for(int j=0;j<list_rest_cats.size();j++) {
                            list_Catgries.add(list_rest_cats.get(j).getName());
                        }

                        ArrayAdapter<String> adapter_list_Catgries = new ArrayAdapter<String>(AddRustActivity.this, R.layout.simple_spinner, list_Catgries);
                        CatgriesSp.setAdapter(adapter_list_Catgries);

                        ArrayAdapter<String> adapter_list_countries = new ArrayAdapter<String>(AddRustActivity.this, R.layout.simple_spinner, list_Contry);
                        // Setting the country adapter lets the spinner report a selection, and the
                        // country listener then fills the city spinner.
                        ContrySp.setAdapter(adapter_list_countries);



                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body leaves the lists cleared and the spinners as they were.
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
                    // The lang parameter is sent as a POST form field.
                    Map<String, String> params = new HashMap<>();
                    params.put("lang", Utility.getLangDefult(AddRustActivity.this));
                    return params;
                }
            };
            // Queued on the application-wide Volley queue, so the response arrives asynchronously
            // on the main thread.
            App.getInstance().addToRequestQueue(request);

        }
    }
    //en of list items in filter spinners

















}
