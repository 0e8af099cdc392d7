/*
 * Login screen that signs a user in by one of several paths, saves the session in preferences
 * through Utility, and then moves on to another screen. Typed credentials or a fixed account are
 * posted to the portal login, which opens TablesActivity, and the restaurants link opens
 * MultiResturantsActivity. When showDialog is set, onResumeFragments decodes the QR payload held
 * in code. If its first field names the portal host, the code goes to the portal QR endpoint,
 * which opens CatActivity. Otherwise that field is the base URL of a pro server: the code is
 * authenticated there, the table is reserved, and the confirmation and currency fetches follow,
 * reading the api_link, qr and code preferences written earlier.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.Table;
import com.melnozo.menuapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginBothActivity extends BaseActivity {
    @BindView(R.id.username_edit)
    EditText usernameEdit;
    @BindView(R.id.password_edit)
    EditText passwordEdit;
    @BindView(R.id.login_btn)
    Button LoginBtn;
    @BindView(R.id.scan_qr_btn)
    Button scanQrBtn;
    @BindView(R.id.discover_tv)
    TextView discoverTv;
    @BindView(R.id.resturants_tv)
    TextView resturants_tv;
    /**
     * Shared by discoverLoginRequest, sendLoginRequest, sendQrLoginRequest and
     * sendLoginRequestPro. Each one shows it before queueing, and its response and error listeners
     * dismiss it. reserveTable uses its own local instance instead.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the encoded QR payload. onResumeFragments decodes it to choose a path, but the raw
     * value, not the decoded text, is what the server requests send.
     */
    private String code = "";
    /**
     * Checked in onResumeFragments. When it is true, the QR in code is processed once and the flag
     * is reset, so a later resume does not repeat the login.
     */
    boolean showDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_both_login);

        ButterKnife.bind(this);
        progressDialog = new ProgressDialog();
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags while it underlines the two
        // link-style text views.
        discoverTv.setPaintFlags(discoverTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resturants_tv.setPaintFlags(resturants_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @OnClick(R.id.login_btn)
    public void onViewClicked() {
        // The request reads the edit texts itself, so no validation happens before it is sent;
        // empty fields are posted as empty strings.
        sendLoginRequest();
    }

    @OnClick(R.id.discover_tv)
    public void onViewClicked6() {
        discoverLoginRequest();
    }

    @OnClick(R.id.resturants_tv)
    public void onViewClicked7() {

        // Opens the restaurants list without finishing, so pressing back returns to this screen.
        startActivity(new Intent(this, MultiResturantsActivity.class));
    }

    /**
     * Logs in to the portal with a fixed account instead of the typed fields. On success it stores
     * the same profile keys as sendLoginRequest, plus a test flag, and records the fixed values as
     * username and password. TablesActivity then replaces this screen.
     */
    private void discoverLoginRequest() {

        // The dialog is shown before the request is queued. Both listeners close it with
        // dismissAllowingStateLoss, which does not fail if the callback arrives after the activity
        // has saved its state.
        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://dine-portal.example/delivery/Api/login", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismissAllowingStateLoss();
                        Log.i("response", response);
                        try {
                            // A body that is not JSON, or any missing key in the getString calls
                            // below, throws JSONException and ends in the generic error toast.
                            // Keys written before the missing one stay stored.
                            JSONObject jsonObject = new JSONObject(response);

                            if (Utility.checkRequestStatus(jsonObject)) {
                                Utility.addToPref(LoginBothActivity.this, "test", true);
                                Utility.addUserPrefById(LoginBothActivity.this, jsonObject.getString("id"));
                                Utility.addToPref(LoginBothActivity.this, "token", jsonObject.getString("access_token"));
                                Utility.addToPref(LoginBothActivity.this, "type", jsonObject.getString("type"));
                                Utility.addToPref(LoginBothActivity.this, "id", jsonObject.getString("id"));
                                Utility.addToPref(LoginBothActivity.this, "parent_id", jsonObject.getString("parent_id"));
                                Utility.addToPref(LoginBothActivity.this, "firstName", jsonObject.getString("firstName"));
                                Utility.addToPref(LoginBothActivity.this, "lastName", jsonObject.getString("lastName"));
                                Utility.addToPref(LoginBothActivity.this, "currency", jsonObject.getString("currency"));
                                Utility.addToPref(LoginBothActivity.this, "company", jsonObject.getString("company"));
                                Utility.addToPref(LoginBothActivity.this, "fee", jsonObject.getString("fee"));

                                Log.d("fee", jsonObject.getString("fee"));
                                Utility.addToPref(LoginBothActivity.this, "is_confirm_order", jsonObject.getString("is_confirm_order"));
                                Utility.addToPref(LoginBothActivity.this, "about", jsonObject.getString("about"));
                                // manual_login true and version lite mark a portal account login.
                                // The portal QR path stores manual_login false instead.
                                Utility.addToPref(LoginBothActivity.this, "manual_login", true);
                                Utility.addToPref(LoginBothActivity.this, "version", "lite");
                                Utility.addToPref(LoginBothActivity.this, "username", "demo_user");
                                Utility.addToPref(LoginBothActivity.this, "password", "DEMO_PASSWORD");
                                Intent intent = new Intent(LoginBothActivity.this, TablesActivity.class);
                                startActivity(intent);
                                // finish removes the login screen, so back from TablesActivity
                                // does not return here.
                                finish();


                            } else {
                                // On a failed status, the server's message is shown when the
                                // response has one; otherwise a generic error string is shown.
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismissAllowingStateLoss();
                        error.printStackTrace();
                        // On a network or HTTP failure, only a connection error toast appears and
                        // nothing is stored.
                        Utility.showToast(R.string.connection_error, false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", "demo_user");
                params.put("password", "DEMO_PASSWORD");


                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Portal login with the typed username and password. Success handling matches
     * discoverLoginRequest, except that the fee is also toasted and the typed fields are saved as
     * username and password.
     */
    private void sendLoginRequest() {


        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://dine-portal.example/delivery/Api/login", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismissAllowingStateLoss();
                        Log.i("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            if (Utility.checkRequestStatus(jsonObject)) {
                                Utility.addUserPrefById(LoginBothActivity.this, jsonObject.getString("id"));
                                Utility.addToPref(LoginBothActivity.this, "token", jsonObject.getString("access_token"));
                                Utility.addToPref(LoginBothActivity.this, "type", jsonObject.getString("type"));
                                Utility.addToPref(LoginBothActivity.this, "id", jsonObject.getString("id"));
                                Utility.addToPref(LoginBothActivity.this, "parent_id", jsonObject.getString("parent_id"));
                                Utility.addToPref(LoginBothActivity.this, "firstName", jsonObject.getString("firstName"));
                                Utility.addToPref(LoginBothActivity.this, "lastName", jsonObject.getString("lastName"));
                                Utility.addToPref(LoginBothActivity.this, "currency", jsonObject.getString("currency"));
                                Utility.addToPref(LoginBothActivity.this, "company", jsonObject.getString("company"));
                                Utility.addToPref(LoginBothActivity.this, "fee", jsonObject.getString("fee"));

                                Log.d("fee", jsonObject.getString("fee"));
                                // Shows the received fee in a short toast before the remaining
                                // keys are written.
                                Toast.makeText(LoginBothActivity.this, jsonObject.getString("fee") + "/fee", Toast.LENGTH_SHORT).show();
                                Utility.addToPref(LoginBothActivity.this, "is_confirm_order", jsonObject.getString("is_confirm_order"));
                                Utility.addToPref(LoginBothActivity.this, "about", jsonObject.getString("about"));
                                Utility.addToPref(LoginBothActivity.this, "manual_login", true);
                                Utility.addToPref(LoginBothActivity.this, "version", "lite");
                                // The edit texts are read again when the response arrives, so the
                                // stored values are whatever the fields hold at that moment.
                                Utility.addToPref(LoginBothActivity.this, "username", usernameEdit.getText().toString());
                                Utility.addToPref(LoginBothActivity.this, "password", passwordEdit.getText().toString());
                                Intent intent = new Intent(LoginBothActivity.this, TablesActivity.class);
                                startActivity(intent);
                                finish();


                            } else {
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
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", usernameEdit.getText().toString());
                // getParams is evaluated when Volley builds the body, so the text the fields hold
                // at that moment is what gets sent.
                params.put("password", passwordEdit.getText().toString());


                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The pending QR login runs here, after the activity's fragments resume, so the progress
     * dialog fragment is shown only once the fragment manager is in its resumed state.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (showDialog) {
            // Example: for a decoded value X|12|waiter1, where X is a server base URL that does
            // not contain the portal host, parts is {X, "12", "waiter1"}, and sendLoginRequestPro
            // receives table 12 and user waiter1.
            String decoded_64 = Utility.decode_base_64(code);
            Log.i("code", "" + code);
            Log.i("qr", "" + decoded_64);
            // Decoded QR: base URL | table id | user name
            String[] parts = decoded_64.split("\\|");
            // split drops trailing empty fields, so a payload made only of separators gives length
            // 0. The length check keeps parts[0] from throwing in that case.
            if (parts.length > 0 && parts[0].contains("dine-portal.example")) {
                sendQrLoginRequest(code);
            } else {
                for (int i = 0; i < parts.length; i++) {
                    Log.i("parts", "" + parts[i]);
                }
                // Both branches send the raw code, not the decoded text.
                sendLoginRequestPro(code, parts);
            }
            showDialog = false;
        }
    }

    /**
     * Portal QR login: posts the raw code and, on success, reads the table object from the
     * response. A table_status of "1" logs in at once with table_order_type "0". Any other status
     * first shows a reserved-table warning, and confirming it logs in with table_order_type "1".
     * Either way the session is stored with manual_login false and an empty password, and
     * CatActivity then replaces this screen.
     */
    private void sendQrLoginRequest(final String code) {
        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://dine-portal.example/delivery/Api/login_qr", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismissAllowingStateLoss();
                        Log.i("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (Utility.checkRequestStatus(jsonObject)) {
                                // getString yields the table's JSON text, which Gson maps onto
                                // Table.
                                Table table = new Gson().fromJson(jsonObject.getString("table"), Table.class);
                                Log.i("table_status", "" + table.getTable_status());

                                // Status "1" stores the session immediately; any other value goes
                                // through the reserved-table warning below.
                                if (table.getTable_status().equals("1")) {
                                    Utility.addUserPrefById(LoginBothActivity.this, jsonObject.getString("id"));
                                    Utility.addToPref(LoginBothActivity.this, "token", jsonObject.getString("access_token"));
                                    Utility.addToPref(LoginBothActivity.this, "type", jsonObject.getString("type"));
                                    Utility.addToPref(LoginBothActivity.this, "id", jsonObject.getString("id"));
                                    Utility.addToPref(LoginBothActivity.this, "parent_id", jsonObject.getString("parent_id"));
                                    Utility.addToPref(LoginBothActivity.this, "firstName", jsonObject.getString("firstName"));
                                    Utility.addToPref(LoginBothActivity.this, "lastName", jsonObject.getString("lastName"));
                                    Utility.addToPref(LoginBothActivity.this, "currency", jsonObject.getString("currency"));
                                    Utility.addToPref(LoginBothActivity.this, "company", jsonObject.getString("company"));
                                    Utility.addToPref(LoginBothActivity.this, "fee", jsonObject.getString("fee"));
                                    Utility.addToPref(LoginBothActivity.this, "parent_user_name", jsonObject.getString("parent_user_name"));
                                    Utility.addToPref(LoginBothActivity.this, "username", jsonObject.getString("username"));


                                    Utility.addToPref(LoginBothActivity.this, "is_confirm_order", jsonObject.getString("is_confirm_order"));
                                    // about is optional in this response and defaults to empty.
                                    // The other keys are required and throw if absent.
                                    Utility.addToPref(LoginBothActivity.this, "about", jsonObject.has("about") ? jsonObject.getString("about") : "");
                                    Utility.addToPref(LoginBothActivity.this, "manual_login", false);
                                    Utility.addToPref(LoginBothActivity.this, "version", "lite");
                                    // QR sessions store an empty password, so later requests that
                                    // read password from preferences send an empty value.
                                    Utility.addToPref(LoginBothActivity.this, "password", "");
                                    Utility.addToPref(LoginBothActivity.this, "table", "" + table.getId());
                                    Utility.addToPref(LoginBothActivity.this, "table_name", "" + table.getTable_number());
                                    Utility.addToPref(LoginBothActivity.this, "table_choosed", true);
                                    // Order type "0" marks a direct login. The confirmed-warning
                                    // branch below stores "1".
                                    Utility.addToPref(LoginBothActivity.this, "table_order_type", "0");

                                    startActivity(new Intent(LoginBothActivity.this, CatActivity.class));
                                    finish();
                                } else {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginBothActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    sweetAlertDialog.setTitleText("");
                                    sweetAlertDialog.setContentText(getString(R.string.reserved_table));
                                    sweetAlertDialog.setConfirmText(getString(R.string.confirm));
                                    sweetAlertDialog.setCancelText(getString(R.string.cancel));
                                    // No cancel listener is set, so cancelling the warning stores
                                    // nothing and leaves the user on this screen.
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            try {
                                                // Reads the response object captured from the
                                                // enclosing listener. Unlike the direct branch, this
                                                // one does not store parent_user_name or about.
                                                Utility.addUserPrefById(LoginBothActivity.this, jsonObject.getString("id"));
                                                Utility.addToPref(LoginBothActivity.this, "token", jsonObject.getString("access_token"));
                                                Utility.addToPref(LoginBothActivity.this, "type", jsonObject.getString("type"));
                                                Utility.addToPref(LoginBothActivity.this, "id", jsonObject.getString("id"));
                                                Utility.addToPref(LoginBothActivity.this, "parent_id", jsonObject.getString("parent_id"));
                                                Utility.addToPref(LoginBothActivity.this, "firstName", jsonObject.getString("firstName"));
                                                Utility.addToPref(LoginBothActivity.this, "lastName", jsonObject.getString("lastName"));
                                                Utility.addToPref(LoginBothActivity.this, "currency", jsonObject.getString("currency"));
                                                Utility.addToPref(LoginBothActivity.this, "company", jsonObject.getString("company"));
                                                Utility.addToPref(LoginBothActivity.this, "fee", jsonObject.getString("fee"));
                                                Utility.addToPref(LoginBothActivity.this, "username", jsonObject.getString("username"));
                                                Utility.addToPref(LoginBothActivity.this, "is_confirm_order", jsonObject.getString("is_confirm_order"));
                                                Utility.addToPref(LoginBothActivity.this, "manual_login", false);
                                                Utility.addToPref(LoginBothActivity.this, "version", "lite");
                                                Utility.addToPref(LoginBothActivity.this, "password", "");
                                                Utility.addToPref(LoginBothActivity.this, "table", "" + table.getId());
                                                Utility.addToPref(LoginBothActivity.this, "table_name", "" + table.getTable_number());
                                                Utility.addToPref(LoginBothActivity.this, "table_order_type", "1");
                                                Utility.addToPref(LoginBothActivity.this, "table_choosed", true);
                                                startActivity(new Intent(LoginBothActivity.this, CatActivity.class));
                                                finish();
                                            } catch (JSONException e) {
                                                // A missing key here only logs. Keys written before
                                                // it stay stored, and the screen remains open.
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    sweetAlertDialog.show();
                                }


                            } else {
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
                Map<String, String> params = new HashMap<String, String>();

                params.put("code", code);
                Log.d("code", code);

                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    private void sendLoginRequestPro(final String code, final String[] parts) {
        progressDialog.show(getFragmentManager(), "");
        String url = Utility.getGenericStringFromPref(this, "api_link", "https://kitchen-hub.example");
        if (parts.length > 0) {
            url = parts[0];
        }
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        final String apiLink = url;
        // Saved before the request is sent, so reserveTable, getOrdersConfirmation and
        // getCurrencyPRO, which all read api_link, target this same server. The value stays saved
        // even if this login fails.
        Utility.addGenericToPref(this, "api_link", url);
        Log.i("url", url + "/accountant_new3.php");
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url + "/accountant_new3.php", new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismissAllowingStateLoss();
                        Log.i("response1", "response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            // parts.length > 2 ensures that parts[1] (table id) and parts[2] (user
                            // name) exist. A shorter payload, or any other authentication value,
                            // falls through to the wrong-credentials toast.
                            if (parts.length > 2 && jsonObject.has("authentication") && jsonObject.getString("authentication").equals("User Found")) {
                                final JSONObject finalJsonObject = jsonObject;
                                reserveTable(parts[1], new OnSucessLitener() {
                                    @Override
                                    public void onSucess(String tableOrderType) {
                                        try {
                                            Utility.addUserPrefById(LoginBothActivity.this, apiLink.replaceAll("/", "_") + parts[2]);
                                            // The whole authentication response is kept as
                                            // user_data.
                                            Utility.addToPref(LoginBothActivity.this, "user_data", response);
                                            Utility.addToPref(LoginBothActivity.this, "username", parts[2]);
                                            Utility.addToPref(LoginBothActivity.this, "password", "");
                                            Utility.addToPref(LoginBothActivity.this, "version", "pro");
                                            // qr true makes getOrdersConfirmation and
                                            // getCurrencyPRO send the stored code as data instead
                                            // of a username and password, which is why code is
                                            // saved on the next line.
                                            Utility.addToPref(LoginBothActivity.this, "qr", true);
                                            Utility.addToPref(LoginBothActivity.this, "code", code);
                                            Utility.addToPref(LoginBothActivity.this, "table", "" + finalJsonObject.getString("table_no"));
                                            Utility.addToPref(LoginBothActivity.this, "table_name", "" + finalJsonObject.getString("table_name"));
                                            Utility.addToPref(LoginBothActivity.this, "table_order_type", tableOrderType);
                                            Utility.addToPref(LoginBothActivity.this, "table_choosed", true);
                                            Utility.addToPref(LoginBothActivity.this, "about", finalJsonObject.has("about") ? finalJsonObject.getString("about") : "");
                                            Utility.addToPref(LoginBothActivity.this, "company_name", finalJsonObject.getString("company_name"));
                                            Utility.addToPref(LoginBothActivity.this, "company_e_name", finalJsonObject.getString("company_e_name"));
                                            // This server's service value is stored under the same
                                            // fee key that the portal logins use.
                                            Utility.addToPref(LoginBothActivity.this, "fee", finalJsonObject.getString("service"));
                                            // Neither call waits for the other. finish happens
                                            // only in getCurrencyPRO's response listener; its
                                            // error listener leaves this screen open.
                                            getOrdersConfirmation();
                                            getCurrencyPRO();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });


                            } else {
                                Utility.showToast(R.string.wrong_user_pass, false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable response is reported as wrong credentials, the same
                            // as a failed authentication.
                            Utility.showToast(R.string.wrong_user_pass, false);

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("operation", "0");
                params.put("data", code);
                // device_no defaults to "1" when it was never stored. android_id is sent alongside
                // it to identify the device to the server.
                params.put("android_no", Utility.getGenericStringFromPref(LoginBothActivity.this, "device_no", "1"));
                params.put("android_id", Settings.Secure.getString(LoginBothActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                for (String key : params.keySet()) {
                    Log.i("params", "" + params.get(key));
                }


                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Asks the pro server about a table (operation 1, tablename 5) and passes an order type to the
     * listener. The type is "0" when element 1 of the returned table array is not "1", and "1"
     * after the user confirms the reserved-table warning. Without connectivity it only shows a
     * toast, and the listener is never called.
     */
    private void reserveTable(final String table, final OnSucessLitener onSucessLitener) {
        if (!Utility.isConnectingToInternet(LoginBothActivity.this)) {
            Toast.makeText(LoginBothActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            // This local dialog shadows the field, so dismissing it here does not affect the
            // dialog that sendLoginRequestPro showed.
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.show(getFragmentManager(), "");
            String url = Utility.getGenericStringFromPref(this, "api_link", "https://kitchen-hub.example");
            StringRequest request = new StringRequest(Request.Method.POST, url + "/accountant_new3.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismissAllowingStateLoss();

                    Log.i("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // For example, a table array whose element 1 is "1" triggers the warning,
                        // while "0" there goes straight to onSucess("0").
                        if (jsonObject.getJSONArray("table").getString(1).equals("1")) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginBothActivity.this, SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.setTitleText("");
                            sweetAlertDialog.setContentText(getString(R.string.reserved_table));
                            sweetAlertDialog.setConfirmText(getString(R.string.confirm));
                            sweetAlertDialog.setCancelText(getString(R.string.cancel));
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    onSucessLitener.onSucess("1");

                                }
                            });
                            sweetAlertDialog.show();

                        } else {
                            onSucessLitener.onSucess("0");


                        }

                    } catch (JSONException e) {
                        // A parse failure only logs. The listener is not called and no dialog
                        // appears, so the user stays on this screen.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismissAllowingStateLoss();
                    Toast.makeText(LoginBothActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("operation", "1");
                    // code here is the activity field, not a parameter, so it must still hold the
                    // scanned payload when the request body is built.
                    params.put("data", code);
                    params.put("tablename", "5");
                    params.put("table_id", table);
                    params.put("android_id", Settings.Secure.getString(LoginBothActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));

                    return params;
                }
            };
            App.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches the order confirmation setting (operation 1, tablename 1) from the stored api_link
     * and saves element 1 of the returned table array as is_confirm_order. The credentials come
     * from preferences: the stored code when qr is set, otherwise the username and password.
     */
    private void getOrdersConfirmation() {
        if (!Utility.isConnectingToInternet(LoginBothActivity.this)) {

        }

        String url = Utility.getGenericStringFromPref(this, "api_link", "https://kitchen-hub.example");
        StringRequest request = new StringRequest(Request.Method.POST, url + "/accountant_new3.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt also accepts numeric strings. The result is stored as a string,
                    // matching the portal paths, which store is_confirm_order as a string.
                    Utility.addToPref(App.getInstance(), "is_confirm_order", "" + jsonObject.getJSONArray("table").getInt(1));
                    Log.i("before_currency", "" + jsonObject.getJSONArray("table").getInt(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("operation", "1");
                if (!Utility.getBooleanFromPref(App.getInstance(), "qr", false)) {
                    params.put("username", Utility.getStringFromPref(App.getInstance(), "username", ""));
                    params.put("password", Utility.getStringFromPref(App.getInstance(), "password", ""));
                } else {
                    params.put("data", Utility.getStringFromPref(App.getInstance(), "code", ""));
                }
                params.put("tablename", "1");

                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }


    /**
     * Fetches the currency (operation 1, tablename 0) and stores the element at index 2 of row 1
     * of the returned table array. It uses the same preference-based credentials as
     * getOrdersConfirmation. Its errors only log.
     */
    private void getCurrencyPRO() {
        String url = Utility.getGenericStringFromPref(this, "api_link", "https://kitchen-hub.example");
        StringRequest request = new StringRequest(Request.Method.POST, url + "/accountant_new3.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Utility.addToPref(App.getInstance(), "currency", jsonObject.getJSONArray("table").getJSONArray(1).getString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so a malformed response still closes this screen
                // and leaves currency unchanged.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("operation", "1");
                if (!Utility.getBooleanFromPref(App.getInstance(), "qr", false)) {
                    params.put("username", Utility.getStringFromPref(App.getInstance(), "username", ""));
                    params.put("password", Utility.getStringFromPref(App.getInstance(), "password", ""));
                } else {
                    params.put("data", Utility.getStringFromPref(App.getInstance(), "code", ""));
                }
                params.put("tablename", "0");

                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    @OnClick(R.id.action_settings)
    public void onViewClicked5() {
    }

    @OnClick(R.id.scan_qr_btn)
    public void onViewClicked2() {
    }
}
