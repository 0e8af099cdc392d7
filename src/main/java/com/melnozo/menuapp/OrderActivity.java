/*
 * Shows one order's cart, lets the user add, edit and remove meals, and sends the order to the
 * server to confirm or cancel it. The cart is a JSON list of CartEntity stored in preferences
 * under "cart" plus the order id. requestEntities is the in-memory copy that the adapter, the
 * totals and the outgoing order JSON all read. Most changes reload it from preferences, edit it
 * and write it back through updateCart. The first time an order is opened its meals are pulled
 * from the server into that preference, and later openings use the stored copy. A meal passed in
 * the "meal" extra is merged into the cart by meal id, and a broadcast receiver reloads the list
 * when its broadcast arrives.
 */
package com.melnozo.menuapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.custom.adreessDialog;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Expects a Serializable Order in the "order" extra and, optionally, a CartEntity in the "meal"
 * extra.
 */
public class OrderActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cart_recycler_view)
    RecyclerView cartRecyclerView;
    @BindView(R.id.continue_order_btn)
    Button continueOrderBtn;
    @BindView(R.id.total_tv)
    TextView totalTv;
    @BindView(R.id.empty_box)
    ImageView emptyBox;
    @BindView(R.id.currency_tv)
    TextView currencyTv;
    @BindView(R.id.add_meal_to_order_btn)
    Button addMealToOrderBtn;
    @BindView(R.id.cancel_order_btn)
    Button cancelOrderBtn;
    @BindView(R.id.fee_tv)
    TextView feeTv;
    @BindView(R.id.total2_tv)
    TextView total2Tv;
    @BindView(R.id.currency2_tv)
    TextView currency2Tv;
    /**
     * Mobile number and delivery date from the address dialog, held until confirmOrder sends them.
     */
    String mobile = "";
    String date = "";
    /**
     * Reloads the cart from preferences. It is registered in onCreate and unregistered in
     * onDestroy, so those two calls must stay paired.
     */
    RefreshCartReciever refreshCartReciever = new RefreshCartReciever();
    IntentFilter intentFilter = new IntentFilter("com.melnozo.restuaranttalabati.refreshcart2");
    CartAdapter cartAdapter;
    Order order;
    /**
     * Comment text from the address dialog, sent as "details".
     */
    String comments = "";
    /**
     * Starts empty and is replaced wholesale whenever the cart is reloaded, so code must read this
     * field each time rather than keep an old list.
     */
    ArrayList<CartEntity> requestEntities = new ArrayList<>();
    /**
     * One dialog shared by all three server calls; every response path dismisses it with
     * dismissAllowingStateLoss, which does not throw if the activity state was already saved.
     */
    ProgressDialog progressDialog = new ProgressDialog();
    Menu menu;
    /**
     * Currency symbol from preferences, "$" when none is stored; shown beside both totals and in
     * each row.
     */
    private String currency;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);
        // Must run before any view field is used, since it fills the @BindView fields and attaches
        // the three button handlers.
        ButterKnife.bind(this);
        currency = Utility.getStringFromPref(OrderActivity.this, "currency", "$");
        currencyTv.setText(currency);
        currency2Tv.setText(currency);
        // A missing order extra fails on the next line, because every preference key and request
        // below uses order.getId().
        order = (Order) getIntent().getSerializableExtra("order");
        // The order's meals are fetched from the server only the first time it is opened
        boolean pulled_before = Utility.getBooleanFromPref(this, "pulled_order" + order.getId(), false);
        // Must come before initOrder and getOrderDetails because it creates cartAdapter, which
        // initOrder notifies.
        initCart();
        if (pulled_before) {
            initOrder();
        } else {
            // If this request fails the pulled flag stays unset, so the next opening tries the
            // server again.
            getOrderDetails();
        }
        registerReceiver(refreshCartReciever, intentFilter);
    }

    /**
     * Posts lang and token to fetch the order's meals. On success it replaces the stored cart with
     * the reply's "order_meals" array and then loads it through initOrder, so any local cart for
     * this order is overwritten.
     */
    private void getOrderDetails() {
        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://food-orders.example/delivery/Api/get_order_details/" + order.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismissAllowingStateLoss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply that is not JSON or has no "order_meals" lands in the catch and only
                    // shows the connection error toast.
                    Utility.addToPref(OrderActivity.this, "cart" + order.getId(), jsonObject.getJSONArray("order_meals").toString());
                    initOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();
                Toast.makeText(OrderActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("lang", Utility.getLangDefult(OrderActivity.this));
                map.put("token", Utility.getToken(OrderActivity.this));
                return map;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshCartReciever);
        super.onDestroy();
    }

    /**
     * The new intent is passed on explicitly because getIntent() keeps returning the original
     * intent unless setIntent is called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("new", "new");
        newInitCart(intent);
        super.onNewIntent(intent);
    }


    /**
     * Checkout. An empty cart only shows a toast. Otherwise the address dialog collects the
     * address, comment, mobile and date, and the user must confirm a warning dialog before
     * confirmOrder runs.
     */
    @OnClick(R.id.continue_order_btn)
    public void onClick() {
        if (requestEntities.isEmpty()) {
            Utility.showToast(R.string.empty_cart, false);
        } else {
            final adreessDialog frag = new adreessDialog();
            frag.setOnItemSelectedListener(new adreessDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String adress, String comment, String mobile, boolean flag, String date) {
                    // An empty address stops checkout. The address text itself is not kept, since
                    // confirmOrder sends the value stored in preferences under "address".
                    if (adress.length() < 1) {
                        Utility.showToast(getString(R.string.cancel_adress), false);
                    } else {
                        // Kept in fields because confirmOrder's getParams reads them later, when
                        // the request is sent.
                        comments = comment;
                        OrderActivity.this.mobile = mobile;
                        OrderActivity.this.date = date;
                        new SweetAlertDialog(OrderActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setCancelText(getString(R.string.cancel))
                                .setConfirmText(getString(R.string.confirm))
                                .setContentText(getString(R.string.confirm_order_msg)).setTitleText("")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        confirmOrder();
                                        sweetAlertDialog.dismissWithAnimation();
                                    }

                                })
                                .show();
                    }
                }
            });

            frag.show(getFragmentManager(), "rthyryr");

        }
    }

    /**
     * Posts the cart as JSON together with order_id, updated set to "1", token, address, details,
     * mobile, lang and date. A success status clears the stored cart and refreshes the badge, then
     * shows a dialog whose confirm button broadcasts an orders refresh and closes the screen. A
     * failed status shows the server's "message", or a generic error if there is none.
     */
    private void confirmOrder() {
        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://food-orders.example/delivery/Api/confirmOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utility.checkRequestStatus(response)) {
                        // The pulled_order flag stays set, so a later opening of this order loads
                        // this empty list instead of fetching from the server.
                        Utility.addToPref(OrderActivity.this, "cart" + order.getId(), "[]");
                        sendBroadcast(new Intent(Utility.REFRESH_CART_BADGE));
                        Utility.updateCartBadge(OrderActivity.this, menu);
                        new SweetAlertDialog(OrderActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("")
                                .setContentText(getString(R.string.order_confirmed))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshorders"));
                                        finish();
                                    }

                                }).show();
                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    } else {
                        Utility.showToast(R.string.some_error, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even when parsing throws, because it sits after the try block.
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
                HashMap<String, String> map = new HashMap<>();
                map.put("order_id", order.getId());
                map.put("order", getOrderAsJson());
                map.put("updated", "1");
                map.put("token", Utility.getToken(App.getInstance()));
                map.put("address", Utility.getStringFromPref(App.getInstance(), "address"));
                map.put("details", comments);
                map.put("mobile", mobile);
                map.put("lang", Utility.getLangDefult(OrderActivity.this));
                map.put("date", date);
                return map;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
        // The JSON is built again here only for the log; the request body comes from getParams.
        Log.i("order", getOrderAsJson());
    }


    /**
     * Merges a meal from the new intent, or else reloads the stored cart, then refreshes the list
     * and the subtotal. An empty result opens an error dialog, but the empty list is still shown.
     */
    private void newInitCart(Intent intent) {
        boolean item_added = addToCart(intent);
        if (!item_added) {
            Gson gson = new Gson();
            requestEntities = gson.fromJson(Utility.getStringFromPref(this, "cart" + order.getId(), "[]"),
                    new TypeToken<ArrayList<CartEntity>>() {
                    }.getType());
        }
        if (requestEntities.size() < 1) {
            Utility.showErrorDialog(this, getResources().getString(R.string.no_result));
        }
        cartRecyclerView.getAdapter().notifyDataSetChanged();
        totalTv.setText(getCartTotal());
        Log.i("initCart", requestEntities.size() + "");
    }

    /**
     * Sets up the toolbar and the list but loads no cart data, so the adapter first sees the
     * initial empty requestEntities.
     */
    private void initCart() {
        setTitle(getString(R.string.table) + order.getTable_name());
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setLogoDescription(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's navigation icon acts as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setHasFixedSize(true);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.getItemAnimator().setAddDuration(1000);
        cartRecyclerView.getItemAnimator().setRemoveDuration(1000);
        cartRecyclerView.getItemAnimator().setMoveDuration(1000);
        cartRecyclerView.getItemAnimator().setChangeDuration(1000);
        // The list uses a slide-in-up animator with an overshoot tension of 1.
        cartRecyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        cartAdapter = new CartAdapter();
        cartRecyclerView.setAdapter(cartAdapter);
        // Both order actions are shown once the cart screen is set up.
        addMealToOrderBtn.setVisibility(View.VISIBLE);
        cancelOrderBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the cart once it is in preferences: a "meal" extra is merged in, otherwise the stored
     * list is read as it is. The pulled flag is then set so later openings skip the server, and
     * the total and list are refreshed.
     */
    private void initOrder() {

        boolean item_added = addToCart();
        if (!item_added) {
            Gson gson = new Gson();
            requestEntities = gson.fromJson(Utility.getStringFromPref(this, "cart" + order.getId(), "[]"),
                    new TypeToken<ArrayList<CartEntity>>() {
                    }.getType());
        }
        Utility.addToPref(this, "pulled_order" + order.getId(), true);
        totalTv.setText(getCartTotal());
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the launching intent has a "meal" extra, whether that meal was appended or
     * an entry with the same meal id was updated. Returns false, leaving requestEntities
     * untouched, when there is no such extra. The list is reloaded from preferences first, so the
     * merge works on the stored cart.
     */
    private boolean addToCart() {
        if (getIntent().hasExtra("meal")) {
            CartEntity placeService = (CartEntity) getIntent().getSerializableExtra("meal");
            Gson gson = new Gson();
            requestEntities = gson.fromJson(Utility.getStringFromPref(this, "cart" + order.getId(), "[]"),
                    new TypeToken<ArrayList<CartEntity>>() {
                    }.getType());
            // Example: the stored cart holds meal ids "3" and "5". A meal "5" with quantity 4
            // changes that entry's quantity to 4, while meal "8" is appended as a third entry.
            if (!isInCart(placeService)) {
                requestEntities.add(placeService);
                updateCart(requestEntities);
            } else {
                updateCartItem(placeService);
            }
            return true;
        }
        return false;
    }

    /**
     * Same merge as addToCart(), but reads the intent delivered to onNewIntent.
     */
    private boolean addToCart(Intent intent) {
        if (intent.hasExtra("meal")) {
            Log.i("new", intent.hasExtra("meal") + "");
            CartEntity placeService = (CartEntity) intent.getSerializableExtra("meal");
            Gson gson = new Gson();
            requestEntities = gson.fromJson(Utility.getStringFromPref(this, "cart" + order.getId(), "[]"),
                    new TypeToken<ArrayList<CartEntity>>() {
                    }.getType());
            if (!isInCart(placeService)) {
                requestEntities.add(placeService);
                updateCart(requestEntities);
            } else {
                updateCartItem(placeService);
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the quantity and the meal object, with its contents, from the incoming entry onto
     * each entry whose meal id matches by equals, then persists the list.
     */
    private void updateCartItem(CartEntity placeService) {
        for (CartEntity cartEntity : requestEntities) {
            if (cartEntity.getPlaceService().getId().equals(placeService.getPlaceService().getId())) {
                cartEntity.setQuantity(placeService.getQuantity());
                cartEntity.setPlaceService(placeService.getPlaceService());
                Log.i("cartEntity", new Gson().toJson(cartEntity));
            }
        }
        updateCart(requestEntities);
    }

    @OnClick(R.id.add_meal_to_order_btn)
    public void onViewClicked() {
        // Opens CatActivity with the current order and finishes this screen. When the cart is
        // opened again, the pulled flag means it is rebuilt from preferences.
        Intent i = new Intent(this, CatActivity.class);
        i.putExtra("order", order);
        startActivity(i);
        finish();
    }

    @OnClick(R.id.cancel_order_btn)
    public void onViewClicked3() {
        // Nothing is sent unless the user confirms.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setContentText(getString(R.string.cancel_order_msg)).setTitleText("")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        cancelOrder();
                        sweetAlertDialog.dismissWithAnimation();
                    }

                })
                .show();
    }

    /**
     * Posts order_id, token and lang. On a success status it shows a toast, broadcasts an orders
     * refresh and closes the screen, leaving the stored cart as it was.
     */
    public void cancelOrder() {
        progressDialog.show(getFragmentManager(), "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://food-orders.example/delivery/Api/cancelOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utility.checkRequestStatus(response)) {
                        Utility.showToast(R.string.canceled_successfully, true);
                        sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshorders"));
                        finish();
                    } else if (jsonObject.has("message")) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    } else {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("order_id", order.getId());
                map.put("token", Utility.getToken(App.getInstance()));
                map.put("lang", Utility.getLangDefult(OrderActivity.this));
                return map;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * On every broadcast matching intentFilter, reloads requestEntities from the stored cart and
     * refreshes the list and subtotal; it only receives while registered, from onCreate to
     * onDestroy.
     */
    public class RefreshCartReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            requestEntities = gson.fromJson(Utility.getStringFromPref(OrderActivity.this, "cart" + order.getId(), "[]"),
                    new TypeToken<ArrayList<CartEntity>>() {
                    }.getType());
            cartAdapter.notifyDataSetChanged();
            totalTv.setText(getCartTotal());
        }
    }


    /**
     * Reads the activity's requestEntities field on every call, so it follows the field when a
     * reload reassigns it.
     */
    public class CartAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // item is captured final so the click handlers below act on this entry even after
            // positions change.
            final CartEntity item = requestEntities.get(position);
            holder.mealNameTv.setText(item.getPlaceService().getName());
            holder.priceTv.setText(item.getPlaceService().getPrice());
            holder.quantityTv.setText(item.getQuantity() + "");
            holder.currency_tv.setText(currency);
            // Tapping a row opens MealActivity with the row's meal, the order and type "0".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderActivity.this, MealActivity.class);
                    intent.putExtra("meal", item.getPlaceService());
                    intent.putExtra("order", order);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });

            final String meal_img_url = "https://food-orders.example/delivery/uploads/meals/" + item.getPlaceService().getFeatured_image();
            Log.i("url", meal_img_url);
            Glide.with(App.getInstance())
                    .load(meal_img_url)
                    .error(R.drawable.image_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Fall back to the locally stored product image
                            Glide.with(App.getInstance())
                                    .load(new File(App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + item.getPlaceService().getId() + ".gif"))
                                    .asBitmap()
                                    .error(R.drawable.image_placeholder)
                                    .into(holder.cartItemImageTv);
                            // Returning false lets Glide go on with its own error handling for the
                            // first request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // false keeps Glide's default behaviour of putting the loaded image
                            // into the view.
                            return false;
                        }
                    })
                    .into(holder.cartItemImageTv);

            holder.removeCartItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(OrderActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.confirm))
                            .setContentText(getString(R.string.delete_cart_item_message)).setTitleText("")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The entry is removed by object reference, and the holder's
                                    // current adapter position is used because the bound position
                                    // can be out of date after earlier removals.
                                    requestEntities.remove(item);
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    // Persisting right after removal keeps preferences in step, so
                                    // a later reload does not bring the entry back.
                                    updateCart(requestEntities);
                                    sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
                                    sweetAlertDialog.dismissWithAnimation();
                                }

                            })
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The empty-cart image is toggled each time the list asks for its size, so emptyBox
            // follows the list without a separate update.
            if (requestEntities.isEmpty()) {
                emptyBox.setVisibility(View.VISIBLE);
            } else {
                emptyBox.setVisibility(View.GONE);
            }
            return requestEntities.size();
        }
    }

    /**
     * Writes the list to preferences as JSON under "cart" plus the order id, refreshes the
     * subtotal, and updates the cart badge both by broadcast and directly through menu.
     */
    private void updateCart(ArrayList<CartEntity> cart) {
        Gson gson = new Gson();
        Utility.addToPref(this, "cart" + order.getId(), gson.toJson(cart));
        Log.i("cart", gson.toJson(cart));
        totalTv.setText(getCartTotal());
        sendBroadcast(new Intent(Utility.REFRESH_CART_BADGE));
        Utility.updateCartBadge(this, menu);
    }

    /**
     * Checks the stored cart, not requestEntities, for an entry whose "meal" object has an "id"
     * equal to the item's meal id, ignoring case. Malformed stored JSON is logged and treated as
     * not in the cart.
     */
    private boolean isInCart(CartEntity item) {
        try {
            Log.i("cart", Utility.getStringFromPref(this, "cart" + order.getId(), "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(this, "cart" + order.getId(), "[]"));
            Log.i("cart", cart.length() + "");
            for (int i = 0; i < cart.length(); i++)
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(item.getPlaceService().getId())) {
                    return true;
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the subtotal as text. As side effects it writes the fee percentage to feeTv and the
     * subtotal plus fee to total2Tv. Example: one entry with quantity 2, price "10", contents 1.5
     * and 0.5, and fee "25" gives 2*10 + 2*2 = 24 and fee 24*0.25 = 6, so total2Tv shows 30.0 and
     * "24.0" is returned. A null or empty list returns "0" and leaves feeTv unchanged.
     */
    private String getCartTotal() {
        double total = 0;
        String totalText;
        if (requestEntities != null && !requestEntities.isEmpty()) {
            for (CartEntity cartEntity : requestEntities) {
                // A price that is not a number makes parseFloat throw NumberFormatException out of
                // this method.
                total += cartEntity.getQuantity() * Float.parseFloat(cartEntity.getPlaceService().getPrice());
                total += cartEntity.getQuantity() * getContentsPrice(cartEntity.getPlaceService());
            }
            String fee_percent = order.getFee();
            // The order's fee is a percentage string, divided by 100 to get the rate.
            double fee = total * (Double.parseDouble(fee_percent) / 100);
            feeTv.setText(fee_percent);
            total2Tv.setText(total + fee + "");
            totalText = total + "";
        } else {
            totalText = "0";
            total2Tv.setText("0");
        }

        return totalText;
    }

    /**
     * Adds up the price of each of the meal's contents; an empty contents list gives 0.
     */
    private float getContentsPrice(Meal meal) {
        float total = 0;
        for (Content content : meal.getContents()) {
            total += content.getContentPrice();
        }
        return total;
    }

    /**
     * Builds the array sent as the "order" parameter. Each entry gives one object with meal_id,
     * quantity, price and a contents array. That array lists only contents whose
     * is_selected_level() is true, each with content_id, price and selected_level.
     */
    public String getOrderAsJson() {
        JSONArray jsonArray = new JSONArray();
        for (CartEntity item : requestEntities) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("meal_id", item.getPlaceService().getId());
                jsonObject.put("quantity", item.getQuantity());
                jsonObject.put("price", item.getPlaceService().getPrice());

                JSONArray contentJsonArray = new JSONArray();
                for (Content content : item.getPlaceService().getContents()) {
                    JSONObject contentJsonObject = new JSONObject();
                    if (content.is_selected_level()) {
                        contentJsonObject.put("content_id", content.getId());
                        contentJsonObject.put("price", content.getContentPrice());
                        contentJsonObject.put("selected_level", content.getSelected_level());
                        contentJsonArray.put(contentJsonObject);
                    }
                }

                jsonObject.put("contents", contentJsonArray);
                jsonObject.put("price", item.getPlaceService().getPrice());
                // If any put throws, this entry is left out, because it is only added to the array
                // at the end of the try block.
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy's wrapper lets its font handling apply to
        // this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Row holder whose views ButterKnife binds in the constructor; the three overrides give each
     * row its own add and remove animation.
     */
    public static class MyViewHolder extends AnimateViewHolder {
        @BindView(R.id.remove_cart_item_button)
        Button removeCartItemButton;
        @BindView(R.id.product_item_price_tv)
        TextView priceTv;
        @BindView(R.id.meal_name_tv)
        TextView mealNameTv;
        @BindView(R.id.quantity_tv)
        TextView quantityTv;
        @BindView(R.id.cart_item_image_tv)
        CircleImageView cartItemImageTv;
        @BindView(R.id.currency_tv)
        TextView currency_tv;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void preAnimateAddImpl() {
            // Example: a row 100 px tall starts 30 px above its place and fully transparent before
            // it slides in.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight()*.3f );
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl( ViewPropertyAnimatorListener listener) {
            // Slides back into place and fades in over 300 ms; the given listener receives the
            // animation's callbacks.
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void animateRemoveImpl( ViewPropertyAnimatorListener listener) {
            // Reverse of the add: moves up by 30% of the row's height while fading out over 300
            // ms.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight()*.3f )
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }
    }
}
