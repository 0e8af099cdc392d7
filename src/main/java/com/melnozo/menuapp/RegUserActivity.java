/*
 * Registration screen that collects a new user's details, fills a country spinner and a dependent
 * city spinner from the backend, and asks a fused location helper for the current position.
 * onCreate finds the views, registers the listeners and starts getListFilter and getLocation. The
 * register button runs Check and, if it passes and the device is online, calls post_Reg. The
 * spinner listeners store the chosen positions in ContryPositionSp and CityPositionSp, which both
 * the button handler and post_Reg's params read to pick names and ids. The location callback fills
 * the static lat and lng that post_Reg sends, and a successful reply returns the mobile and
 * password to the caller as the activity result.
 */
package com.melnozo.menuapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.models.FusedLocation;
import com.melnozo.menuapp.utils.Utility;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegUserActivity extends BaseActivity {

    /**
     * Bound in onCreate; age is read from the view whose id is EmailUser.
     */
    public EditText fullName, age, mobile, username, adress, city, region;
    ShowHidePasswordEditText pass, confrimpass;

    public RegUserActivity() {
    }

    /**
     * Sent as "gender"; stays "male" until the radio group reports a check on the female button.
     */
    public String Sex = "male";
    /**
     * Language choice read from preferences, with the unset value -1 treated as 1. The value 1
     * selects getName labels and the Arabic placeholders; any other value selects getName_en and
     * the English placeholders.
     */
    int c_lang;
    /**
     * Spinner labels, rebuilt from list_countries and the selected country's cities; index 0 of
     * each list is a placeholder entry.
     */
    List<String> list_Contry = new ArrayList<>();
    List<String> list_City = new ArrayList<>();
    /**
     * Spinner positions, counting the placeholder, so 0 means nothing has been chosen yet.
     */
    int CatgriesPositionSp = 0 , ContryPositionSp = 0 , CityPositionSp = 0;
    /**
     * Static, so the last fix is kept across instances of this screen; both stay empty until a
     * non-null location arrives and are sent to the server as they are.
     */
    public static String lat = "";
    public static String lng = "";


    FusedLocation fusedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_user);
        setTitle(getString(R.string.Sign_Up));
        // A missing preference comes back as -1 and falls back to 1.
        c_lang = Utility.getIntFromPref(this, "lang");
        if (c_lang == -1) {
            c_lang = 1;
        }
        // The spinners must be found before getListFilter runs, since it registers listeners on
        // them.
        ContrySp = (Spinner) findViewById(R.id.contry);
        CitySp = (Spinner) findViewById(R.id.cityy);
        fusedLocation = new FusedLocation(RegUserActivity.this, new FusedLocation.Callback() {
            @Override
            public void onLocationResult(Location location) {
                // A null location is ignored, so lat and lng keep their earlier values.
                if (location != null) {
                    Log.i("location", "onLocationResult" + location.getLatitude() + " , " + location.getLongitude());
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                    Utility.showToast(getString(R.string.update_location), true);

                }
            }
        });

       // Loads the countries and then checks GPS; both run before the form views are bound.
       getListFilter();
        getLocation();
        LinearLayout layot = (LinearLayout) findViewById(R.id.reg);
        fullName = (EditText) findViewById(R.id.fullname);
        pass = (ShowHidePasswordEditText) findViewById(R.id.PassUser);
        confrimpass = (ShowHidePasswordEditText) findViewById(R.id.confirm_pass);
        age = (EditText) findViewById(R.id.EmailUser);
        mobile = (EditText) findViewById(R.id.mobile);
        username = (EditText) findViewById(R.id.username);
        reg = (Button) findViewById(R.id.RegUser);
        adress = (EditText) findViewById(R.id.adress);
        city = (EditText) findViewById(R.id.city);
        region = (EditText) findViewById(R.id.region);

        // Two spaces make these fields non-empty, so Check accepts them even when the user leaves
        // them untouched.
        adress.setText("  ");
        username.setText("  ");

        RadioGroup rg = (RadioGroup) findViewById(R.id.radioSex);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioMale: // first button
                        Sex = "male";
                        break;

                    case R.id.radioFemale: // second button
                        Sex = "female";
                        break;

                    default:
                        break;
                }
            }
        });

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country name is "" while the placeholder is selected. The city index is
                // shifted by one because the city spinner has a placeholder at 0 that getCities
                // lacks, so CityPositionSp 2 reads getCities().get(1).
                if (Check(fullName.getText().toString(), pass.getText().toString(), confrimpass.getText().toString(),
                        age.getText().toString(), mobile.getText().toString(), username.getText().toString(),city.getText().toString()
                        ,region.getText().toString(), adress.getText().toString(),
                        ContryPositionSp == 0 ? "" : list_countries.get(ContryPositionSp).getName(), CityPositionSp == 0 ? "" : list_countries.get(ContryPositionSp).getCities().get(CityPositionSp - 1).getName())) {
                    // Registration is posted only when a connection is reported; otherwise an
                    // error dialog is shown and nothing is sent.
                    if (Utility.isConnectingToInternet(RegUserActivity.this))
                        post_Reg(fullName.getText().toString(), pass.getText().toString(),
                                age.getText().toString(), mobile.getText().toString(), username.getText().toString(),city.getText().toString()
                                ,region.getText().toString(), adress.getText().toString());
                    else
                        new SweetAlertDialog(RegUserActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.sorry))
                                .setContentText(getResources().getString(R.string.no_internet)).show();


                } else {
                    // Shown whenever Check returns false, including the password mismatch case in
                    // which Check has already shown its own dialog.
                    new SweetAlertDialog(RegUserActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.sorry))
                            .setContentText(getResources().getString(R.string.enter_fields)).show();


                }

            }
        });


    }

    /**
     * If GPS is off, the settings alert is shown, and onActivityResult requests the location again
     * once the user comes back.
     */
    public void getLocation() {
        if (!fusedLocation.isGPSEnabled()) {
            Utility.showSettingsAlert(RegUserActivity.this);
        } else {
            fusedLocation.getCurrentLocation(3);

        }
    }


    /**
     * Logs, then requests a fix if GPS is now on, whatever the request and result codes are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("result", requestCode + " / " + resultCode + " / " + data);

        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
            Log.d("onActivityResult", "fusedLocation");

        }
    }

    /**
     * Checks that the passwords match before testing emptiness, so a mismatch gets its own dialog.
     * Empty values fail without one, because the caller shows the generic message. Whitespace
     * counts as content, since nothing is trimmed.
     */
    public boolean Check(String fullName, String pass, String confrimpass, String age, String mobile,
                         String username, String city, String region,String adress, String countryName, String cityName) {
        if (!pass.equals(confrimpass)) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.sorry))
                    .setContentText(getResources().getString(R.string.password_not_matching)).show();

            return false;
        } else if (fullName.isEmpty() || pass.isEmpty() || confrimpass.isEmpty() || age.isEmpty() || mobile.isEmpty() || username.isEmpty()
                 || city.isEmpty() || region.isEmpty() || adress.isEmpty() || countryName.isEmpty() || cityName.isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * Shows a progress dialog and posts the form. The success and error listeners both dismiss the
     * dialog, with state loss allowed, so a reply arriving after the activity has stopped does not
     * throw.
     */
    public void post_Reg(final String fullName, final String pass, final String age, final String mobile, final String username,final String city,final String region, final String adress) {
        final ProgressDialog shwo = new ProgressDialog();

        shwo.show(getFragmentManager(), "dfd");
        StringRequest sr = new StringRequest(Request.Method.POST, "https://backend.example/delivery/Api/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                shwo.dismissAllowingStateLoss();
                Log.i("response", response);
                try {

                    JSONObject object = new JSONObject(response);
                    // On success the credentials are saved, the mobile number is returned under
                    // the "username" key, and the screen closes.
                    if (Utility.checkRequestStatus(object)) {
                        Utility.showToast(object.getString("message"), true);
                        Utility.addGenericToPrefUser(RegUserActivity.this, "mobile", mobile);
                        Utility.addGenericToPrefUser(RegUserActivity.this, "password", pass);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("username", mobile);
                        returnIntent.putExtra("pass", pass);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();


                    }else if (object.has("message")) {
                        Utility.showToast(object.getString("message"), false);
                    } else {
                        Utility.showToast(getString(R.string.some_error), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(getString(R.string.some_error), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                shwo.dismissAllowingStateLoss();
                error.printStackTrace();
                Utility.showToast(getString(R.string.connection_error), false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", pass);
                params.put("age", age);
                params.put("mobile", mobile);
                params.put("name", fullName);
                params.put("city",city);
                params.put("address",region);
                params.put("building", adress);
                params.put("gender", Sex);
                params.put("lat" , lat );
                params.put("lng" , lng)      ;
                params.put("lang", Utility.getLangDefult(RegUserActivity.this));
                // Same one-position shift as in the button handler: CityPositionSp 1 is the first
                // entry of getCities().
                params.put("city_id",list_countries.get(ContryPositionSp).getCities().get(CityPositionSp-1).getId() );
                params.put("country_id" ,list_countries.get(ContryPositionSp).getId());
                return params;
            }
        };
        App.getInstance().addToRequestQueue(sr);
    }
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }
    /**
     * Replaces the action bar title with a centered, bold, white TextView. The font is loaded from
     * assets on every call.
     */
    public void setTitle(String title) {
        ActionBar ab = getSupportActionBar();
        TextView custom_title = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        custom_title.setLayoutParams(params);

        custom_title.setText(title);
        custom_title.setTextColor(Color.WHITE);
        custom_title.setTextSize(16);
        custom_title.setGravity(Gravity.CENTER_VERTICAL);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/JF_Flat_regular.otf");
        custom_title.setTypeface(font, Typeface.BOLD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(custom_title);
    }


    /**
     * Plain holder of an id, a name and a type string, with getters and setters.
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
     * Index 0 is the placeholder country added after each response, so spinner positions map
     * directly onto indexes in this list.
     */
    ArrayList<Filter.countries> list_countries = new ArrayList<>();
    Spinner ContrySp,CitySp;
    Button reg;

    /**
     * Resets the lists, registers the spinner listeners and, only when a connection is reported,
     * requests the countries with the current language. When offline, no request is made and the
     * country spinner stays empty.
     */
    public void getListFilter() {
        list_City = new ArrayList<>();
        list_countries = new ArrayList<>();
        list_Contry = new ArrayList<>();
        ContrySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each country change rebuilds the city labels from scratch: the placeholder
                // first, then one label per city in getCities order.
                list_City.clear();
                ContryPositionSp = position;
                list_City.add(c_lang==1?"اختر المدينة":"Choose City") ;
                // A country with no city list, such as the placeholder, leaves only the city
                // placeholder.
                if(list_countries.get(position).getCities() !=null)
                {
                    for (int j = 0; j < list_countries.get(position).getCities().size(); j++) {
                        list_City.add(c_lang == 1 ?
                                list_countries.get(position).getCities().get(j).getName() : list_countries.get(position).getCities().get(j).getName_en());
                    }
                }


                // A new adapter is set on every change so that the city choices always belong to
                // the selected country.
                ArrayAdapter<String> adapter_list_city =
                        new ArrayAdapter<String>(RegUserActivity.this, R.layout.simple_spinner, list_City);

                CitySp.setAdapter(adapter_list_city);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Kept with the placeholder offset; readers subtract 1 before indexing getCities.
                CityPositionSp = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (Utility.isConnectingToInternet(this)) {
            StringRequest sr = new StringRequest(Request.Method.POST, "https://backend.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Both lists are cleared first so a repeated response replaces the entries
                        // instead of appending duplicates.
                        list_countries.clear();


                        list_Contry.clear();
                        ArrayList<Filter.countries> countries = new Gson().fromJson(jsonObject.getJSONArray("countries").toString(), new TypeToken<ArrayList<Filter.countries>>() {
                        }.getType());
                        // The placeholder goes in before the parsed countries, which is what makes
                        // position 0 mean "none chosen".
                        list_countries.add(new Filter.countries("اختر الدولة", "Choose Country "));



                        list_countries.addAll(countries);
                        for (int i =0;i<list_countries.size() ; i++)
                            Log.d("countriesxxx", list_countries.get(i).getName_en());
                        // Labels follow list_countries one-to-one, so a spinner position indexes
                        // both lists.
                        for (int j = 0; j < list_countries.size(); j++) {
                            list_Contry.add(c_lang == 1 ?
                                    list_countries.get(j).getName() : list_countries.get(j).getName_en());
                        }
                        ArrayAdapter<String> adapter_list_countries =
                                new ArrayAdapter<String>(RegUserActivity.this, R.layout.simple_spinner, list_Contry);

                        ContrySp.setAdapter(adapter_list_countries);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply shows a generic error and sets no adapter on the
                        // country spinner.
                        Utility.showToast(getString(R.string.some_error), false);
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
                    // The only parameter sent is the language, so the server can pick the language
                    // of the names.
                    params.put("lang", Utility.getLangDefult(RegUserActivity.this));

                    return params;
                }
            };
            App.getInstance().addToRequestQueue(sr);
        }
    }
}
