/*
 * Signs a user in under one of three roles and sends them to the matching screen. Tapping the
 * delivery, user or admin tile sets is_admin and loginEndpoint, and sendLoginRequest reads both
 * when it posts the credentials. On success it copies the response into preferences, then is_admin
 * (plus the returned type for admins) picks the next activity. Two other paths post a QR code
 * (sendQrLoginRequest, run from onResumeFragments while showDialog is true) or an activation code
 * parsed from an SMS (otpReceived, then post_RegActview). All three requests share one
 * progressDialog, shown before queueing and dismissed on every response and error path.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.melnozo.menuapp.custom.ActivateAccount;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.choseTypeUser;
import com.melnozo.menuapp.gcm.MyFirebaseInstanceIDService;
import com.melnozo.menuapp.models.Table;
import com.melnozo.menuapp.utils.Utility;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.username_edit)
    EditText usernameEdit;
    @BindView(R.id.password_edit)
    ShowHidePasswordEditText passwordEdit;
    @BindView(R.id.reserve_table_btn)
    Button LoginBtn;

    @BindView(R.id.forget_pass_tv)
    TextView forgetPassTv;
    @BindView(R.id.qr_code_tv)
    TextView qrCodeTv;

    @BindView(R.id.skip)
    TextView skip;
    /**
     * Created once in onCreate and reused by all three requests.
     */
    ProgressDialog progressDialog;
    @BindView(R.id.delivery_lay)
    RelativeLayout delivery_lay;
    @BindView(R.id.user_lay)
    RelativeLayout user_lay;
    @BindView(R.id.admin_lay)
    RelativeLayout admin_lay;
    @BindView(R.id.delivery)
    ImageView delivery;
    @BindView(R.id.text_delivery)
    TextView text_delivery;
    @BindView(R.id.user)
    ImageView user;
    @BindView(R.id.text_user)
    TextView text_user;
    @BindView(R.id.rust)
    ImageView rust;
    @BindView(R.id.text_rust)
    TextView text_rust;
    /**
     * Code passed to sendQrLoginRequest when onResumeFragments finds showDialog set.
     */
    private String code = "";
    boolean showDialog = false;
    /**
     * Path appended to the API base: "login" for the user and delivery roles, "login_restaurant"
     * for admin.
     */
    private String loginEndpoint = "login";
    /**
     * Selected role, sent as is_delivery and used to route after login: "0" user, "1" delivery,
     * "-1" admin. onCreate resets it to "0", so the user role applies until a tile is tapped.
     */
    String is_admin = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run after setContentView so the views exist, since every view field used below
        // depends on it.
        ButterKnife.bind(this);

        loginEndpoint = "login";
        is_admin = "0";
        progressDialog = new ProgressDialog();
        // Fills in the credentials that a successful login saved under "mobile" and "password" in
        // the user prefs, or empty text if none were saved.
        usernameEdit.setText(Utility.getGenericStringFromPrefUser(this, "mobile", ""));
        passwordEdit.setText(Utility.getGenericStringFromPrefUser(this, "password", ""));
        // Each tile handler sets the role and the endpoint together and restyles all three tiles:
        // the chosen tile gets border 1, its second image and white text, and the others are
        // reset. A new role must update both fields and every tile in the same way.
        delivery_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginEndpoint = "login";
                is_admin = "1";
                delivery_lay.setBackgroundResource(R.drawable.border_type_login1);
                admin_lay.setBackgroundResource(R.drawable.border_type_login2);
                user_lay.setBackgroundResource(R.drawable.border_type_login2);
                delivery.setImageResource(R.drawable.delivery2);
                user.setImageResource(R.drawable.user1);
                rust.setImageResource(R.drawable.admin1);
                text_delivery.setTextColor(getResources().getColor(R.color.white));
                text_user.setTextColor(getResources().getColor(R.color.black));
                text_rust.setTextColor(getResources().getColor(R.color.black));
            }
        });
        user_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginEndpoint = "login";

                is_admin = "0";
                user_lay.setBackgroundResource(R.drawable.border_type_login1);
                admin_lay.setBackgroundResource(R.drawable.border_type_login2);
                delivery_lay.setBackgroundResource(R.drawable.border_type_login2);
                delivery.setImageResource(R.drawable.delivery1);
                user.setImageResource(R.drawable.user2);
                rust.setImageResource(R.drawable.admin1);
                text_delivery.setTextColor(getResources().getColor(R.color.black));
                text_user.setTextColor(getResources().getColor(R.color.white));
                text_rust.setTextColor(getResources().getColor(R.color.black));
            }
        });
        admin_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_admin = "-1";
                // Only the admin role changes the endpoint; delivery and user both post to "login"
                // and differ only in is_delivery.
                loginEndpoint = "login_restaurant";
                admin_lay.setBackgroundResource(R.drawable.border_type_login1);
                delivery_lay.setBackgroundResource(R.drawable.border_type_login2);
                user_lay.setBackgroundResource(R.drawable.border_type_login2);
                delivery.setImageResource(R.drawable.delivery1);
                user.setImageResource(R.drawable.user1);
                rust.setImageResource(R.drawable.admin2);
                text_delivery.setTextColor(getResources().getColor(R.color.black));
                text_user.setTextColor(getResources().getColor(R.color.black));
                text_rust.setTextColor(getResources().getColor(R.color.white));
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.reserve_table_btn)
    public void onViewClicked() {
        // Checks run in order and stop at the first failure: empty username, then empty password,
        // then no connectivity. A request is sent only when all three pass, and whitespace-only
        // input counts as non-empty.
        if (usernameEdit.getText().toString().isEmpty()) {
            usernameEdit.setError(getString(R.string.empty_username));
        } else if (passwordEdit.getText().toString().isEmpty()) {
            passwordEdit.setError(getString(R.string.empty_password));
        } else if (Utility.isConnectingToInternet(LoginActivity.this)) {
            sendLoginRequest();
        } else {
            Utility.showErrorDialog(LoginActivity.this, getString(R.string.no_internet));
        }

    }

    private void sendLoginRequest() {
        // Shown before queueing; both listeners dismiss it with the state-loss variant because the
        // response may arrive after the activity has saved its state.
        progressDialog.show(getFragmentManager(), "");
        // The URL takes loginEndpoint as it is when the button is tapped.
        StringRequest request = new StringRequest(Request.Method.POST, "https://restaurant-api.example/delivery/Api/" + loginEndpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Utility.checkRequestStatus decides success; a failed status shows the
                    // server's "message" if there is one, else a generic error.
                    if (Utility.checkRequestStatus(jsonObject)) {
                        // optString returns "" for a missing key, so only an explicit "0" counts
                        // as inactive. In that case nothing is stored and the activation flow
                        // starts.
                        if (jsonObject.optString("active").equals("0")) {

                            Utility.showToast(getResources().getString(R.string.virviction), false);
                            // ActivateAccount is added without a container view and receives the
                            // typed username and password as arguments.
                            ActivateAccount fragment = new ActivateAccount();
                            Bundle bundle = new Bundle();
                            bundle.putString("username", usernameEdit.getText().toString());
                            bundle.putString("pass", passwordEdit.getText().toString());
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().add(fragment, "sdfvsdfsf").commitAllowingStateLoss();

                        } else {
                            // Copies the profile into preferences. These logins also store the
                            // user id as the table, with an empty table name, mark a table as
                            // chosen, and broadcast REFRESH_TABLE_NAME so receivers registered for
                            // it can refresh.
                            Utility.addUserPrefById(LoginActivity.this, jsonObject.optString("id"));
                            Utility.addToPref(LoginActivity.this, "lat", jsonObject.optString("lat"));
                            Utility.addToPref(LoginActivity.this, "lng", jsonObject.optString("lng"));
                            Utility.addToPref(LoginActivity.this, "token", jsonObject.optString("access_token"));
                            Utility.addToPref(LoginActivity.this, "type", jsonObject.optString("type"));
                            Utility.addToPref(LoginActivity.this, "id", jsonObject.optString("id"));
                            Utility.addToPref(LoginActivity.this, "parent_id", "0");
                            Utility.addToPref(LoginActivity.this, "firstName", jsonObject.optString("name"));
                            Utility.addToPref(LoginActivity.this, "lastName", "");
                            Utility.addToPref(LoginActivity.this, "currency", jsonObject.optString("currency"));
                            Utility.addToPref(LoginActivity.this, "company", jsonObject.optString("company"));
                            Utility.addToPref(LoginActivity.this, "fee", jsonObject.optString("fee"));
                            Log.d("fee", jsonObject.optString("fee"));
                            Utility.addToPref(LoginActivity.this, "is_busy", jsonObject.optString("is_busy"));
                            Utility.addToPref(LoginActivity.this, "is_open", jsonObject.optString("is_open"));
                            Utility.addToPref(LoginActivity.this, "is_confirm_order", "0");
                            Utility.addToPref(LoginActivity.this, "manual_login", true);
                            Utility.addToPref(LoginActivity.this, "version", "lite");
                            Utility.addToPref(LoginActivity.this, "username", jsonObject.optString("username"));
                            // The password is saved both here and in the user prefs, where
                            // onCreate reads it back for prefill and otpReceived reads it to send
                            // with an activation code.
                            Utility.addToPref(LoginActivity.this, "password", passwordEdit.getText().toString());
                            Utility.addGenericToPrefUser(LoginActivity.this, "mobile", usernameEdit.getText().toString());
                            Utility.addGenericToPrefUser(LoginActivity.this, "password", passwordEdit.getText().toString());
                            Utility.addToPref(LoginActivity.this, "email", jsonObject.optString("email"));
                            Utility.addToPref(LoginActivity.this, "mobile", jsonObject.optString("mobile"));
                            Utility.addToPref(LoginActivity.this, "address", jsonObject.optString("address"));
                            Utility.addToPref(LoginActivity.this, "about", jsonObject.optString("about"));
                            Utility.addToPref(LoginActivity.this, "city", jsonObject.optString("city"));
                            Utility.addToPref(LoginActivity.this, "gender", jsonObject.optString("gender"));
                            Utility.addToPref(LoginActivity.this, "age", jsonObject.optString("age"));
                            Utility.addToPref(LoginActivity.this, "region", jsonObject.optString("region"));
                            Utility.addToPref(LoginActivity.this, "isLogin", true);
                            Utility.addToPref(LoginActivity.this, "table", "" + jsonObject.optString("id"));
                            Utility.addToPref(LoginActivity.this, "table_name", "");
                            Utility.addToPref(LoginActivity.this, "table_choosed", true);
                            Utility.addToPref(LoginActivity.this, "table_order_type", "0");
                            sendBroadcast(new Intent(Utility.REFRESH_TABLE_NAME));
                            // Runs after the id and access token are stored, and is given the
                            // application context rather than this activity, which finishes below.
                            MyFirebaseInstanceIDService.sendRegistrationToServer(getApplication());

                            // Routes by role, and every branch calls finish so Back does not
                            // return to login. Example: on the admin tile, a response type of "2"
                            // stores is_admin "2" and opens order_traking_adminActivity; any other
                            // type stores "4" and opens OrdersActivity.
                            if (is_admin.equals("-1")) {

                                if (jsonObject.optString("type").equals("2")) {
                                    Utility.addToPref(LoginActivity.this, "is_admin", "2");
                                    startActivity(new Intent(LoginActivity.this, order_traking_adminActivity.class));
                                    finish();
                                } else {
                                    Utility.addToPref(LoginActivity.this, "is_admin", "4");
                                    startActivity(new Intent(LoginActivity.this, OrdersActivity.class));
                                    finish();
                                }
                            } else if (is_admin.equals("1")) {
                                // Delivery logins also keep the returned position under lat_user
                                // and lng_user.
                                Utility.addToPref(LoginActivity.this, "lat_user", jsonObject.optString("lat"));
                                Utility.addToPref(LoginActivity.this, "lng_user", jsonObject.optString("lng"));
                                Utility.addToPref(LoginActivity.this, "is_admin", is_admin);
                                startActivity(new Intent(LoginActivity.this, DeliveryOrdersActivity.class));
                                finish();
                            } else if (is_admin.equals("0")) {
                                Utility.addToPref(LoginActivity.this, "is_admin", is_admin);
                                Intent intent = new Intent(LoginActivity.this, MultiResturantsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.optString("message"), false);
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
                // Network and HTTP failures end here with a connection-error toast.
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", usernameEdit.getText().toString());
                params.put("password", passwordEdit.getText().toString());
                params.put("lang", Utility.getLangDefult(LoginActivity.this));
                // The server receives the role under is_delivery: "1" delivery, "0" user, "-1"
                // admin.
                params.put("is_delivery", is_admin);
                return params;
            }

        };
        // Requests go through the app-wide Volley queue, which delivers listener callbacks on the
        // main thread, so the listeners can touch views directly.
        App.getInstance().addToRequestQueue(request);
    }


    @OnClick(R.id.forget_pass_tv)
    public void onViewClicked2() {
        // Forgot-password dialog, shown with an empty tag.
        ForgetPassDialog forgetPassDialog = new ForgetPassDialog();
        forgetPassDialog.show(getFragmentManager(), "");
    }


    @OnClick(R.id.qr_code_tv)
    public void onViewClicked4() {
        // Registration picker: each user type opens its own form with request code 521, so
        // onActivityResult fills the login fields from whichever form returns. Any type other than
        // "-1", "0" or "1" does nothing.
        final choseTypeUser userTypeDialog = new choseTypeUser();
        userTypeDialog.setOnItemSelectedListener(new choseTypeUser.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String userType) {
                if (userType.equals("-1")) {
                    Intent addRestaurantIntent = new Intent(LoginActivity.this, AddRustActivity.class);
                    startActivityForResult(addRestaurantIntent,521);
                } else if (userType.equals("0")) {
                    Intent regUserIntent = new Intent(LoginActivity.this, RegUserActivity.class);
                    startActivityForResult(regUserIntent,521);
                } else if (userType.equals("1")) {
                    Intent createDeliveryIntent = new Intent(LoginActivity.this, Create_DeliveryActivity.class);
                    startActivityForResult(createDeliveryIntent,521);
                }
            }
        });
        userTypeDialog.show(getFragmentManager(), "ewsefswe");

    }

    @OnClick(R.id.skip)
    public void onViewClicked5() {
        // Guest entry clears isLogin and opens the restaurants list without calling finish, so
        // Back returns to this screen.
        Utility.addToPref(this, "isLogin", false);
        Intent intent = new Intent(LoginActivity.this, MultiResturantsActivity.class);
        startActivity(intent);
    }

    /**
     * Takes an SMS body. The parsed code is posted with the credentials stored under "mobile" and
     * "password" in the user prefs, not with the text currently in the fields.
     */
    public void otpReceived(String sms) {
        String activationCode = Utility.parseCode(sms);
        post_RegActview(activationCode,Utility.getGenericStringFromPrefUser(LoginActivity.this,"mobile",""), Utility.getGenericStringFromPrefUser(LoginActivity.this,"password",""));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses only results that carry data and request code 521 from the registration forms.
        // resultCode is not checked, and a missing extra leaves that field empty.
        if (data != null&&requestCode==521) {
            usernameEdit.setText(data.getStringExtra("username"));
            passwordEdit.setText(data.getStringExtra("pass"));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // A pending QR login is sent here, once fragments have resumed, so its progress dialog
        // fragment can be shown.
        if (showDialog) {
            sendQrLoginRequest(code);
        } else {
            showDialog = false;
        }

    }

    private void sendQrLoginRequest(final String code) {
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://restaurant-api.example/delivery/Api/login_qr", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utility.checkRequestStatus(jsonObject)) {
                        // Unlike the password login, parent_id, the names and is_confirm_order
                        // come from the response, manual_login is false, and the stored password
                        // is set to empty.
                        Utility.addUserPrefById(LoginActivity.this, jsonObject.optString("id"));
                        Utility.addToPref(LoginActivity.this, "token", jsonObject.optString("access_token"));
                        Utility.addToPref(LoginActivity.this, "type", jsonObject.optString("type"));
                        Utility.addToPref(LoginActivity.this, "id", jsonObject.optString("id"));
                        Utility.addToPref(LoginActivity.this, "parent_id", jsonObject.optString("parent_id"));
                        Utility.addToPref(LoginActivity.this, "firstName", jsonObject.optString("firstName"));
                        Utility.addToPref(LoginActivity.this, "lastName", jsonObject.optString("lastName"));
                        Utility.addToPref(LoginActivity.this, "currency", jsonObject.optString("currency"));
                        Utility.addToPref(LoginActivity.this, "fee", jsonObject.optString("fee"));
                        Log.d("fee", jsonObject.optString("fee"));
                        Utility.addToPref(LoginActivity.this, "company", jsonObject.optString("company"));
                        Utility.addToPref(LoginActivity.this, "username", jsonObject.optString("username"));
                        Utility.addToPref(LoginActivity.this, "is_confirm_order", jsonObject.optString("is_confirm_order"));
                        Utility.addToPref(LoginActivity.this, "manual_login", false);
                        Utility.addToPref(LoginActivity.this, "version", "lite");
                        Utility.addToPref(LoginActivity.this, "password", "");

                        // The table arrives as a nested JSON string parsed by Gson. Its id and
                        // number become the active table before the broadcast and the switch to
                        // CatActivity.
                        Table table = new Gson().fromJson(jsonObject.optString("table"), Table.class);
                        Log.i("table_status", "" + table.getTable_status());
                        Utility.addToPref(LoginActivity.this, "table", "" + table.getId());
                        Utility.addToPref(LoginActivity.this, "table_name", "" + table.getTable_number());
                        Utility.addToPref(LoginActivity.this, "table_choosed", true);
                        Utility.addToPref(LoginActivity.this, "table_order_type", "0");
                        sendBroadcast(new Intent(Utility.REFRESH_TABLE_NAME));
                        startActivity(new Intent(LoginActivity.this, CatActivity.class));
                        finish();

                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.optString("message"), false);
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
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the code and the language are posted, with no credentials.
                params.put("code", code);
                params.put("lang", Utility.getLangDefult(LoginActivity.this));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
    public void post_RegActview(final String code, final String username, final String pass) {
        progressDialog.show(getFragmentManager(), "");

        // A long toast tells the user that activation is under way while the request runs.
        Toast.makeText(this, getString(R.string.activat_q), Toast.LENGTH_LONG).show();
        StringRequest registerationRequest = new StringRequest(Request.Method.POST, "https://restaurant-api.example/delivery/Api/activate", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Dismissed only after parsing succeeds; if parsing fails, the catch block
                    // dismisses it instead.
                    progressDialog.dismissAllowingStateLoss();

                    if (Utility.checkRequestStatus(jsonObject)) {
                        // Unlike optString in the login path, getString throws when "active" is
                        // missing, which leads to the catch block and the generic error.
                        if (jsonObject.getString("active").equals("0")) {
                            Utility.showToast(getResources().getString(R.string.not_actve), true);
                        } else {

                            // An active result only shows a toast here: nothing is stored and no
                            // screen opens.
                            Utility.showToast(getResources().getString(R.string.activated), true);
                            Utility.showToast(getString(R.string.activated), true);
                        }
                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    } else {
                        Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissAllowingStateLoss();
                    Utility.showToast(R.string.some_error, false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismissAllowingStateLoss();
                Utility.showToast(R.string.connection_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> registerParams = new HashMap<>();

                registerParams.put("code", code);
                registerParams.put("username", username);
                registerParams.put("password", pass);
                registerParams.put("lang", Utility.getLangDefult(LoginActivity.this));
                return registerParams;
            }
        };
        // Queued on the same app-wide queue as the other two requests.
        App.getInstance().addToRequestQueue(registerationRequest);
    }
}
