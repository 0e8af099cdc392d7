/*
 * Shows the meals of one sub-category as a list, lets the user pick a quantity for each meal, and
 * stores cart entries as a JSON array in preferences. onCreate binds the views, reads meal_id from
 * the launching intent and, when online, calls getCatMeals. That method posts token, meal_id and
 * language, replaces the shared meals list with the reply's "meals" array, and notifies
 * MealsAdapter. The adapter renders each meal and seeds its quantity from the stored cart through
 * initFromCart. Its cart icon either opens MealActivity or calls addToCart, which goes through
 * isInCart and updateCartItem to updateCart to rewrite the stored list. GridSpacesItemDecoration
 * and GridAutofitLayoutManager compute spacing and column counts for grid layouts.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All state lives in instance fields that the inner adapter reads directly, so the network
 * callback only has to swap meals and notify the adapter.
 */
public class ActvityViewSubCatFragment extends BaseActivity {

    @BindView(R.id.meals_recycler_view)
    RecyclerView mealsRecyclerView;
    MealsAdapter mealsAdapter;
    /**
     * Starts empty, so getItemCount returns 0 before the first reply; getCatMeals assigns a new
     * list instead of mutating this one.
     */
    ArrayList<Meal> meals = new ArrayList<Meal>();
    @BindView(R.id.progress_view)
    CircularProgressView progressView;
    @BindView(R.id.swipe_to_refresh)
    SwipeRefreshLayout swipeToRefresh;
    @BindView(R.id.empty_box)
    ImageView emptyBox;
    IntentFilter intentFilter;
    private String last_next_url;
    private String currency;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The outer position exposed by getPosition/setPosition. The onBindViewHolder parameter of the
     * same name shadows it, which is why the adapter qualifies it with the outer class.
     */
    int position = 0;
    private boolean viewed_case = false;
    /**
     * Forwarded to MealActivity as the "order" extra only when non-null.
     */
    Order order = null;
    /**
     * Preference key of the stored cart array, used by initFromCart, addToCart, isInCart and
     * updateCart; the badge count in the adapter reads the literal "cart", which is the same
     * value.
     */
    String cart_name = "cart";
    /**
     * Sent as the meal_id form field; it stays empty when the intent has no extras, and becomes
     * null if extras exist without that key.
     */
    String meal_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context must be in place before setContentView inflates the layout, so that
        // the font library can act on the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    ArrayList<CartEntity> requestEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_cat);
        // Must follow setContentView, because the annotated fields are looked up in the inflated
        // layout and stay null before this call.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meal_id = extras.getString("meal_id");//The key argument here must match that used in the other activity
        }
        // Falls back to the dollar sign when no currency was saved; each row shows this value next
        // to the price.
        currency = Utility.getStringFromPref(this, "currency", "$");
        intentFilter = new IntentFilter(Utility.REFRESH_MEALS_LIST);
        mealsAdapter = new MealsAdapter();
        mealsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mealsRecyclerView.setAdapter(mealsAdapter);
        // The pull gesture is disabled, but setRefreshing still shows the spinner while
        // getCatMeals runs.
        swipeToRefresh.setEnabled(false);
        // Indefinite length keeps the message up until retry or dismiss; one instance is shared by
        // the retry action, the refresh listener and the startup check.
        final Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), R.string.no_internet, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any spinner first; getCatMeals turns it on again once a request is sent.
                swipeToRefresh.setRefreshing(false);

                // Connectivity is re-checked on each tap; when still offline the snackbar is shown
                // again, because tapping its action dismisses it.
                if (Utility.isConnectingToInternet(ActvityViewSubCatFragment.this)) {
                    progressView.setVisibility(View.VISIBLE);
                    getCatMeals(meal_id);
                } else {
                    snackbar.show();
                }
            }
        });
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utility.isConnectingToInternet(ActvityViewSubCatFragment.this)) {
                    progressView.setVisibility(View.INVISIBLE);
                    snackbar.show();
                } else {
                    snackbar.dismiss();
                    getCatMeals(meal_id);
                    // Runs right after the request is queued, not when it completes; the reply is
                    // handled later in the callbacks.
                    swipeToRefresh.setRefreshing(false);
                }
            }


        });

        // The first load happens only when online; otherwise the list stays empty until retry.
        if (!Utility.isConnectingToInternet(ActvityViewSubCatFragment.this)) {
            progressView.setVisibility(View.INVISIBLE);
            snackbar.show();
        } else {
            swipeToRefresh.setRefreshing(false);
            snackbar.dismiss();
            getCatMeals(meal_id);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both callbacks hide the progress view and stop the spinner, so every request ends with the
     * loading UI cleared, whether it succeeds or fails.
     */
    private void getCatMeals(final String meal_id) {

        swipeToRefresh.setRefreshing(true);
        Uri.Builder builder = Uri.parse("https://menuapp.example/delivery/Api/getSubMeals").buildUpon();
        final String url = builder.build().toString();

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        swipeToRefresh.setRefreshing(false);

                        Log.i("response", response);
                        progressView.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Replaces the whole list reference, which the adapter reads on every
                            // call. If the reply has no "meals" array, getJSONArray throws
                            // JSONException and the previous list stays.
                            meals = new Gson().fromJson(obj.getJSONArray("meals").toString(),
                                    new TypeToken<ArrayList<Meal>>() {
                                    }.getType());

                            // An empty result shows a toast as well as the empty-box image;
                            // getItemCount applies the same visibility rule on each count.
                            if (meals.isEmpty()) {
                                Toast.makeText(ActvityViewSubCatFragment.this, R.string.no_result, Toast.LENGTH_LONG).show();
                                emptyBox.setVisibility(View.VISIBLE);
                            } else {
                                emptyBox.setVisibility(View.INVISIBLE);
                            }
                            mealsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading UI is reset and the error logged; the current list
                // and the empty-box state stay as they were.
                progressView.setVisibility(View.INVISIBLE);
                swipeToRefresh.setRefreshing(false);
                error.printStackTrace();
            }


        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("token", Utility.getToken(App.getInstance()));
                // Uses the final parameter captured by this anonymous class, not the meal_id
                // field.
                hashMap.put("meal_id", meal_id);
                hashMap.put("lang", Utility.getLangDefult(ActvityViewSubCatFragment.this));


                return hashMap;
            }
        };
        // Add the request to the RequestQueue.
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Keeps no data of its own; every call indexes the outer meals list.
     */
    class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meal_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Without orders the cart icon and quantity controls are hidden, leaving only image,
            // name, price and currency.
            if (!Utility.hasOrders(ActvityViewSubCatFragment.this)) {
                holder.cartImageView.setVisibility(View.GONE);
                holder.quantityDecBtn.setVisibility(View.GONE);
                holder.quantityIncBtn.setVisibility(View.GONE);
                holder.quantityTv.setVisibility(View.GONE);
            }
            holder.productItemPriceTv.setText(meals.get(holder.getAdapterPosition()).getPrice());
            holder.productItemNameTv.setText(meals.get(holder.getAdapterPosition()).getName());
            Log.i("url", "https://menuapp.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image());

            final Meal meal = meals.get(position);
            // If the remote image fails, the listener loads a local GIF named after the meal id;
            // for id 12 that is the app files directory plus "/products/p12.gif". The placeholder
            // is shown when that file also fails.
            Glide.with(App.getInstance()).load("https://menuapp.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image()).error(R.drawable.image_placeholder).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Log.d("offline_img", App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + meal.getId() + ".gif");
                    Glide.with(App.getInstance()).load(new File(App.getInstance().getFilesDir().getAbsolutePath() + "/products/p" + meal.getId() + ".gif")).asBitmap().error(R.drawable.image_placeholder).into(holder.catElmIv);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded image into catElmIv as usual.
                    return false;
                }
            }).into(holder.catElmIv);

            holder.currencyTv.setText(currency);

            // A one-element array lets the click listeners below change the count captured for
            // this bind. The count is not written to the cart until the cart icon is tapped.
            final int[] quantity = new int[]{1};
            // Starts from the quantity saved for this meal, or 1 when the meal is not in the cart;
            // initFromCart also copies the saved contents into the meal object.
            quantity[0] = initFromCart(meals.get(position)).optInt("quantity", 1);
            holder.quantityTv.setText("" + quantity[0]);
            holder.quantityIncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quantity[0] = quantity[0] + 1;
                    holder.quantityTv.setText(quantity[0] + "");
                }
            });
            holder.quantityDecBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never drops below 1: at 1 a tap leaves it at 1 and only redraws
                    // the text.
                    if (quantity[0] > 1) {
                        quantity[0] = quantity[0] - 1;
                    }
                    holder.quantityTv.setText(quantity[0] + "");
                }
            });
            // The image and the whole row both open the meal screen with the same extras, and type
            // is always "0" from this list.
            holder.catElmIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActvityViewSubCatFragment.this, MealActivity.class);
                    intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                    intent.putExtra("type", "0");
                    if (order != null) {
                        intent.putExtra("order", order);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActvityViewSubCatFragment.this, MealActivity.class);
                    intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                    intent.putExtra("type", "0");
                    if (order != null) {
                        intent.putExtra("order", order);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            holder.cartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in get the login prompt below, and the cart is left
                    // untouched.
                    boolean isLogin = Utility.getBooleanFromPref(ActvityViewSubCatFragment.this, "isLogin", false);
                    if (isLogin) {
                        // Meals with contents are configured on the meal screen first
                        if(meals.get(holder.getAdapterPosition()).getContents().size()>0){
                            Intent intent = new Intent(ActvityViewSubCatFragment.this, MealActivity.class);
                            intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                            intent.putExtra("type", "0");
                            if (order != null) {
                                intent.putExtra("order", order);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }else
                        if (Integer.valueOf(holder.quantityTv.getText().toString())==0){
                            Utility.showToast(getString(R.string.nededd_quntty),false);
                        }else {
                            // Writes the chosen count to the stored cart: a new entry if the meal
                            // is absent, otherwise the existing entry's quantity is replaced.
                            addToCart(meals.get(holder.getAdapterPosition()), quantity[0]);

                            // Count only cart entries of the current restaurant
                            ArrayList<CartEntity> requestEntitiesNew = new ArrayList<CartEntity>();
                            // Re-reads what addToCart just saved; this local list shadows the
                            // outer requestEntities field.
                            ArrayList<CartEntity> requestEntities = new Gson().fromJson(Utility.getStringFromPref(ActvityViewSubCatFragment.this, "cart", "[]"),
                                    new TypeToken<ArrayList<CartEntity>>() {
                                    }.getType());
                            for (int i = 0; i < requestEntities.size(); i++) {
                                // For example, three stored entries of which two carry the current
                                // rest_id give a badge count of 2.
                                if (requestEntities.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id"))) {
                                    requestEntitiesNew.add(requestEntities.get(i));
                                }
                            }
                            // The badge is a static field of another activity and may be absent,
                            // hence the null check.
                            if (CatActivity.cart_fab != null)
                                CatActivity.cart_fab.setCount(requestEntitiesNew.size());
                        }
                    } else {
                        Utility.ViewMsgReqerLogin(ActvityViewSubCatFragment.this);
                    }

                }

            });

