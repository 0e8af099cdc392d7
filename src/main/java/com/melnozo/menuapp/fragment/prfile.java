/*
 * Shows the signed-in user's profile, filled in from stored preferences, and sends edits to the
 * update_profile endpoint. onCreateView binds the views, restores name, age, mobile, username,
 * city, region, address and gender, and wires up the gender radio group and the save button. The
 * save handler checks in order for empty fields, then connectivity, then the password rule, and
 * only then calls post_Reg. post_Reg posts the values with Volley and, only on a success status,
 * writes them back to preferences so the next opening shows them. The static Sex field carries the
 * chosen gender from the radio listener to the request and the saved preference.
 */
package com.melnozo.menuapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class prfile extends Fragment {
    public static final String TAGPtfile = "prfile";
    /**
     * Static, so every instance of this fragment shares it. onCreateView overwrites it with the
     * stored gender and the radio listener updates it. getParams reads it when the request is
     * built, and the response handler stores it as it stands when the reply arrives.
     */
    public static String Sex = "male";
    public EditText fullName, region, adress, age, pass, newpass, city, mobile, username;
    Button reg;
    TextView changePass;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.prfile, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.prfile));
        changePass = (TextView) v.findViewById(R.id.change_pass);
        adress = (EditText) v.findViewById(R.id.adress);
        fullName = (EditText) v.findViewById(R.id.fullname);
        pass = (EditText) v.findViewById(R.id.PassUser);
        newpass = (EditText) v.findViewById(R.id.newpass);
        age = (EditText) v.findViewById(R.id.EmailUser);
        mobile = (EditText) v.findViewById(R.id.mobile);
        username = (EditText) v.findViewById(R.id.username);

        city = (EditText) v.findViewById(R.id.city);
        region = (EditText) v.findViewById(R.id.region);

        city.setText(Utility.getStringFromPref(getActivity(), "city"));
        region.setText(Utility.getStringFromPref(getActivity(), "region"));

        reg = (Button) v.findViewById(R.id.RegUser);

        fullName.setText(Utility.getStringFromPref(getActivity(), "firstName"));
        age.setText(Utility.getStringFromPref(getActivity(), "age"));
        mobile.setText(Utility.getStringFromPref(getActivity(), "mobile"));
        username.setText(Utility.getStringFromPref(getActivity(), "username"));

        // An empty stored username becomes two spaces. Check only tests isEmpty, so the form can
        // then be saved, and those spaces are sent and stored as the username.
        if (username.getText().toString().isEmpty()) {
            username.setText("  ");
        }

        adress.setText(Utility.getStringFromPref(getActivity(), "address"));

        // Tapping the change-password text makes both password fields visible; nothing here hides
        // them again.
        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newpass.setVisibility(View.VISIBLE);
                pass.setVisibility(View.VISIBLE);
            }
        });

        RadioGroup rg = (RadioGroup) v.findViewById(R.id.radioSex);
        RadioButton mael = (RadioButton) v.findViewById(R.id.radioMale);
        RadioButton femal = (RadioButton) v.findViewById(R.id.radioFemale);

        // Sex starts as the stored gender, so a save without touching the radios resends it. Any
        // stored value other than exactly "male" checks the female button.
        Sex = Utility.getStringFromPref(getActivity(), "gender");

        if (Utility.getStringFromPref(getActivity(), "gender").equals("male")) {
            mael.setChecked(true);
        } else {
            femal.setChecked(true);
        }


        // This listener is attached after the initial setChecked call, so restoring the saved
        // choice does not fire it. Only user changes update Sex, and an id matching neither button
        // leaves Sex unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioMale:
                        Sex = "male";
                        break;
                    case R.id.radioFemale:
                        Sex = "female";
                        break;
                }
            }
        });


        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each failed step shows a dialog or toast and sends nothing: a blank field gives
                // the enter_fields dialog, no connection gives the no_internet dialog, and a wrong
                // current password gives a toast.
                if (Check(fullName.getText().toString(), age.getText().toString(),
                        mobile.getText().toString(), username.getText().toString(), city.getText().toString(),
                        region.getText().toString(), adress.getText().toString())) {

                    if (Utility.isConnectingToInternet(getActivity())) {

                        // With both password fields empty, the profile goes out with no password
                        // change. post_Reg receives the empty newpass and leaves the password
                        // param out.
                        if (pass.getText().toString().isEmpty() && newpass.getText().toString().isEmpty()) {
                            post_Reg(fullName.getText().toString(), newpass.getText().toString(), age.getText().toString(),
                                    mobile.getText().toString(), username.getText().toString(), city.getText().toString(),
                                    region.getText().toString(), adress.getText().toString()
                            );
                        } else {
                            // changing the password requires the current one to match
                            if (pass.getText().toString().equals(Utility.getStringFromPref(getActivity(), "password"))) {
                                // If the current password matches but newpass is empty, the
                                // profile is still sent, just without a password param.
                                post_Reg(fullName.getText().toString(), newpass.getText().toString(), age.getText().toString(),
                                        mobile.getText().toString(), username.getText().toString(), city.getText().toString(),
                                        region.getText().toString(), adress.getText().toString());
                            } else {

                                Utility.showToast(getString(R.string.chechpass), false);
                            }
                        }
                    } else {

                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.sorry))
                                .setContentText(getResources().getString(R.string.no_internet))
                                .show();
                    }
                } else {

                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.sorry))
                            .setContentText(getResources().getString(R.string.enter_fields))
                            .show();
                }

            }
        });

        return v;
    }

    /**
     * Shows a progress dialog, queues a POST of the profile fields, and handles the reply
     * asynchronously. The pass argument is the new password; when it is empty it is neither sent
     * nor stored. The final arguments are captured by both the listener and getParams, so
     * preferences are updated from the same values that were sent. The one exception is gender,
     * which is read from Sex again when the reply arrives.
     */
    public void post_Reg(final String fullName, final String pass, final String age, final String mobile, final String username, final String city, final String region, final String adress) {
        final com.melnozo.menuapp.custom.ProgressDialog shwo = new com.melnozo.menuapp.custom.ProgressDialog();
        shwo.show(getFragmentManager(), "dfd");

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/update_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity() would be
                // null. Returning early skips every preference write and toast and leaves the
                // dialog as it is.
                if (!isAdded()) return;
                // Allowing state loss lets the dismiss go through even after the activity has
                // saved its state.
                shwo.dismissAllowingStateLoss();
                Log.i("response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Preferences change only when checkRequestStatus accepts the reply. Otherwise
                    // the server's message is shown, or a generic error if it has none, and the
                    // stored profile stays as it was.
                    if (Utility.checkRequestStatus(jsonObject)) {
                        Utility.showToast(jsonObject.getString("message"), true);
                        Utility.addToPref(getActivity(), "firstName", fullName);
                        if (!pass.isEmpty()) {
                            Utility.addToPref(getActivity(), "password", pass);
                        }
                        Utility.addToPref(getActivity(), "age", age);
                        Utility.addToPref(getActivity(), "mobile", mobile);
                        Utility.addToPref(getActivity(), "city", city);
                        Utility.addToPref(getActivity(), "region", region);
                        Utility.addToPref(getActivity(), "address", adress);
                        Utility.addToPref(getActivity(), "username", username);
                        Utility.addToPref(getActivity(), "gender", Sex);

                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    } else {
                        Utility.showToast(R.string.some_error, false);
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
                shwo.dismissAllowingStateLoss();
                error.printStackTrace();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("age", age);
                params.put("mobile", mobile);
                params.put("name", fullName);
                params.put("city", city);
                params.put("region", region);
                params.put("address", adress);
                params.put("token", Utility.getStringFromPref(getActivity(), "token"));
                params.put("gender", Sex);
                params.put("lang", Utility.getLangDefult(getActivity()));

                if (!pass.isEmpty()) {
                    params.put("password", pass);
                }
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);

    }


    /**
     * Returns true only when all seven strings are non-empty. Whitespace counts as content, so "
     * " passes. Neither password field is checked here.
     */
    public boolean Check(String fullName, String age, String mobile, String username, String city, String region, String adress) {
        boolean isOK = false;


        if (!fullName.isEmpty() && !age.isEmpty() && !mobile.isEmpty() &&
                !username.isEmpty() && !city.isEmpty() && !region.isEmpty() && !adress.isEmpty()) {
            isOK = true;
        }


        return isOK;
    }

}
