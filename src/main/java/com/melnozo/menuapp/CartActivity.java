/*
 * Shows the cart for the current restaurant, lets the user remove entries, and posts the remaining
 * ones as an order. The whole cart is stored as a JSON array under the "cart" preference.
 * requestEntitiesOld holds all of it, and requestEntities holds only entries whose rest_id equals
 * the stored "rest_id"; the list, totals and order all use the filtered list. onCreate and
 * onNewIntent first merge any "meal" extra into the stored cart and then load both lists, and a
 * broadcast receiver reloads them on a refresh action. Ordering runs onClick, then the address
 * dialog, a confirmation, addorder, and on success the stored cart minus the ordered entries is
 * saved.
 */
package com.melnozo.menuapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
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
import com.melnozo.menuapp.models.FusedLocation;
import com.melnozo.menuapp.models.Meal;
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

public class CartActivity extends BaseActivity {

    Menu menu;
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
    CartAdapter cartAdapter;
    @BindView(R.id.currency_tv)
    TextView currencyTv;
    @BindView(R.id.fee_tv)
    TextView feeTv;
    @BindView(R.id.total2_tv)
    TextView total2Tv;
    @BindView(R.id.currency2_tv)
    TextView currency2Tv;
    @BindView(R.id.deliver_tv)
    TextView deliver_tv;
    @BindView(R.id.currnacy)
    TextView currnacy;
    @BindView(R.id.sdsdsdsd)
    TextView sdsdsdsd;
    /**
     * Currency symbol read once in onCreate from preferences, with "$" as the default. Every
     * adapter row reuses it.
     */
    private String currency;
    FusedLocation fusedLocation;
    /**
     * Stays null until FusedLocation reports a non-null fix, or until onClick fills it from the
     * stored "lat" and "lng" preferences.
     */
    Location locationg = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. It listens only for the action string
     * given to intentFilter.
     */
    RefreshCartReciever refreshCartReciever = new RefreshCartReciever();
    IntentFilter intentFilter = new IntentFilter("com.melnozo.restuaranttalabati.refreshcart2");
    /**
     * These four fields are filled from the address dialog in onClick and read later by getParams
     * when Volley builds the order body.
     */
    String comments = "";
    String mobile = "";
    String date = "";
    String adresss = "";
    ProgressDialog progressDialog = new ProgressDialog();
    ArrayList<CartEntity> requestEntitiesOld = new ArrayList<>();
    ArrayList<CartEntity> requestEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);
        // Binding has to follow setContentView and precede every view access below, or the bound
        // fields are still null.
        ButterKnife.bind(this);
        currency = Utility.getStringFromPref(CartActivity.this, "currency", "$");
        currnacy.setText(currency);
        currencyTv.setText(currency);
        sdsdsdsd.setText(currency);
        currency2Tv.setText(currency);
        // This is only a starting value. getCartTotal overwrites deliver_tv with the fee or "0"
        // depending on the threshold.
        deliver_tv.setText(Utility.getStringFromPref(CartActivity.this, "deliver_fee", "0"));
        initCart();
        // Registered after initCart because onReceive calls cartAdapter.notifyDataSetChanged, and
        // initCart is where cartAdapter is created.
        registerReceiver(refreshCartReciever, intentFilter);
        fusedLocation = new FusedLocation(this, new FusedLocation.Callback() {
            @Override
            public void onLocationResult(Location location) {
                // Null results are ignored, so a fix already stored is never wiped by a failed
                // update.
                if (location != null) {
                    locationg = location;
                    Log.i("location", "onLocationResult" + location.getLatitude() + " , " + location.getLongitude());
                }
            }
        });
        // A fix is requested only while GPS is on. If it is off, onClick or onActivityResult asks
        // again later.
        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver cannot fire after the
        // activity is gone.
        unregisterReceiver(refreshCartReciever);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("new", "new");
        // Reuses the adapter and toolbar set up by initCart and only merges the new intent's
        // "meal" extra and reloads the lists.
        newInitCart(intent);
        super.onNewIntent(intent);
    }

    /**
     * Row holder for the cart list. Extending AnimateViewHolder lets the list's SlideInUpAnimator
     * hand add and remove animations to the impl methods below.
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
        @BindView(R.id.contents_tv)
        TextView contents_tv;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        @Override
        public void preAnimateAddImpl() {
            // Each row starts 30% of its height above its slot and fully transparent. Example: a
            // 200 px row starts at -60 px, and animateAddImpl then moves it to 0 and alpha 1.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight() * .3f);
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            // Reverses the add animation: the row slides up by the same 30% and fades out over 300
            // ms.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight() * .3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }
    }

    @OnClick(R.id.continue_order_btn)
    public void onClick() {

        // The check uses the filtered list, so entries for other restaurants do not count. With
        // nothing to order, only a toast is shown.
        if (requestEntities.isEmpty()) {
            Utility.showToast(R.string.empty_cart, false);
            return;
        }
        adreessDialog adreessConfirmationDialog = new adreessDialog();
        adreessConfirmationDialog.setOnItemSelectedListener(new adreessDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String address, String comment, String mob, final boolean location, String Date) {
                // An empty address is treated as a cancel. Only a toast appears and none of the
                // order fields change.
                if (address.length() < 1) {
                    Utility.showToast(getString(R.string.cancel_adress), false);

                } else {
                    // This runs only while no location is held. A true location flag opens the
                    // location settings, handled on return by onActivityResult, when GPS is off,
                    // and otherwise requests a fix. A false flag builds the location from the
                    // stored "lat" and "lng", each defaulting to "0".
                    if (locationg == null) {
                        if (location) {
                            if (!fusedLocation.isGPSEnabled()) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 1000);
                            } else {
                                fusedLocation.getCurrentLocation(3);
                            }

                        } else {
                            locationg = new Location("gps");
                            // Double.parseDouble throws NumberFormatException if a stored
                            // coordinate is not a number.
                            locationg.setLatitude(Double.parseDouble(Utility.getStringFromPref(CartActivity.this, "lat", "0")));
                            locationg.setLongitude(Double.parseDouble(Utility.getStringFromPref(CartActivity.this, "lng", "0")));
                        }
                    }
                    // These are copied into fields because getParams reads them only later, when
                    // the queued request builds its body.
                    adresss = address;
                    comments = comment;
                    mobile = mob;
                    date = Date;
                    new SweetAlertDialog(CartActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.confirm))
                            .setContentText(getString(R.string.confirm_order_msg))
                            .setTitleText("")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // When device location was requested, the order is sent only
                                    // after a fix has arrived. Otherwise the dialog stays open
                                    // with a toast, so the user can press confirm again once a fix
                                    // comes in.
                                    if (location) {
                                        if (locationg != null) {
                                            addorder();
                                            sweetAlertDialog.dismissWithAnimation();
                                        } else {
                                            Utility.showToast(getString(R.string.plase_need_map), false);
                                        }
                                    } else {
                                        // Without device location, locationg was filled from
                                        // preferences above, so addorder can run at once.
                                        addorder();
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }
                            }).show();
                }
            }
        });
        adreessConfirmationDialog.show(getFragmentManager(), "rthyryr");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This ignores requestCode and resultCode. A fix is requested whenever GPS is now on,
        // which covers returning from the settings screen opened in onClick.
        Log.i("result", requestCode + " / " + resultCode + " / " + data);
        if (fusedLocation.isGPSEnabled()) {
            fusedLocation.getCurrentLocation(3);
            Log.d("onActivityResult", "fusedLocation");

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getLocation() {

        // When GPS is off, Utility shows its settings alert instead of requesting a fix.
        if (!fusedLocation.isGPSEnabled()) {
            Utility.showSettingsAlert(this);
        } else {
            fusedLocation.getCurrentLocation(3);
        }
    }

    /**
     * Posts the current restaurant's entries as one order. The progress dialog stays up until a
     * response or a Volley error arrives. Precondition: locationg is non-null, since
     * getParams dereferences it. Both callers in onClick guarantee this.
     */
    public void addorder() {
        // The dialog is dismissed in each outcome below: success, a server refusal, a malformed
        // response, or a Volley error.
        progressDialog.show(getFragmentManager(), "");
        String url = "https://shop.example/delivery/Api/add_order";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response", response);
                        try {
                            // Parsing happens before the status check, so a malformed response
                            // lands in the JSONException branch. That branch dismisses the dialog
                            // and shows a generic error.
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the entries ordered leave the stored cart; those of other
                            // restaurants stay.
                            if (Utility.checkRequestStatus(response)) {
                                // removeAll matches by equals. It finds the ordered entries
                                // because each entry in requestEntities is the same object that
                                // was taken from requestEntitiesOld.
                                requestEntitiesOld.removeAll(requestEntities);
                                Utility.addToPref(CartActivity.this, "cart", new Gson().toJson(requestEntitiesOld));
                                // The broadcast refreshes badges in other screens, and
                                // updateCartBadge refreshes this activity's menu badge.
                                sendBroadcast(new Intent(Utility.REFRESH_CART_BADGE));
                                Utility.updateCartBadge(CartActivity.this, menu);
                                // Reads back the cart just saved, which holds none of this
                                // restaurant's entries, so the count set on the badge here is 0.
                                if (CatActivity.cart_fab != null) {
                                    ArrayList<CartEntity> requestEntities = new ArrayList<>();
                                    ArrayList<CartEntity> requestEntitiesold = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
                                    }.getType());
                                    for (int i = 0; i < requestEntitiesold.size(); i++) {
                                        if (requestEntitiesold.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id")))
                                            requestEntities.add(requestEntitiesold.get(i));
                                    }
                                    CatActivity.cart_fab.setCount(requestEntities.size());
                                }
                                // On the success dialog, both confirming and dismissing apply the
                                // same rule. With "manual_login" set, the activity finishes and
                                // the meal list is refreshed; otherwise Utility.logout runs.
                                SweetAlertDialog sd = new SweetAlertDialog(CartActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("")
                                        .setContentText(getString(R.string.order_sent))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                boolean manualLogin = Utility.getBooleanFromPref(getApplication(), "manual_login", false);
                                                if (manualLogin) {
                                                    finish();

                                                    sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
                                                } else {
                                                    Utility.logout(CartActivity.this);
                                                }

                                            }
                                        });

                                // Leaving the dialog without pressing confirm leads to the same
                                // outcome as confirming.
                                sd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        boolean manualLogin = Utility.getBooleanFromPref(getApplication(), "manual_login", false);
                                        if (manualLogin) {
                                            finish();
                                            sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
                                        } else {
                                            Utility.logout(CartActivity.this);
                                        }
                                    }
                                });
                                sd.show();
                            } else {
                                // The server refused the order, and its "message" field is shown.
                                // optString gives an empty string when that field is absent.
                                Utility.showToast(jsonObject.optString("message"), false);
                            }
                            progressDialog.dismissAllowingStateLoss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismissAllowingStateLoss();
                            Utility.showToast(R.string.some_error, false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error keeps the cart unchanged and only shows a generic error
                // after dismissing the progress dialog.
                progressDialog.dismissAllowingStateLoss();
                Utility.showToast(R.string.some_error, false);
            }
        }) {
            // Volley calls this while building the POST body after addorder has returned. The
            // fields it reads hold whatever values onClick last stored.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("table", Utility.getStringFromPref(CartActivity.this, "table", ""));
                map.put("order", getOrderAsJson());
                map.put("address", adresss);
                map.put("details", comments);
                map.put("building", "building");
                map.put("lat", locationg.getLatitude() + "");
                map.put("lng", locationg.getLongitude() + "");
                // This is the same stored "rest_id" that decides which entries are in
                // requestEntities and so in the "order" parameter.
                map.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                map.put("mobile", mobile);
                map.put("lang", Utility.getLangDefult(CartActivity.this));
                map.put("date", date);
                Log.i("order", getOrderAsJson());
                map.put("token", Utility.getToken(App.getInstance()));
                // direct_confirm is sent as "1" only when both "as_nadel" and
                // "direct_confirmation" are true. Otherwise the key is left out.
                boolean asNadel = Utility.getBooleanFromPref(CartActivity.this, "as_nadel", false);
                boolean directConfirm = Utility.getBooleanFromPref(CartActivity.this, "direct_confirmation", false);
                if (asNadel && directConfirm) {
                    map.put("direct_confirm", "1");
                }
                Log.i("table", Utility.getUserId(CartActivity.this) + " ! ");
                return map;
            }
        };

        // Queuing returns at once. The listeners above run when Volley delivers the response on
        // the main thread.
        App.getInstance().addToRequestQueue(request);
        Log.i("order", getOrderAsJson());
    }

    /**
     * Does the same loading and filtering as initCart but takes the "meal" extra from the given
     * intent and skips the toolbar and adapter setup. It relies on initCart having already set the
     * adapter.
     */
    private void newInitCart(Intent intent) {
        // When the extra exists, addToCart has already set requestEntitiesOld to the full updated
        // cart, so the stored cart is read only when there is no extra.
        if (!addToCart(intent)) {
            requestEntitiesOld = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
            }.getType());
        }
        requestEntities = new ArrayList<>();
        // Example: stored entries with rest_id 4, 7 and 4, and a stored "rest_id" of 4, give a
        // requestEntities of two entries while requestEntitiesOld keeps all three.
        for (int i = 0; i < requestEntitiesOld.size(); i++) {
            if (requestEntitiesOld.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id")))
                requestEntities.add(requestEntitiesOld.get(i));
        }
        // An empty filtered cart only shows an error dialog. The list and total are still
        // refreshed below.
        if (requestEntities.size() < 1) {
            Utility.showErrorDialog(CartActivity.this, getResources().getString(R.string.no_result));
        }
        // getAdapter returns the CartAdapter set in initCart. Calling this before initCart would
        // fail on a null adapter.
        cartRecyclerView.getAdapter().notifyDataSetChanged();
        totalTv.setText("" + getCartTotal());
        Log.i("initCart", "" + requestEntities.size());

    }

    private void initCart() {
        if (!addToCart()) {
            requestEntitiesOld = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
            }.getType());
        }
        requestEntities = new ArrayList<>();
        for (int i = 0; i < requestEntitiesOld.size(); i++) {
            if (requestEntitiesOld.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id")))
                requestEntities.add(requestEntitiesOld.get(i));
        }
        if (requestEntities.size() < 1) {
            Utility.showErrorDialog(CartActivity.this, getResources().getString(R.string.no_result));
        }
        // The activity title is set, but the toolbar's own title is cleared once the toolbar
        // becomes the action bar.
        setTitle(R.string.order);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setLogoDescription(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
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
        // SlideInUpAnimator with an OvershootInterpolator of tension 1 drives row animations, and
        // MyViewHolder supplies its own add and remove motions.
        cartRecyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        cartAdapter = new CartAdapter();
        cartRecyclerView.setAdapter(cartAdapter);
        // totalTv shows the subtotal before the percentage fee and the delivery charge.
        // getCartTotal writes the adjusted amount into total2Tv.
        totalTv.setText("" + getCartTotal());
        Log.i("initCart", "" + requestEntities.size());

    }


    /**
     * Merges the launch intent's "meal" extra into the stored cart and returns true, or returns
     * false with nothing changed when there is no extra. A meal already in the stored cart has its
     * quantity and meal replaced; any other meal is appended. Either way the result is saved
     * through updateCart.
     */
    private boolean addToCart() {
        boolean result = true;
        if (!getIntent().hasExtra("meal")) {
            return false;
        } else {
            CartEntity placeService = (CartEntity) getIntent().getSerializableExtra("meal");
            // requestEntities briefly holds the full stored cart, not the filtered one, because
            // updateCartItem and updateCart work on that field.
            requestEntities = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
            }.getType());
            if (isInCart(placeService)) {
                updateCartItem(placeService);

            } else {
                requestEntities.add(placeService);
                updateCart(requestEntities);
            }
            // Both fields now point to the same full list. The caller then rebuilds
            // requestEntities as a new filtered list.
            requestEntitiesOld = requestEntities;


        }
        return result;
    }

    /**
     * Reads the extra from the intent passed to onNewIntent, because getIntent would still return
     * the launch intent unless setIntent is called.
     */
    private boolean addToCart(Intent intent) {
        boolean result = true;
        if (!intent.hasExtra("meal")) {
            return false;

        } else {
            Log.i("new", intent.hasExtra("meal") + "");

            CartEntity placeService = (CartEntity) intent.getSerializableExtra("meal");
            requestEntities = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
            }.getType());
            if (isInCart(placeService)) {
                updateCartItem(placeService);

            } else {
                requestEntities.add(placeService);
                updateCart(requestEntities);
            }
            requestEntitiesOld = requestEntities;
        }
        return result;
    }

    /**
     * Counts every stored entry across all restaurants, unlike the rest_id-filtered list this
     * activity shows.
     */
    public static int countCart(Context c) {
        ArrayList<CartEntity> requestEntities = new Gson().fromJson(Utility.getStringFromPref(c, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
        }.getType());
        return requestEntities.size();
    }

    /**
     * Compares meal ids with equals, so every entry with a matching id is updated, and then saves
     * the whole list.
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

    /**
     * The given list replaces the whole stored cart, so callers pass the full cart (the full list
     * in addToCart, requestEntitiesOld on removal). The total and badges are then refreshed.
     */
    private void updateCart(ArrayList<CartEntity> cart) {
        Gson gson = new Gson();
        Utility.addToPref(CartActivity.this, "cart", gson.toJson(cart));
        Log.i("cart", gson.toJson(cart));
        totalTv.setText(getCartTotal() + "");

        sendBroadcast(new Intent(Utility.REFRESH_CART_BADGE));
        Utility.updateCartBadge(CartActivity.this, menu);

    }

    /**
     * Reads the stored JSON rather than the in-memory lists. It compares each entry's "meal"
     * object "id" to the item's meal id, ignoring case. A parse error is printed and treated as
     * not in cart.
     */
    private boolean isInCart(CartEntity item) {
        try {
            Log.i("cart", Utility.getStringFromPref(CartActivity.this, "cart", "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(CartActivity.this, "cart", "[]"));
            Log.i("cart", cart.length() + "");
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(item.getPlaceService().getId())) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the plain subtotal as a string and, as a side effect, fills feeTv, deliver_tv and
     * total2Tv. Example: one entry of quantity 2 at price 10 with contents worth 2 gives 24. A
     * "fee" of 25 removes 6, leaving 18. That is under a "Fee_threshold" of 50, so a "deliver_fee"
     * of 5 is added; total2Tv shows 23.0 and the method returns "24.0".
     */
    private String getCartTotal() {
        double totals = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (requestEntities != null && !requestEntities.isEmpty()) {
            for (CartEntity entity : requestEntities) {
                totals = totals + (entity.getQuantity() * (Float.parseFloat(entity.getPlaceService().getPrice())));
                totals = totals + (entity.getQuantity() * (getContentsPrice(entity.getPlaceService())));
            }
            double first = totals;
            String feepercent = Utility.getStringFromPref(CartActivity.this, "fee", "0");
            // The "fee" preference is a percentage of the subtotal, and this amount is taken off
            // before the threshold check.
            double fee = (totals * (Double.parseDouble(feepercent) / 100));
            feeTv.setText(feepercent);
            totals = totals - fee;
            // Under the threshold the stored delivery fee is shown in deliver_tv and added.
            if (Double.parseDouble(Utility.getStringFromPref(CartActivity.this, "Fee_threshold", "0")) > totals) {
                deliver_tv.setText(Utility.getStringFromPref(CartActivity.this, "deliver_fee", "0"));
                totals = totals + Double.parseDouble(deliver_tv.getText().toString());
            } else {
                deliver_tv.setText("0");
            }
            // Rounds the fee to two decimals for display only; totals already used the unrounded
            // value. Example: 1.2345 becomes 123.45, rounds to 123, and shows as 1.23.
            fee = (double) Math.round((fee * 100)) / 100;
            feeTv.setText(fee + "   (" + feepercent + ")");
            total2Tv.setText(totals + "");
            stringBuilder.append(first);
        } else {
            // On an empty list only "0" is returned. feeTv, deliver_tv and total2Tv keep whatever
            // they showed before.
            stringBuilder.append(0);
        }

        return stringBuilder.toString();
    }

    /**
     * Adds getContentPrice over every content of the meal, whether selected or not. A meal with no
     * contents gives 0.
     */
    private float getContentsPrice(Meal meal) {
        float price = 0;
        for (Content content : meal.getContents()) {
            price = price + content.getContentPrice();
        }
        return price;
    }


    /**
     * Reads the requestEntities field on every call, so reassigning that field and then calling
     * notifyDataSetChanged shows the new list.
     */
    public class CartAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_list_item, parent, false);


            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final CartEntity item = requestEntities.get(position);
            holder.mealNameTv.setText(item.getPlaceService().getName());
            // Row price: quantity times meal price, plus each selected content's getContentPrice
            // times quantity. Example: quantity 3, price "4" and one selected content at 1 gives
            // quantityTv "12.0  = 4 * 3" and priceTv "15.0".
            double summ = item.getQuantity() * Double.parseDouble(item.getPlaceService().getPrice());
            holder.quantityTv.setText(summ + "  " + "= " + item.getPlaceService().getPrice() + " * " + item.getQuantity());
            String cconetent = "";

            for (Content content : item.getMeal().getContents()) {
                if (content.is_selected_level()) {
                    // Each selected content is appended as name(price) followed by ", ", so the
                    // last one also ends with the separator.
                    cconetent += (content.getName() + "(" + content.getPrice()) + ")" + ", ";
                    summ = summ + content.getContentPrice() * item.getQuantity();
                }
            }
            holder.contents_tv.setText(cconetent);

            holder.priceTv.setText(summ + "");
            holder.currency_tv.setText(currency);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens MealActivity with this entry's meal and a "type" extra
                    // of "0".
                    Intent intent = new Intent(CartActivity.this, MealActivity.class);
                    intent.putExtra("meal", item.getPlaceService());
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            Log.i("url", "https://shop.example/delivery/uploads/meals/" + item.getPlaceService().getFeatured_image());
            // Loads the remote meal image into the circle view. On failure the listener tries a
            // local file, and returning false leaves Glide's usual error handling in place.
            Glide.with(App.getInstance())
                    .load("https://shop.example/delivery/uploads/meals/" + item.getPlaceService().getFeatured_image())
                    .error(R.drawable.image_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        // falls back to the locally stored product image
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // The fallback path is the app's files directory plus /products/p,
                            // then the meal id, then .gif, with the placeholder shown if that file
                            // also fails.
                            Glide.with(App.getInstance())
                                    .load(new File(App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + item.getPlaceService().getId() + ".gif"))
                                    .asBitmap()
                                    .error(R.drawable.image_placeholder)

                                    .into(holder.cartItemImageTv);
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.cartItemImageTv);
            holder.removeCartItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(CartActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.confirm))
                            .setContentText(getString(R.string.delete_cart_item_message))
                            .setTitleText("")

                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    //delete from cart
                                    requestEntities.remove(item);
                                    // The entry is removed from both lists because the filtered
                                    // list shares its objects with the full list.
                                    requestEntitiesOld.remove(item);

                                    // The position is read from the holder at click time, so it
                                    // stays correct even if rows above it were removed after this
                                    // row was bound.
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    updateCart(requestEntitiesOld);
                                    // Tells other screens to reload their meal lists after the
                                    // cart has been saved without this entry.
                                    sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Each count query also shows the empty-box image when the filtered list is empty and
            // hides it otherwise.
            if (requestEntities.isEmpty()) {
                emptyBox.setVisibility(View.VISIBLE);
            } else {
                emptyBox.setVisibility(View.GONE);
            }
            return requestEntities.size();
        }


    }

    /**
     * Reloads the stored cart with the same rest_id filter that initCart and newInitCart apply.
     */
    public class RefreshCartReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike initCart and newInitCart, no "meal" extra is merged and no empty-cart dialog
            // is shown. The receiver only reloads the lists and refreshes the views.
            requestEntitiesOld = new Gson().fromJson(Utility.getStringFromPref(CartActivity.this, "cart", "[]"), new TypeToken<ArrayList<CartEntity>>() {
            }.getType());
            requestEntities = new ArrayList<>();
            for (int i = 0; i < requestEntitiesOld.size(); i++) {
                if (requestEntitiesOld.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id")))
                    requestEntities.add(requestEntitiesOld.get(i));
            }
            cartAdapter.notifyDataSetChanged();
            totalTv.setText("" + getCartTotal());
        }
    }

    /**
     * Builds the "order" parameter from the filtered list. Each entry becomes an object with
     * meal_id, quantity, price, notes and a contents array holding only the selected contents,
     * each with content_id, price and selected_level.
     */
    public String getOrderAsJson() {
        JSONArray jsonArray = new JSONArray();

        for (CartEntity entity : requestEntities) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("meal_id", entity.getPlaceService().getId());
                jsonObject.put("quantity", entity.getQuantity());
                jsonObject.put("price", entity.getPlaceService().getPrice());
                jsonObject.put("notes", entity.getPlaceService().getNotes());
                JSONArray contentsjsonArray = new JSONArray();
                for (Content content : entity.getPlaceService().getContents()) {
                    // A JSON object is created for every content, but only selected ones are added
                    // to the array.
                    JSONObject object = new JSONObject();
                    if (content.is_selected_level()) {
                        object.put("content_id", content.getId());
                        object.put("price", content.getContentPrice());
                        object.put("selected_level", content.getSelected_level());
                        contentsjsonArray.put(object);

                    }
                }
                jsonObject.put("contents", contentsjsonArray);
                jsonObject.put("price", entity.getPlaceService().getPrice());
                jsonArray.put(jsonObject);

            } catch (JSONException e) {
                // An entry that fails to serialize is left out of the array, and the other entries
                // are still sent.
                e.printStackTrace();
            }
        }
        Log.d("cartgson", jsonArray.toString());
        return jsonArray.toString();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its configured fonts to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