//            Below code execute only once
            if (holder.getAdapterPosition() == 0 && ActvityViewSubCatFragment.this.position == 0 && !viewed_case) {
                viewed_case = true;

            }
        }

        @Override
        public int getItemCount() {
            // Because it runs each time RecyclerView asks for the count, the empty-box image
            // follows the list even outside getCatMeals.
            if (meals.isEmpty()) {
                emptyBox.setVisibility(View.VISIBLE);
            } else {
                emptyBox.setVisibility(View.INVISIBLE);
            }
            return meals.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.cat_elm_iv)
            ImageView catElmIv;
            @BindView(R.id.product_item_name_tv)
            TextView productItemNameTv;
            @BindView(R.id.product_item_price_tv)
            TextView productItemPriceTv;
            @BindView(R.id.quantity_inc_btn)
            Button quantityIncBtn;
            @BindView(R.id.quantity_tv)
            TextView quantityTv;
            @BindView(R.id.quantity_dec_btn)
            Button quantityDecBtn;
            @BindView(R.id.cartImageView)
            ImageView cartImageView;
            @BindView(R.id.currency_tv)
            TextView currencyTv;

            public ViewHolder(View view) {
                super(view);
                // After this call every annotated field refers to a view inside this row.
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Splits the spacing so that every grid column gets the same total horizontal inset. It acts
     * only under a GridLayoutManager; otherwise the offsets stay zero.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private final boolean  includeEdge;

        public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // item position
            int position = parent.getChildAdapterPosition(view);

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                // item column
                int column = position % spanCount;

                if (includeEdge) {
                    // With spacing 12 and 3 spans, columns get left/right insets of 12/4, 8/8 and
                    // 4/12, so each column has 16 in total; the integer division truncates any
                    // remainder.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    // Only the first row gets space on top, and every item gets space below it, so
                    // rows sit one spacing apart with an outer border.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing; // item bottom
                } else {
                    // With spacing 12 and 3 spans, the insets are 0/8, 4/4 and 8/0, so each column
                    // has 8 and the outer edges have none.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                    // Space goes above every row except the first, so there is no top border.
                    if (position >= spanCount) {
                        outRect.top = spacing; // item top
                    }
                }
            }
        }
    }

    /**
     * Returns the stored cart entry whose meal id matches, ignoring case, and replaces the meal's
     * contents with the stored ones. When nothing matches or the JSON will not parse, it returns
     * an empty object, so callers' optInt falls back to its default.
     */
    private JSONObject initFromCart(Meal meal) {
        Log.i("cart_name", cart_name);

        try {

            Log.i("cart", Utility.getStringFromPref(ActvityViewSubCatFragment.this, cart_name, "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(ActvityViewSubCatFragment.this, cart_name, "[]"));
            Log.i("cart", cart.length() + "");
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(meal.getId())) {
                    ArrayList<Content> contents = new Gson().fromJson(cart.getJSONObject(i).optJSONObject("meal").getJSONArray("contents").toString(),
                            new TypeToken<ArrayList<Content>>() {
                            }.getType());
                    meal.setContents(contents);
                    return cart.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private void addToCart(Meal meal, int quantity) {
        CartEntity cartEntity = new CartEntity(meal, quantity);
        // Reloads the stored cart into requestEntities first, so that the list updateCartItem
        // edits matches storage before the change.
        requestEntities = new Gson().fromJson(Utility.getStringFromPref(ActvityViewSubCatFragment.this, cart_name, "[]"),
                new TypeToken<ArrayList<CartEntity>>() {
                }.getType());
        // isInCart checks the stored JSON by meal id, not the list just loaded.
        if (!isInCart(cartEntity.getPlaceService().getId())) {

            requestEntities.add(cartEntity);
            updateCart(requestEntities);


        } else {
            updateCartItem(cartEntity);
        }

        // Shown after both the insert and the update path.
        Toasty.success(ActvityViewSubCatFragment.this, getString(R.string.added_successfully), Toast.LENGTH_SHORT, true).show();

    }

    /**
     * Sets quantity and meal on each entry with the same id, replacing rather than adding: a
     * stored 2 and a chosen 3 give 3. The whole list is then saved.
     */
    private void updateCartItem(CartEntity placeService) {
        for (CartEntity cartEntity :
                requestEntities) {
            if (cartEntity.getPlaceService().getId().equals(placeService.getPlaceService().getId())) {
                cartEntity.setQuantity(placeService.getQuantity());
                cartEntity.setPlaceService(placeService.getPlaceService());
                Log.i("cartEntity", new Gson().toJson(cartEntity));
            }
        }

        updateCart(requestEntities);
    }

    private void updateCart(ArrayList<CartEntity> cart) {
        Gson gson = new Gson();
        // Overwrites the preference with the full serialised list, so the stored cart is always
        // exactly the list passed in.
        Utility.addToPref(this, cart_name, gson.toJson(cart));
        Log.i("cart", gson.toJson(cart));
    }

    /**
     * Matches the id against the stored JSON, ignoring case; returns false for an empty cart, JSON
     * that will not parse, or no match.
     */
    private boolean isInCart(String meal_id) {
        JSONArray cart;
        try {
            Log.i("cart", Utility.getStringFromPref(ActvityViewSubCatFragment.this, cart_name, "[]"));
            cart = new JSONArray(Utility.getStringFromPref(ActvityViewSubCatFragment.this, cart_name, "[]"));
            Log.i("cart", cart.length() + "");
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(meal_id)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Sets the span count to the available width, or height when horizontal, divided by a fixed
     * column width. It recomputes on the next layout after the column width changes.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {

        private int mColumnWidth;
        private boolean mColumnWidthChanged = true;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        public GridAutofitLayoutManager(Context context, int unit, int columnWidth) {
            super(context, 1);
            // Converts columnWidth from the given unit, such as dp, to pixels, truncated to an
            // int.
            int pixColumnWidth = (int)
                    TypedValue.applyDimension(unit, columnWidth, context.getResources().getDisplayMetrics());
            setColumnWidth(checkedColumnWidth(context, pixColumnWidth));
        }


        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
            super(context, 1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }


        private int checkedColumnWidth(Context context, int columnWidth) {
            if (columnWidth <= 0) {
                /* Set default columnWidth value (48dp here). The context is needed to convert it
                from dp, so it can't be a static constant. */
                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        48, context.getResources().getDisplayMetrics());
            }
            return columnWidth;
        }


        public void setColumnWidth(int newColumnWidth) {
            // Ignores non-positive or unchanged widths, so the span count is recomputed only when
            // it can differ.
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int width = getWidth();
            int height = getHeight();
            // Waits until the view has a size; before measuring, getWidth and getHeight are 0, and
            // dividing them would give a wrong span count.
            if (mColumnWidthChanged && mColumnWidth > 0 && width > 0 && height > 0) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }
                // With width 1080, padding 24 on each side and column width 144: 1032 / 144 = 7
                // columns; max keeps at least 1 when the space is narrower than a column.
                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                // Cleared so that later layouts reuse this span count until setColumnWidth changes
                // the width.
                mColumnWidthChanged = false;
            }
            // Lays out the children using the span count set above.
            super.onLayoutChildren(recycler, state);
        }
    }
}
