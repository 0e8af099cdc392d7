/*
 * Shows a refreshable list of orders fetched from a remote API, and lets the user confirm or
 * cancel each order after a prompt or open it in a detail screen. getOrders posts the stored token
 * and language, parses the JSON array into the shared orders field and tells OrdersAdapter to
 * rebind; the adapter reads that field by position. getOrders runs at creation, on
 * swipe-to-refresh, after a successful confirm or cancel, and when the order-refresh broadcast
 * arrives. confirmOrder sends the order with a cart rebuilt from preferences by getOrderAsJson,
 * then clears that stored cart and refreshes the cart badge. Two broadcast receivers are
 * registered in onCreate and unregistered in onDestroy, and the badge update depends on the menu
 * captured in onCreateOptionsMenu.
 */
package com.melnozo.menuapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.AboutDialog;
import com.melnozo.menuapp.custom.InnerSettingsDialog;
import com.melnozo.menuapp.custom.OrderConfirmationDialog;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.models.Table;
import com.melnozo.menuapp.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrdersActivity extends BaseActivity {
    /**
     * The one list the adapter reads. getOrders assigns a new list to this field instead of
     * filling the old one, so the adapter must read the field each time, as it does in
     * onBindViewHolder and getItemCount.
     */
    ArrayList<Order> orders= new ArrayList<>();
    OrdersAdapter ordersAdapter;
    /**
     * One dialog instance shared by confirmOrder, cancelOrder and notifyNadel. Each of them shows
     * it before queueing its request and dismisses it in both the success and the error listener.
     * reserveTable uses its own local dialog instead.
     */
    ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why CartRefreshReceiver checks it before
     * updating the badge.
     */
    private Menu menu;
    /**
     * Created once in onCreate and reused by OrdersRefreshReciever, so repeated broadcasts update
     * one dialog instead of stacking new ones.
     */
    SweetAlertDialog sweetAlertDialog;
    /**
     * CartRefreshReceiver matches this action, and confirmOrder sends the same action after it
     * clears a cart.
     */
    IntentFilter intentFilter = new IntentFilter(Utility.REFRESH_CART_BADGE);
    CartRefreshReceiver cartRefreshReceiver = new CartRefreshReceiver();
    OrdersRefreshReciever ordersRefreshReciever = new OrdersRefreshReciever();
    /**
     * Any broadcast with this action makes OrdersRefreshReciever show the new-order dialog and
     * reload the list.
     */
    IntentFilter orderIntentFilter = new IntentFilter("com.melnozo.restuaranttalabati.refreshorders");
    /**
     * Hidden as soon as the menu is inflated in onCreateOptionsMenu.
     */
    MenuItem nadel_notify_item;
    @BindView(R.id.orders_recycler_view)
    RecyclerView ordersRecyclerView;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.tables_swipe_refresh)
    SwipeRefreshLayout tablesSwipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // Must come after setContentView so the @BindView fields resolve against the inflated
        // layout. The recycler and swipe layout are used right below.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // This instance is the one OrdersRefreshReciever later fills in and shows.
        sweetAlertDialog = new SweetAlertDialog(OrdersActivity.this, SweetAlertDialog.WARNING_TYPE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        ordersAdapter = new OrdersAdapter();
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        ordersRecyclerView.setAdapter(ordersAdapter);
        // Pulling down reloads the list. getOrders switches the spinner on itself, and its success
        // and error listeners switch it off.
        tablesSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders();
            }
        });
        // The first load runs after the adapter is attached, so its notifyDataSetChanged reaches
        // the list.
        getOrders();
        // Both receivers stay registered from here until onDestroy, so broadcasts are handled
        // while the activity is in the background too.
        registerReceiver(cartRefreshReceiver, intentFilter);
        registerReceiver(ordersRefreshReciever, orderIntentFilter);
        Utility.makeCollapsingToolbarLayoutLooksGood(toolbarLayout);
    }

    @Override
    protected void onDestroy() {
        // Must mirror the two registrations in onCreate, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(cartRefreshReceiver);
        unregisterReceiver(ordersRefreshReciever);
        super.onDestroy();
    }

    /**
     * Posts the token and language and replaces orders with the parsed reply. The reply is first
     * parsed as a JSONArray, so a body that is not an array throws JSONException; the catch then
     * leaves the previous list and the adapter unchanged. An empty array still replaces the list
     * and notifies the adapter, so the screen clears and a no_result toast appears.
     */
    private void getOrders() {
        // Turned on here as well as by the swipe gesture, so loads started from code (creation,
        // after confirm or cancel, on broadcast) also show the spinner.
        tablesSwipeRefresh.setRefreshing(true);
        Uri.Builder ordersUriBuilder = Uri
                .parse("https://menuapp.example/delivery/Api/get_orders")
                .buildUpon();
        // The builder adds no query parameters. All values travel in the POST body built by
        // getParams.
        final String Url = ordersUriBuilder.build().toString();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        tablesSwipeRefresh.setRefreshing(false);
                        Log.i("response", response);
                        try {
                            // The reply is parsed to a JSONArray and written back as a string
                            // before Gson maps each element to an Order. The new list goes into
                            // the field the adapter reads.
                            orders = new Gson().fromJson(new JSONArray(response).toString(), new TypeToken<ArrayList<Order>>(){}.getType());
                            if(orders.isEmpty())
                                Toast.makeText(OrdersActivity.this, R.string.no_result, Toast.LENGTH_LONG).show();
                            ordersAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only stops the spinner. The old list stays on
                        // screen and no message is shown.
                        tablesSwipeRefresh.setRefreshing(false);
                        error.printStackTrace();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("lang", Utility.getLangDefult(OrdersActivity.this));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);

    }
    /**
     * Redraws the cart badge on REFRESH_CART_BADGE. Broadcasts that arrive before the options menu
     * exists are ignored.
     */
    class CartRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(menu!=null)
                Utility.updateCartBadge(OrdersActivity.this, menu);
        }
    }

    /**
     * Binds each Order in the orders field to an item_user_order row. Because the count and the
     * items both come from the field, the adapter follows whichever list getOrders last assigned.
     */
    class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_order, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The order is final so the three click listeners below capture the order for this
            // position. When a row is recycled, the next bind installs new listeners for the new
            // order.
            final Order order = orders.get(position);
            holder.tableNameTv.setText(order.getTable_name());
            holder.statusTv.setText(getOrderStatusText(order.getStatus()));
            // getDate expects a numeric epoch string in created_at. Values below 10^12 are read as
            // seconds.
            holder.dateTv.setText(getDate(order.getCreated_at()));

            // cancelOrder runs only from the dialog's confirm button, and that dialog is dismissed
            // after the request is queued.
            holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(OrdersActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText(OrdersActivity.this.getString(R.string.cancel))
                            .setConfirmText(OrdersActivity.this.getString(R.string.confirm))
                            .setContentText(OrdersActivity.this.getString(R.string.cancel_order_msg))
                            .setTitleText("")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    cancelOrder(order);
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });
            // Same flow as cancel, but it calls confirmOrder, which also sends the stored cart for
            // this order.
            holder.confrimOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(OrdersActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText(OrdersActivity.this.getString(R.string.cancel))
                            .setConfirmText(OrdersActivity.this.getString(R.string.confirm))
                            .setContentText(OrdersActivity.this.getString(R.string.confirm_order_msg))
                            .setTitleText("")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    confirmOrder(order);
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Order goes to OrderActivity as an extra, so Order must be Serializable
                    // or Parcelable for putExtra to accept it.
                    Intent intent = new Intent(OrdersActivity.this, OrderActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.table_name_tv)
            TextView tableNameTv;
            @BindView(R.id.cancel_order_btn)
            Button cancelOrderBtn;
            @BindView(R.id.confrim_order_btn)
            Button confrimOrderBtn;
            @BindView(R.id.status_tv)
            TextView statusTv;
            @BindView(R.id.date_tv)
            TextView dateTv;

            public ViewHolder(View view) {
                super(view);
                // Binding against the row view resolves the ids inside that row, not across the
                // whole activity.
                ButterKnife.bind(this, view);
            }

        }
    }

    /**
     * Shows the shared progress dialog and posts the order id, language, cart JSON, token and an
     * updated flag. When Utility.checkRequestStatus accepts the reply, the stored cart for this
     * order is reset to an empty array, the badge is refreshed, and a success dialog appears whose
     * button reloads the list. Otherwise the server's message is shown if there is one, or a
     * generic error if not.
     */
    private void confirmOrder(final Order order) {
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api/confirmOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    // The reply is parsed before the status check so that the failure branch can
                    // read its message. A reply that is not JSON goes straight to the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    if(Utility.checkRequestStatus(response)){
                        // Writes to the same key that getOrderAsJson reads; for id "42" the key is
                        // "cart42". A later confirm of the same order would therefore send "[]".
                        Utility.addToPref(OrdersActivity.this, "cart" + order.getId(), "[]");
                        // The broadcast reaches this activity's own CartRefreshReceiver and any
                        // other receiver registered for the action. The direct call below updates
                        // this menu at once.
                        sendBroadcast(new Intent(Utility.REFRESH_CART_BADGE));
                        Utility.updateCartBadge(OrdersActivity.this, menu);
                        new SweetAlertDialog(OrdersActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("")
                                .setContentText(OrdersActivity.this.getString(R.string.order_confirmed))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // The list is reloaded only after the user closes the
                                        // success dialog, not as soon as the reply arrives.
                                        getOrders();
                                    }
                                })
                                .show();
                    }else {
                        if(jsonObject.has("message"))
                            Utility.showToast(jsonObject.getString("message"), false);
                        else
                            Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on an accepted status, a
                // rejected status and an unparseable reply alike.
                progressDialog.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                Utility.showToast(R.string.some_error, false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", order.getId());
                // The cart is serialized here, at send time, from the preference saved under
                // "cart" plus the order id.
                String order_str = getOrderAsJson(order.getId());
                params.put("lang", Utility.getLangDefult(OrdersActivity.this));
                Log.d("order_str", order_str);
                params.put("order", order_str);
                params.put("token", Utility.getToken(App.getInstance()));
                // updated is "1" only when the preference "pulled_order" plus the id is true. A
                // missing preference takes the default false and sends "0".
                boolean pulled_before = Utility.getBooleanFromPref(OrdersActivity.this, "pulled_order" + order.getId(), false);
                if (pulled_before)
                    params.put("updated", "1");
                else
                    params.put("updated", "0");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Same request shape as confirmOrder without the cart or the updated flag. On an accepted
     * status it shows a success toast and reloads the list; otherwise it shows the server message
     * or a generic error.
     */
    private void cancelOrder(final Order order) {
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api/cancelOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(Utility.checkRequestStatus(response)){
                        Utility.showToast(R.string.canceled_successfully, true);
                        getOrders();
                    }else {
                        if(jsonObject.has("message"))
                            Utility.showToast(jsonObject.getString("message"), false);
                        else
                            Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                Utility.showToast(R.string.some_error, false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", order.getId());
                // The token is read with the activity as context here, where the other requests
                // pass the App instance.
                params.put("token", Utility.getToken(OrdersActivity.this));
                params.put("lang", Utility.getLangDefult(OrdersActivity.this));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Maps "0" to waiting_order and "1" to confirmed; every other value keeps "N/A". status must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    private String getOrderStatusText(String status) {
        String text = "N/A";
        switch (status) {
            case "0":
                text = getString(R.string.waiting_order);
                break;
            case "1":
                text = getString(R.string.confirmed);
                break;
        }
        return text;
    }

    /**
     * When there is no connection, only a toast appears. Otherwise it posts the admin id, table id
     * and language to the table-status endpoint. On a success status with table_status "1", it
     * stores the table and goes to CatActivity. Any other table_status asks first and stores the
     * table only if the user confirms. A non-success status shows the server message.
     */
    private void reserveTable(final Table table) {
        if (!Utility.isConnectingToInternet(OrdersActivity.this)) {
            Toast.makeText(OrdersActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            // This local dialog hides the shared field, so this request's spinner cannot be
            // dismissed by the other requests.
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.show(getFragmentManager(), "");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api//checkTableStatus", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so a JSONException in the catch below still leaves
                    // no spinner showing.
                    progressDialog.dismissAllowingStateLoss();
                    tablesSwipeRefresh.setRefreshing(false);
                    Log.i("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            if (jsonObject.getString("table_status").equals("1")) {
                                // Appending "" turns the id and table number into Strings for the
                                // preference, so 5 is stored as "5".
                                Utility.addToPref(OrdersActivity.this, "table", table.getId() + "");
                                Utility.addToPref(OrdersActivity.this, "table_name", table.getTable_number() + "");
                                Utility.addToPref(OrdersActivity.this, "table_choosed", true);
                                // The immediate path stores order type "0", and the confirm-dialog
                                // path below stores "1". That is the only difference between the
                                // two sets of preferences.
                                Utility.addToPref(OrdersActivity.this, "table_order_type", "0");
                                sendBroadcast(new Intent(Utility.REFRESH_TABLE_NAME));
                                // Finishing after the start leaves CatActivity in place of this
                                // screen on the back stack.
                                startActivity(new Intent(OrdersActivity.this, CatActivity.class));
                                finish();
                            } else {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(OrdersActivity.this, SweetAlertDialog.WARNING_TYPE);
                                sweetAlertDialog.setTitleText("");
                                sweetAlertDialog.setContentText(getString(R.string.reserved_table));
                                sweetAlertDialog.setConfirmText(getString(R.string.confirm));
                                sweetAlertDialog.setCancelText(getString(R.string.cancel));
                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Utility.addToPref(OrdersActivity.this, "table", table.getId() + "");
                                        Utility.addToPref(OrdersActivity.this, "table_name", table.getTable_number() + "");
                                        Utility.addToPref(OrdersActivity.this, "table_order_type", "1");
                                        sendBroadcast(new Intent(Utility.REFRESH_TABLE_NAME));
                                        Utility.addToPref(OrdersActivity.this, "table_choosed", true);
                                        startActivity(new Intent(OrdersActivity.this, CatActivity.class));
                                        finish();
                                    }
                                });
                                sweetAlertDialog.show();
                            }
                        } else {
                            // getString throws JSONException when "message" is missing, and the
                            // catch below handles that by printing the stack trace only.
                            Toast.makeText(OrdersActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismissAllowingStateLoss();
                    Toast.makeText(OrdersActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", Utility.getAdminId(OrdersActivity.this));
                    params.put("table_id", table.getId());
                    params.put("lang", Utility.getLangDefult(OrdersActivity.this));
                    return params;
                }
            };

            App.getInstance().addToRequestQueue(stringRequest);
        }
    }
    /**
     * Maps "0" and "3" to red, "1" to green and "2" to gray; any other value falls to the default,
     * green. Being static, it works with any Context passed in.
     */
    static int getTableStatusColor(Context context, String table_status) {
        int color;
        switch (table_status) {
            case "0":
                color = context.getResources().getColor(R.color.red);
                break;
            case "1":
                color = context.getResources().getColor(R.color.green);
                break;
            case "2":
                color = context.getResources().getColor(R.color.gray);
                break;
            case "3":
                color = context.getResources().getColor(R.color.red);
                break;
            default:
                color = context.getResources().getColor(R.color.green);
                break;
        }
        return color;
    }

    /**
     * Uses the same cases as getTableStatusColor: "0" available, "1" busy, "2" closed, "3"
     * reseved, and available for any other value.
     */
    static String getTableStatusString(Context context, String table_status) {
        String statusText;
        switch (table_status) {
            case "0":
                statusText = context.getString(R.string.available);
                break;
            case "1":
                statusText = context.getString(R.string.busy);
                break;
            case "2":
                statusText = context.getString(R.string.closed);
                break;
            case "3":
                statusText = context.getString(R.string.reseved);
                break;
            default:
                statusText = context.getString(R.string.available);
                break;
        }
        return statusText;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled id returns true to consume the click. Unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.notify_nadel:
                notifyNadel();
                return true;
            case R.id.action_settings:
                // The settings dialog opens only after OrderConfirmationDialog reports success. It
                // is shown with both flags set to false.
                final OrderConfirmationDialog orderConfirmationDialog = new OrderConfirmationDialog();
                orderConfirmationDialog.setMessage(getString(R.string.enter_pass_to_action));
                orderConfirmationDialog.setOnOrderConfirmListener(new OrderConfirmationDialog.OnOrderConfirmListener() {
                    @Override
                    public void onOrderConfirmed() {
                        InnerSettingsDialog innerSettingsDialog = new InnerSettingsDialog();
                        innerSettingsDialog.view_table_change(false);
                        innerSettingsDialog.pro(false);
                        innerSettingsDialog.setOnDismissListener(new InnerSettingsDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Utility.getBooleanFromPref(OrdersActivity.this, "as_nadel", false);
                            }
                        });
                        innerSettingsDialog.show(getSupportFragmentManager(), "");
                    }
                });
                // The first dialog goes to the framework fragment manager and the later ones to
                // the support manager, so each dialog class must extend the matching
                // DialogFragment type.
                orderConfirmationDialog.show(getFragmentManager(), "");
                return true;
            // The cart item is consumed here and does nothing else.
            case R.id.action_cart:
                return true;
            case R.id.about_app:
                AboutDialog aboutDialog = new AboutDialog();
                aboutDialog.show(getSupportFragmentManager(), "");
                return true;
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so it also opens CatActivity and
                // finishes this screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept for badge updates from CartRefreshReceiver and confirmOrder. Until this runs, the
        // field is null.
        this.menu = menu;
        nadel_notify_item = menu.findItem(R.id.notify_nadel);
        nadel_notify_item.setVisible(false);

        return true;
    }
    /**
     * Each broadcast resets the title, text and button listener on the shared dialog. The dialog
     * is shown only if it is not already showing, and the list is reloaded either way, so several
     * quick broadcasts produce one dialog and several reloads.
     */
    public class OrdersRefreshReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sweetAlertDialog.setTitleText(App.getInstance().getString(R.string.new_order_title));
            sweetAlertDialog.setContentText(App.getInstance().getString(R.string.new_order));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            if (!sweetAlertDialog.isShowing())
                sweetAlertDialog.show();
            getOrders();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper has to be applied in attachBaseContext, which runs before
        // onCreate, so views inflated later get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Parses an epoch string and formats it as hour:minute then year/month/day, with a trailing
     * space, in the default time zone. "1500000000" is below 10^12, so it becomes 1500000000000
     * ms; "1500000000000" is kept as is. A non-numeric string makes parseLong throw
     * NumberFormatException.
     */
    private String getDate(String post_date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm yyyy/MM/dd ");
        long timestamp = Long.parseLong(post_date);
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= 1000;
        }
        Date date = new java.util.Date(timestamp);
        return formatter.format(date);
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new CatActivity and finishes this screen, instead of returning to
        // whatever screen came before.
        Intent intent = new Intent(OrdersActivity.this, CatActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Splits spacing between columns so that every column loses the same total width. With
     * includeEdge, spacing 12 and 3 spans, columns 0, 1 and 2 get left/right of 12/4, 8/8 and
     * 4/12, a total of 16 each. Without the edge they get 0/8, 4/4 and 8/0, a total of 8 each.
     * Integer division can leave one-pixel differences when spacing is not a multiple of
     * spanCount. Layout managers that are not grids get no offsets.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private final boolean includeEdge;

        public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = lm.getSpanCount();
                int position = parent.getChildAdapterPosition(view); // item position
                int column = position % spanCount; // item column
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    // With edges, only the first row gets top spacing, and every row gets bottom
                    // spacing, so rows are separated by one gap each.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing; // item bottom
                } else {
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                    // Without edges, every row except the first gets top spacing, so gaps sit only
                    // between rows and none at the outer border.
                    if (position >= spanCount) {
                        outRect.top = spacing; // item top
                    }
                }
            }
        }
    }
    /**
     * Picks the span count by dividing the available width (or height, when horizontal) by the
     * column width. It starts with one span and recalculates in onLayoutChildren only after
     * setColumnWidth changes the width. A size change alone, without a new column width, keeps the
     * old count.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {
        private int mColumnWidth;
        private boolean mColumnWidthChanged = true;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));

        }

        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        public GridAutofitLayoutManager(Context context, int unit, int columnWidth) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1);
            // Converts the value from the given unit to pixels. COMPLEX_UNIT_DIP 100 at a display
            // density of 2 gives 200 px.
            int columnWidthPx = (int) TypedValue.applyDimension(unit, columnWidth, context.getResources().getDisplayMetrics());
            setColumnWidth(checkedColumnWidth(context, columnWidthPx));
        }

        private int checkedColumnWidth(Context context, int columnWidth) {
            // A zero or negative width is replaced by 48dp converted to pixels, so the division in
            // onLayoutChildren never sees zero.
            if (columnWidth <= 0) {
                /* Set default columnWidth value (48dp here). */
                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        context.getResources().getDisplayMetrics());
            }
            return columnWidth;
        }

        public void setColumnWidth(int newColumnWidth) {
            // Ignores widths that are zero, negative or unchanged, so setting the same width does
            // not force a recount.
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int width = getWidth();
            int height = getHeight();
            // Waits until the view has a measured non-zero size. The first layout pass may run at
            // size zero, and the flag stays set until a real size arrives.
            if (mColumnWidthChanged && mColumnWidth > 0 && width > 0 && height > 0) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }
                // max keeps at least one span when a column is wider than the space. 1080 px
                // across 144 px columns gives 7 spans, and 100 px across 144 gives 0, which
                // becomes 1.
                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                mColumnWidthChanged = false;
            }
            super.onLayoutChildren(recycler, state);
        }
    }
    /**
     * Reads the cart saved under "cart" plus the order id, with "[]" as the default, and maps it
     * to CartEntity objects. It then builds one JSON object per entry with meal_id, quantity,
     * price and the selected contents. A missing or cleared cart yields "[]". A JSONException on
     * one entry skips only that entry, and the rest are still sent.
     */
    public String getOrderAsJson(String order_id){
        JSONArray jsonArray = new JSONArray();
        ArrayList<CartEntity> requestEntities = new Gson().fromJson(Utility.getStringFromPref(OrdersActivity.this, "cart"+order_id, "[]")
                , new TypeToken<ArrayList<CartEntity>>() {
                }.getType());
        for (CartEntity cartEntity : requestEntities) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("meal_id", cartEntity.getPlaceService().getId());
                jsonObject.put("quantity", cartEntity.getQuantity());
                jsonObject.put("price", cartEntity.getPlaceService().getPrice());
                JSONArray contentJsonArray = new JSONArray();
                // An object is built for every content, but only those whose is_selected_level is
                // true are added. An entry with no selected contents sends an empty contents
                // array.
                for (Content content : cartEntity.getPlaceService().getContents()) {
                    JSONObject contentJsonObject = new JSONObject();
                    if (content.is_selected_level()) {
                        contentJsonObject.put("content_id", content.getId());
                        contentJsonObject.put("price", content.getContentPrice());
                        contentJsonObject.put("selected_level", content.getSelected_level());
                        contentJsonArray.put(contentJsonObject);
                    }
                }
                jsonObject.put("contents", contentJsonArray);
                // Writes "price" again with the same getter, so the key keeps the meal price
                // already put above.
                jsonObject.put("price",cartEntity.getPlaceService().getPrice());

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
    /**
     * Posts the token, plus the username, table name and language from preferences, to the notify
     * endpoint. Any reply that is not a Volley error shows sent_success without reading the body.
     * Only transport or HTTP failures show the error toast.
     */
    private void notifyNadel() {
        progressDialog.show(getFragmentManager(), "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://menuapp.example/delivery/Api/notify_nadels", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                Utility.showToast(R.string.sent_success, true);
                progressDialog.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                Utility.showToast(R.string.some_error, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                Log.i("table_name", Utility.getStringFromPref(OrdersActivity.this, "table_name"));
                params.put("token", Utility.getToken(App.getInstance()));
                params.put("username", Utility.getStringFromPref(OrdersActivity.this, "username"));
                params.put("table_name", Utility.getStringFromPref(OrdersActivity.this, "table_name"));
                params.put("lang", Utility.getLangDefult(OrdersActivity.this));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
