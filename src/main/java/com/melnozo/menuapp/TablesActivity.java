/*
 * Lists the tables returned by get_tables and opens CatActivity for the one tapped. onCreate wires
 * the adapter to the shared tables list and starts getTables, whose response replaces the list's
 * contents and refreshes the adapter. A tap goes through chooseTable, which may ask for
 * confirmation first. It then calls openTable, which writes the table id, name, chosen flag and
 * order type to preferences, broadcasts REFRESH_TABLE_NAME, starts CatActivity and finishes.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.melnozo.menuapp.models.Table;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The restaurant's tables (get_tables); choosing one stores it as the QR login does and opens
 * the menu. A reserved table is confirmed first.
 */
public class TablesActivity extends BaseActivity {
    /**
     * Shared by the adapter and the click listener. It is only cleared and refilled, never
     * reassigned, so both always see the same object.
     */
    ArrayList<Table> tables = new ArrayList<>();
    TablesAdapter tablesAdapter;
    ListView tablesList;
    /**
     * One instance reused for every request; ProgressDialog ignores show() while it is already
     * showing.
     */
    ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tables);
        tablesList = (ListView) findViewById(R.id.tables_list);
        tablesAdapter = new TablesAdapter();
        tablesList.setAdapter(tablesAdapter);
        tablesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tables directly, because the adapter draws row n from
                // tables.get(n).
                chooseTable(tables.get(position));
            }
        });
        getTables();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void getTables() {
        // Shown before the request and dismissed in both the success and error listeners, so the
        // spinner closes whatever the outcome.
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/delivery/Api/get_tables", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Uses dismissAllowingStateLoss rather than dismiss, since the response may arrive
                // after the activity has saved its state.
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utility.checkRequestStatus(jsonObject)) {
                        // Gson turns the "tables" array into Table objects. A missing "tables" key
                        // makes getJSONArray throw JSONException, which lands in the catch below.
                        ArrayList<Table> list = new Gson().fromJson(jsonObject.getJSONArray("tables").toString(), new TypeToken<ArrayList<Table>>() {
                        }.getType());
                        // Clear then addAll keeps the same list object that the adapter and click
                        // listener hold.
                        tables.clear();
                        tables.addAll(list);
                        tablesAdapter.notifyDataSetChanged();
                        // An empty result still clears the old rows and shows a no-result toast.
                        if (tables.isEmpty())
                            Utility.showToast(R.string.no_result, false);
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
                params.put("token", Utility.getToken(TablesActivity.this));
                params.put("lang", Utility.getLangDefult(TablesActivity.this));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    private void chooseTable(final Table table) {
        // Status "3" shows a warning dialog and, on confirm, opens the table with order type "1".
        // Any other status opens the table at once with "0".
        if (table.getTable_status().equals("3")) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TablesActivity.this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("");
            sweetAlertDialog.setContentText(getString(R.string.reserved_table));
            sweetAlertDialog.setConfirmText(getString(R.string.confirm));
            sweetAlertDialog.setCancelText(getString(R.string.cancel));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    openTable(table, "1");
                }
            });
            sweetAlertDialog.show();
        } else {
            openTable(table, "0");
        }
    }

    private void openTable(Table table, String table_order_type) {
        // The id and number are stored as strings through "" + concatenation, whatever their Java
        // type.
        Utility.addToPref(TablesActivity.this, "table", "" + table.getId());
        Utility.addToPref(TablesActivity.this, "table_name", "" + table.getTable_number());
        Utility.addToPref(TablesActivity.this, "table_choosed", true);
        Utility.addToPref(TablesActivity.this, "table_order_type", table_order_type);
        // Broadcast under Utility.REFRESH_TABLE_NAME for any registered receiver to pick up the
        // new table.
        sendBroadcast(new Intent(Utility.REFRESH_TABLE_NAME));
        startActivity(new Intent(TablesActivity.this, CatActivity.class));
        // finish() so Back from the menu does not return to the table picker.
        finish();
    }

    /**
     * Adapter over the outer tables list; item ids are simply the positions.
     */
    class TablesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycles convertView when one is given and inflates item_table only otherwise.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            Table table = tables.get(position);
            TextView numberTv = (TextView) view.findViewById(R.id.table_number_tv);
            TextView statusTv = (TextView) view.findViewById(R.id.table_status_tv);
            numberTv.setText(getString(R.string.table) + table.getTable_number());
            // Status text and colour come from the static helpers on OrdersActivity, keyed by the
            // raw status string.
            statusTv.setText(OrdersActivity.getTableStatusString(TablesActivity.this, table.getTable_status()));
            statusTv.setTextColor(OrdersActivity.getTableStatusColor(TablesActivity.this, table.getTable_status()));
            return view;
        }
    }
}
