/*
 * Lets a user register a delivery account from a single form. onCreate binds the views, reads the
 * language preference and calls getListFilter, which wires the three spinners and loads countries
 * and companies over Volley. Picking a country rebuilds the city spinner from that country's
 * cities. The register button runs Check and a connectivity test, then post_Reg sends the form
 * with AsyncHttpClient. On success it saves the credentials, returns RESULT_OK with an intent and
 * finishes. The selected-position fields are shared between the spinner listeners, the click
 * handler and post_Reg, and index into lists whose slot 0 is a "choose" placeholder.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.Filter;
import com.melnozo.menuapp.utils.Utility;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity holding the registration form, the spinner data lists and the current spinner
 * selections.
 */
public class Create_DeliveryActivity extends AppCompatActivity {
    public EditText adress;
    ShowHidePasswordEditText confrimpass;
    Button reg;
    ShowHidePasswordEditText pass;
    public EditText mobile, mobile2;
    public EditText username, fullName;
    Spinner CatgriesSp, CitySp, ContrySp;
    /**
     * Label lists are the adapters' backing data. list_Catgries and list_Contry line up one-to-one
     * with list_rest_cats and list_countries, placeholder included.
     */
    List<String> list_Catgries = new ArrayList<>();
    List<String> list_Contry = new ArrayList<>();
    List<String> list_City = new ArrayList<>();
    /**
     * Selected spinner positions, 0 meaning the placeholder is selected. CityPositionSp is offset
     * by one from the selected country's city list because list_City starts with its own
     * placeholder.
     */
    int CatgriesPositionSp = 0, ContryPositionSp = 0, CityPositionSp = 0;
    ArrayList<Filter.countries> list_countries = new ArrayList<>();
    ArrayList<Filter.rest_cats> list_rest_cats = new ArrayList<>();
    /**
     * Language code from preferences. The value 1 selects the first label of each pair (getName
     * and the first placeholder text); any other value selects getName_en and the English texts.
     */
    int c_lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create__delivery);

        fullName = (EditText) findViewById(R.id.name_rust);
        pass = (ShowHidePasswordEditText) findViewById(R.id.PassUser);
        confrimpass = (ShowHidePasswordEditText) findViewById(R.id.confirm_pass);
        mobile = (EditText) findViewById(R.id.mobile);
        username = (EditText) findViewById(R.id.username);
        adress = (EditText) findViewById(R.id.adress);
        mobile2 = (EditText) findViewById(R.id.mobile2);
        reg = (Button) findViewById(R.id.RegUser);
        // The username field starts as a single space, which already passes Check's isEmpty test.
        username.setText(" ");
        c_lang = Utility.getIntFromPref(this, "lang");
        // A missing preference, read as -1, falls back to language 1.
        if (c_lang == -1) {
            c_lang = 1;
        }
        CatgriesSp = (Spinner) findViewById(R.id.catgri_rust);
        ContrySp = (Spinner) findViewById(R.id.contry);
        CitySp = (Spinner) findViewById(R.id.cityy);
        // Must run after the spinners are looked up, since it sets listeners and adapters on them.
        getListFilter();
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder selections become "0" for the company and "" for country and city.
                // The empty strings make Check fail. Otherwise the city comes from the chosen
                // country's list at position minus one. For example, ContryPositionSp 2 and
                // CityPositionSp 3 read cities index 2 of list_countries entry 2.
                if (Check(fullName.getText().toString(), pass.getText().toString(), confrimpass.getText().toString(), mobile.getText().toString(), username.getText().toString(), CatgriesPositionSp == 0 ? "0" : list_rest_cats.get(CatgriesPositionSp).getName(), ContryPositionSp == 0 ? "" : list_countries.get(ContryPositionSp).getName(), CityPositionSp == 0 ? "" : list_countries.get(ContryPositionSp).getCities().get(CityPositionSp - 1).getName(), adress.getText().toString())) {

                    if (Utility.isConnectingToInternet(Create_DeliveryActivity.this)) {

                        try {
                            // Runs only after Check passed and a connection was found. post_Reg
                            // relies on the spinner positions that Check accepted.
                            post_Reg(fullName.getText().toString(), pass.getText().toString(), mobile.getText().toString(), username.getText().toString(), mobile2.getText().toString(), adress.getText().toString());

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new SweetAlertDialog(Create_DeliveryActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.sorry))
                                .setContentText(getResources().getString(R.string.no_internet))
                                .show();
                    }

                } else {
                    new SweetAlertDialog(Create_DeliveryActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.sorry))
                            .setContentText(getResources().getString(R.string.enter_fields))
                            .show();
                }

            }
        });

    }

    /**
     * Sends the registration form as POST parameters. The country, city and company ids are read
     * from the shared lists at the stored positions. It subtracts one from CityPositionSp, so it
     * needs a real city selected (position at least 1) or the list lookup throws. conf_password
     * repeats pass because Check already required both fields to match.
     */
    public void post_Reg(String fullName, final String pass, final String mobile, final String username, String mobile2, String adress) throws FileNotFoundException {

        // The progress dialog is shown before the request and dismissed in both the success and
        // failure callbacks.
        final ProgressDialog shwo = new ProgressDialog();
        shwo.show(getFragmentManager(), "dfd");
        RequestParams params = new RequestParams();
        params.put("firstName", fullName);
        params.put("mobile", mobile);
        params.put("mobile2", mobile2);
        params.put("lang", Utility.getLangDefult(Create_DeliveryActivity.this));
        params.put("username", username);
        params.put("password", pass);
        params.put("conf_password", pass);
        params.put("city_id", list_countries.get(ContryPositionSp).getCities().get(CityPositionSp - 1).getId());
        params.put("country_id", list_countries.get(ContryPositionSp).getId());
        params.put("address", adress);
        params.put("company_id", list_rest_cats.get(CatgriesPositionSp).getId());
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 100000 is 100 seconds.
        client.setTimeout(100000);

        client.post(App.serverUrl("https://menuapp.example/delivery/Api/create_delivery_account"), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Dismisses only when the fragment is attached. The state-loss variant also lets
                // the dismissal run after the activity has saved its state.
                if (shwo.isAdded()) {
                    shwo.dismissAllowingStateLoss();
                }
                Log.i("response", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Any status containing "success" counts as success. Every other reply shows
                    // the server's message. A reply without "message" throws JSONException, which
                    // the catch below reports as a toast.
                    if (jsonObject.optString("status").contains("success")) {
                        Toast.makeText(Create_DeliveryActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        // The username and password typed in the form are saved to preferences
                        // before the activity returns.
                        Utility.addToPref(Create_DeliveryActivity.this, "username", username);
                        Utility.addToPref(Create_DeliveryActivity.this, "password", pass);
                        Intent resultIntent = new Intent();
                        // The result intent carries the mobile number under the key "username",
                        // together with the password, for the calling activity.
                        resultIntent.putExtra("username", mobile);
                        resultIntent.putExtra("pass", pass);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Toast.makeText(Create_DeliveryActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Create_DeliveryActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                // responseBody can be null here, so the log line swaps in the text "null".
                Toast.makeText(Create_DeliveryActivity.this, responseBody, Toast.LENGTH_LONG).show();
                shwo.dismissAllowingStateLoss();
                Log.i("res", responseBody == null ? "null" : responseBody);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns false and shows a password-mismatch dialog when the two passwords differ; the click
     * handler then also shows its enter-fields dialog. Otherwise it returns true only if every
     * field is non-empty. mobile2 is not passed in, so it is never checked.
     */
    public boolean Check(String fullName, String pass, String confrimpass, String mobile, String username, String company, String country, String city, String adress) {

        if (!pass.equals(confrimpass)) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.sorry))
                    .setContentText(getResources().getString(R.string.password_not_matching))
                    .show();
            return false;
        } else return !fullName.isEmpty() && !pass.isEmpty() && !confrimpass.isEmpty() && !mobile.isEmpty()
                && !username.isEmpty() && !company.isEmpty() && !country.isEmpty() && !adress.isEmpty() && !city.isEmpty();


    }

    /**
     * Registers the selection listeners first, then, when online, requests countries and companies
     * and fills the category and country adapters. Without a connection nothing is requested and
     * the spinners stay empty.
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
        ContrySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // The city list is cleared before each rebuild, so changing country does not keep
                // the previous country's cities.
                list_City.clear();

                ContryPositionSp = position;
                list_City.add(c_lang == 1 ? "اختر المدينة" : "Choose City");
                // A country whose cities are null leaves only the placeholder in the city spinner.
                if (list_countries.get(position).getCities() != null) {
                    for (int j = 0; j < list_countries.get(position).getCities().size(); j++) {

                        String city_country = c_lang == 1 ? list_countries.get(position).getCities().get(j).getName() : list_countries.get(position).getCities().get(j).getName_en();

                        list_City.add(city_country);

                    }
                }
                // A fresh adapter is set on every country change, replacing the old city entries.
                ArrayAdapter<String> adapter_list_city = new ArrayAdapter<>(Create_DeliveryActivity.this, R.layout.simple_spinner, list_City);
                CitySp.setAdapter(adapter_list_city);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                CityPositionSp = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (Utility.isConnectingToInternet(this)) {

            // Unlike post_Reg, this URL is passed as a literal without App.serverUrl.
            StringRequest request = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api/getCountries", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("response", response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);

                        // All four lists are cleared before refilling, so a repeated response does
                        // not duplicate entries.
                        list_countries.clear();
                        list_rest_cats.clear();
                        list_Contry.clear();
                        list_Catgries.clear();

                        // Gson parses the "countries" and "companies" arrays straight into model
                        // lists. A missing key throws JSONException.
                        ArrayList<Filter.countries> countries = new Gson().fromJson(jsonObject.getJSONArray("countries").toString(),
                                new TypeToken<ArrayList<Filter.countries>>() {
                                }.getType());
                        ArrayList<Filter.rest_cats> companies = new Gson().fromJson(jsonObject.getJSONArray("companies").toString(),
                                new TypeToken<ArrayList<Filter.rest_cats>>() {
                                }.getType());
                        // The placeholders are inserted at index 0 before the real data, so each
                        // spinner position equals the index in its model list. The company
                        // placeholder has id "0" and one label already chosen by c_lang.
                        list_countries.add(new Filter.countries("اختر الدولة", "Choose Country "));
                        list_rest_cats.add(new Filter.rest_cats("0", c_lang == 1 ? "اختر الشركة" : "Choose company "));
                        list_countries.addAll(countries);
                        list_rest_cats.addAll(companies);
                        for (int j = 0; j < list_countries.size(); j++) {

                            String country;
                            if (c_lang == 1) {
                                country = list_countries.get(j).getName();
                            } else {
                                country = list_countries.get(j).getName_en();
                            }
                            list_Contry.add(country);

                        }

                        for (int j = 0; j < list_rest_cats.size(); j++) {


                            // Company labels always use getName, whatever the language.
                            String rest_cat_name = list_rest_cats.get(j).getName();

                            list_Catgries.add(rest_cat_name);

                        }

                        // Adapters are attached only after the lists are filled. The adapters keep
                        // these list objects as their data.
                        ArrayAdapter<String> adapter_list_Catgries = new ArrayAdapter<>(Create_DeliveryActivity.this, R.layout.simple_spinner, list_Catgries);
                        CatgriesSp.setAdapter(adapter_list_Catgries);
                        ArrayAdapter<String> adapter_list_countries = new ArrayAdapter<>(Create_DeliveryActivity.this, R.layout.simple_spinner, list_Contry);
                        ContrySp.setAdapter(adapter_list_countries);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed or incomplete reply ends here with a generic error toast.
                        // The spinners keep whatever was set before.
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
                    // The language code is the only form parameter sent with the countries
                    // request.
                    Map<String, String> params = new HashMap<>();
                    params.put("lang", Utility.getLangDefult(Create_DeliveryActivity.this));
                    return params;
                }
            };


            // The request runs on the application's shared Volley queue, and the response arrives
            // on the main thread.
            App.getInstance().addToRequestQueue(request);
        }


    }


    /**
     * Inner class holding an id, a name and a type string, with a getter and setter for each.
     * Because it is not static, each instance is tied to an enclosing activity instance.
     */
    public class ItemFilter {
        String id, name, type;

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
