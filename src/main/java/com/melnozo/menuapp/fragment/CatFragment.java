/*
 * Lists the meals of one category, fetching them from a remote service when the device is online
 * and storing them in the local database, or reading that stored copy when offline. onCreateView
 * wires the views, picks the cart key, registers a refresh receiver and starts the first load;
 * getCatMeals and the offline paths replace the shared meals list that MealsAdapter renders. Each
 * row lets the user pick a quantity and add the meal to a cart kept as JSON in preferences under
 * cart_name, which depends on the order handed over by the host activity. Helpers for grid spacing
 * and auto-fitting column counts sit alongside.
 */
package com.melnozo.menuapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import android.widget.LinearLayout;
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
import com.melnozo.menuapp.ActvityViewSubCatFragment;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.CatActivity;
import com.melnozo.menuapp.MealActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Category;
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

public class CatFragment extends Fragment {


    /**
     * Filter for the receiver registered in onCreateView; it matches only the
     * Utility.REFRESH_MEALS_LIST action.
     */
    IntentFilter intentFilter;
    @BindView(R.id.meals_recycler_view)
    RecyclerView mealsRecyclerView;
    @BindView(R.id.progress_view)
    CircularProgressView progressView;
    /**
     * Shared by the adapter and every loader; loads replace the whole list rather than editing it,
     * so each replacement is followed by notifyDataSetChanged.
     */
    ArrayList<Meal> meals = new ArrayList<>();
    MealsAdapter mealsAdapter;
    RefreshbroadCastReciever refreshbroadCastReciever;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.empty_box)
    ImageView emptyBox;
    /**
     * Index of this fragment as set by its owner; only the value 0 lets the first row start the
     * guided showcase.
     */
    int position = 0;
    /**
     * Set once the showcase has run, so rebinding row 0 later does not start it again.
     */
    private boolean viewed_case = false;
    private String mParam1;
    private String mParam2;
    private String currency;
    @BindView(R.id.swipe_to_refresh)
    SwipeRefreshLayout swipeToRefresh;
    /**
     * Order taken from the host activity; when present it changes cart_name and is passed on to
     * the meal detail screen.
     */
    Order order = null;
    /**
     * Preferences key for the cart JSON: "cart" by default, or "cart" plus the order id while an
     * order is active, e.g. order 17 gives "cart17".
     */
    String cart_name = "cart";
    /**
     * Working copy of the cart; addToCart reloads it from preferences before updateCartItem edits
     * it in place.
     */
    ArrayList<CartEntity> requestEntities = new ArrayList<>();
    private String last_next_url;

    public CatFragment() {
        // Required empty public constructor
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CatFragment.
     */
    public static CatFragment newInstance(String param1, String param2) {
        CatFragment fragment = new CatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView reads the "category" argument stored here and uses its id for every network and
     * database load.
     */
    public static CatFragment newInstance(Category category) {
        CatFragment fragment = new CatFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_cat, container, false);
        ButterKnife.bind(this, view);
        Log.i("has_order", getActivity().getIntent().hasExtra("order") + "");
        // The cart key has to be fixed before the adapter binds rows, because initFromCart reads
        // each row's quantity from that key.
        if (getActivity().getIntent().hasExtra("order")) {
            order = (Order) getActivity().getIntent().getSerializableExtra("order");
            cart_name = "cart" + order.getId();
        }
        // Final so the snackbar and refresh listeners below can reuse it for their reloads.
        final Category category = (Category) getArguments().get("category");
        currency = Utility.getStringFromPref(getActivity(), "currency", "$");
        refreshbroadCastReciever = new RefreshbroadCastReciever();
        intentFilter = new IntentFilter(Utility.REFRESH_MEALS_LIST);
        // Registered on the activity; onDestroyView unregisters it and nulls the field, which
        // makes the null check in onDetach skip a second unregister.
        getActivity().registerReceiver(refreshbroadCastReciever, intentFilter);
        mealsAdapter = new MealsAdapter();
        mealsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mealsRecyclerView.setAdapter(mealsAdapter);
        // The swipe gesture is switched off; the layout still serves as a loading indicator
        // through setRefreshing.
        swipeToRefresh.setEnabled(false);
        // Indefinite snackbar shown while offline. Its retry action reloads from the network if a
        // connection is back; otherwise it shows itself again and falls back to the meals cached
        // for this category.
        final Snackbar snackbar = Snackbar
                .make(getActivity().getWindow().getDecorView(), R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swipeToRefresh.setRefreshing(false);
                        if (Utility.isConnectingToInternet(getActivity())) {
                            progressView.setVisibility(View.VISIBLE);
                            getCatMeals(category);
                        } else {
                            snackbar.show();
                            meals = App.getInstance().getDbHelper().getMeals(category.getId());
                            mealsAdapter.notifyDataSetChanged();
                        }
                    }
                });
        // Mirrors the startup logic: offline shows cached meals and the snackbar, online dismisses
        // it and fetches.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!Utility.isConnectingToInternet(getActivity())) {
                    progressView.setVisibility(View.INVISIBLE);
                    snackbar.show();
                    meals = App.getInstance().getDbHelper().getMeals(category.getId());
                    mealsAdapter.notifyDataSetChanged();
                } else {
                    snackbar.dismiss();
                    getCatMeals(category);
                    swipeToRefresh.setRefreshing(false);
                }
            }
        });
        // Initial load. Offline reads the meals stored in the database for this category id.
        // Online fetches them, and a successful fetch stores them again for later offline use.
        if (!Utility.isConnectingToInternet(getActivity())) {
            progressView.setVisibility(View.INVISIBLE);
            meals = App.getInstance().getDbHelper().getMeals(category.getId());
            mealsAdapter.notifyDataSetChanged();
            snackbar.show();
        } else {
            swipeToRefresh.setRefreshing(false);
            snackbar.dismiss();
            getCatMeals(category);
        }
        return view;
    }

    @Override
    public void onDetach() {
        if (refreshbroadCastReciever != null)
            getActivity().unregisterReceiver(refreshbroadCastReciever);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refreshbroadCastReciever);
        // Nulling the field matters because onDetach runs afterwards, and Android throws
        // IllegalArgumentException when the same receiver is unregistered twice.
        refreshbroadCastReciever = null;
        super.onDestroyView();
    }

    /**
     * Posts the form fields from getParams to the category's meals endpoint through the app-wide
     * Volley queue. The refresh indicator turns on here and stays on until one of the two
     * listeners runs.
     */
    private void getCatMeals(final Category category) {
        swipeToRefresh.setRefreshing(true);
        String uri = Uri.parse("https://restaurant-service.example/delivery/Api/getMealsByCategory/" + category.getId())
                .buildUpon()
                .build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeToRefresh.setRefreshing(false);
                Log.i("response", response);
                progressView.setVisibility(View.INVISIBLE);
                try {

                    // Going through JSONArray first means a body that is not a JSON array throws
                    // JSONException and leaves meals and the database unchanged; a valid array
                    // replaces meals and is saved under the category id.
                    meals = new Gson().fromJson(new JSONArray(response).toString(),
                            new TypeToken<ArrayList<Meal>>() {
                            }.getType());
                    App.getInstance().getDbHelper().insertMeals(meals, category.getId());
                    mealsAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previously shown meals stay; only the loading indicators are
                // cleared.
                progressView.setVisibility(View.INVISIBLE);
                swipeToRefresh.setRefreshing(false);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();
                map.put("admin", Utility.getAdminId(getActivity()));
                map.put("token", Utility.getToken(App.getInstance()));
                map.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                map.put("lang", Utility.getLangDefult(getActivity()));
                return map;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Finds the cart entry whose "meal" id matches the item's id, ignoring case. It copies that
     * entry's stored contents onto the item and returns the entry. With no match, or with cart
     * JSON that cannot be parsed, it returns an empty object, so callers fall back to defaults
     * such as quantity 1.
     */
    private JSONObject initFromCart(Meal item) {

        Log.i("cart_name", cart_name);

        try {
            Log.i("cart", Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            Log.i("cart", cart.length() + "");
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(item.getId())) {


                    ArrayList<Content> content = new Gson().fromJson(cart.getJSONObject(i).optJSONObject("meal").getJSONArray("contents").toString(), new TypeToken<ArrayList<Content>>() {
                    }.getType());
                    item.setContents(content);
                    return cart.getJSONObject(i);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }


    /**
     * Reloads the cart from preferences, then appends the meal if its id is not stored yet, or
     * otherwise overwrites the stored entry. The quantity replaces the old one rather than adding
     * to it: a meal stored with 2 and added again with 3 ends at 3. The success toast shows in
     * both cases.
     */
    private void addToCart(Meal meal, int quantity) {

        CartEntity cartEntity = new CartEntity(meal, quantity);
        requestEntities = new Gson().fromJson(Utility.getStringFromPref(getActivity(), cart_name, "[]"),
                new TypeToken<ArrayList<CartEntity>>() {
                }.getType());
        if (!isInCart(cartEntity.getPlaceService().getId())) {
            requestEntities.add(cartEntity);
            updateCart(requestEntities);
        } else {
            updateCartItem(cartEntity);
        }

        Toasty.success(getActivity(), getString(R.string.added_successfully), Toast.LENGTH_SHORT, true).show();


    }

    /**
     * Copies the quantity and meal onto every entry with the same id, then saves the whole list.
     * It relies on addToCart having just reloaded requestEntities from preferences.
     */
    private void updateCartItem(CartEntity placeService) {

        for (CartEntity cEntity : requestEntities) {
            if (cEntity.getPlaceService().getId().equals(placeService.getPlaceService().getId())) {
                cEntity.setQuantity(placeService.getQuantity());
                cEntity.setPlaceService(placeService.getPlaceService());
                Log.i("cartEntity", new Gson().toJson(cEntity));
            }
        }
        updateCart(requestEntities);

    }

    /**
     * Serializes the full list with Gson and overwrites whatever was stored under cart_name.
     */
    private void updateCart(ArrayList<CartEntity> carts) {


        Gson gson = new Gson();
        Utility.addToPref(getActivity(), cart_name, gson.toJson(carts));
        Log.i("cart", gson.toJson(carts));

    }

    /**
     * Scans the stored cart JSON for an entry whose "meal" id equals meal_id, ignoring case; JSON
     * that cannot be parsed counts as not in the cart.
     */
    private boolean isInCart(String meal_id) {

        try {
            Log.i("cart", Utility.getStringFromPref(getActivity(), cart_name, "[]"));
            JSONArray cart = new JSONArray(Utility.getStringFromPref(getActivity(), cart_name, "[]"));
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
     * Re-reads the order from the host activity, which must be a CatActivity, and switches
     * cart_name if there is one. It then rebinds all rows so their quantities are read again from
     * that cart.
     */
    private void refreshItems() {
        order = ((CatActivity) getActivity()).getOrder();
        if (order != null) {

            cart_name = "cart" + order.getId();
        }
        mealsAdapter.notifyDataSetChanged();
    }

    /**
     * Runs refreshItems for each broadcast that matches intentFilter.
     */
    class RefreshbroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshItems();
        }
    }

    class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MealsAdapter.ViewHolder holder, final int position) {

            // Rows hide their cart and quantity controls when Utility.hasOrders reports false for
            // the current activity.
            if (!Utility.hasOrders(getActivity())) {
                holder.cartImageView.setVisibility(View.GONE);
                holder.quantityDecBtn.setVisibility(View.GONE);
                holder.quantityIncBtn.setVisibility(View.GONE);
                holder.quantityTv.setVisibility(View.GONE);
            }


            holder.productItemPriceTv.setText(meals.get(holder.getAdapterPosition()).getPrice());
            holder.productItemNameTv.setText(meals.get(holder.getAdapterPosition()).getName());

            Log.i("url", "https://restaurant-service.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image());
            // Loads the meal's featured image from the server's meal uploads path; the listener
            // below handles a failed load.
            Glide.with(App.getInstance())

                    .load("https://restaurant-service.example/delivery/uploads/meals/" + meals.get(position).getFeatured_image())
                    .error(R.drawable.image_placeholder)

                    .listener(new RequestListener<String, GlideDrawable>() {

                        // Falls back to the locally stored product image when the remote one fails
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // The fallback file is the product image saved in the app's files
                            // directory under products, named p plus the meal id with a .gif
                            // extension.
                            Log.d("offline_img", App.getInstance().getFilesDir().getAbsolutePath() + "/products/p"
                                    + meals.get(position).getId()
                                    + ".gif");
                            Glide.with(App.getInstance())

                                    .load(new File(App.getInstance().getFilesDir().getAbsolutePath() + "/products/p"
                                            + meals.get(position).getId() + ".gif"))
                                    .asBitmap()
                                    .error(R.drawable.image_placeholder)
                                    .into(holder.catElmIv);

                            // Returning false lets Glide carry on with its normal failure handling
                            // for the remote request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            return false;
                        }
                    })
                    .into(holder.catElmIv);
            holder.currencyTv.setText(currency);
            // Single-element array so the click listeners can change the count
            final int quantity[] = {1};
            // Starts from the quantity stored in the cart for this meal, or 1 if it is not there;
            // a cart entry with quantity 4 shows 4. initFromCart also copies the stored contents
            // onto the meal object.
            quantity[0] = initFromCart(meals.get(position)).optInt("quantity", 1);
            holder.quantityTv.setText(quantity[0] + "");
            holder.quantityIncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    quantity[0]++;
                    holder.quantityTv.setText(quantity[0] + "");
                }
            });
            holder.quantityDecBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The decrement button stops at 1, so the buttons never push the count below
                    // 1.
                    if (quantity[0] > 1)
                        quantity[0]--;
                    holder.quantityTv.setText(quantity[0] + "");
                }
            });


            // Tapping the image or the whole row opens the sub-category screen for parent meals
            // (is_parent "1") and the meal detail screen for the rest, passing the order when
            // there is one.
            holder.catElmIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meals.get(holder.getAdapterPosition()).getIs_parent().equals("1")) {
                        Intent i = new Intent(getActivity(), ActvityViewSubCatFragment.class);
                        i.putExtra("meal_id", meals.get(holder.getAdapterPosition()).getId());
                        startActivity(i);

                    } else {


                        Intent intent = new Intent(getActivity(), MealActivity.class);
                        intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                        intent.putExtra("type", "0");
                        if (order != null)
                            intent.putExtra("order", order);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (meals.get(holder.getAdapterPosition()).getIs_parent().equals("1")) {
                        Intent i = new Intent(getActivity(), ActvityViewSubCatFragment.class);
                        i.putExtra("meal_id", meals.get(holder.getAdapterPosition()).getId());
                        startActivity(i);

                    } else {

                        Intent intent = new Intent(getActivity(), MealActivity.class);
                        intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                        intent.putExtra("type", "0");

                        if (order != null)
                            intent.putExtra("order", order);

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });

            // Parent meals show only the forward arrow; other meals show the quantity and price
            // sections instead.
            if (meals.get(holder.getAdapterPosition()).getIs_parent().equals("1")) {
                holder.img_go_sub.setVisibility(View.VISIBLE);
                holder.lay_go_sub.setVisibility(View.GONE);
                holder.lay_price.setVisibility(View.GONE);

            } else {
                holder.img_go_sub.setVisibility(View.GONE);
                holder.lay_go_sub.setVisibility(View.VISIBLE);
                holder.lay_price.setVisibility(View.VISIBLE);

            }
            holder.img_go_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ActvityViewSubCatFragment.class);
                    i.putExtra("meal_id", meals.get(holder.getAdapterPosition()).getId());
                    startActivity(i);
                }
            });
            holder.cartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adding to the cart needs the stored login flag; without it the login prompt
                    // is shown instead.
                    boolean isLogin = Utility.getBooleanFromPref(getActivity(), "isLogin", false);
                    if (!isLogin) {
                        Utility.ViewMsgReqerLogin(getActivity());

                    } else {

                        // Meals that carry contents are not added from the list; the tap opens the
                        // same screens as a row click.
                        if (meals.get(holder.getAdapterPosition()).getContents().size() > 0) {
                            if (meals.get(holder.getAdapterPosition()).getIs_parent().equals("1")) {
                                Intent i = new Intent(getActivity(), ActvityViewSubCatFragment.class);
                                i.putExtra("meal_id", meals.get(holder.getAdapterPosition()).getId());
                                startActivity(i);

                            } else {
                                Intent intent = new Intent(getActivity(), MealActivity.class);
                                intent.putExtra("meal", meals.get(holder.getAdapterPosition()));
                                intent.putExtra("type", "0");
                                if (order != null)
                                    intent.putExtra("order", order);
                                startActivity(intent);

                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } else {

                            // Reads the count from the label rather than from quantity[0]; every
                            // change to quantity[0] also updates the label, so both hold the same
                            // value.
                            if (Integer.valueOf(holder.quantityTv.getText().toString()) == 0) {
                                Utility.showToast(getString(R.string.nededd_quntty), false);
                            } else {
                                addToCart(meals.get(holder.getAdapterPosition()), quantity[0]);

                                // After saving, counts the entries in the "cart" preference whose
                                // rest_id matches the current restaurant, and shows that number on
                                // the activity's cart button when it exists.
                                ArrayList<CartEntity> requestEntities_new = new ArrayList<>();
                                ArrayList<CartEntity> requestEntities = new Gson().fromJson(Utility.getStringFromPref(getActivity(), "cart", "[]"),
                                        new TypeToken<ArrayList<CartEntity>>() {
                                        }.getType());
                                for (int i = 0; i < requestEntities.size(); i++) {
                                    if (requestEntities.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id"))) {
                                        requestEntities_new.add(requestEntities.get(i));
                                    }
                                }
                                if (CatActivity.cart_fab != null) {
                                    CatActivity.cart_fab.setCount(requestEntities_new.size());
                                }
                            }
                        }
                    }
                }
            });
            // The guided tour runs once per fragment instance, on the first row of the fragment
            // whose position is 0, and needs the host to be a CatActivity.
            if (holder.getAdapterPosition() == 0 && CatFragment.this.position == 0 && !viewed_case) {
                ((CatActivity) getActivity()).showCase(holder.itemView, holder.quantityIncBtn, holder.quantityDecBtn, holder.cartImageView);
                viewed_case = true;

            }
        }

        @Override
        public int getItemCount() {
            // Besides returning the count, this shows or hides the empty-state image each time the
            // RecyclerView asks, so an empty list shows the image after notifyDataSetChanged.
            if (meals.isEmpty())
                emptyBox.setVisibility(View.VISIBLE);
            else
                emptyBox.setVisibility(View.INVISIBLE);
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

            @BindView(R.id.lay_go_sub)
            LinearLayout lay_go_sub;
            @BindView(R.id.lay_price)
            LinearLayout lay_price;
            @BindView(R.id.img_go_sub)
            ImageView img_go_sub;


            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated view fields from the row layout; every listed id must exist
                // in meal_list_item.
                ButterKnife.bind(this, itemView);
            }


        }

    }

    /**
     * Spreads a fixed spacing evenly across grid columns. It acts only when the RecyclerView uses
     * a GridLayoutManager and leaves the offsets untouched otherwise.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final boolean includeEdge;
        private int spacing;

        public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

                int spanCount = layoutManager.getSpanCount();
                int position = parent.getChildAdapterPosition(view);
                int column = position % spanCount;

                if (includeEdge) {
                    // With edges, spacing 12 and 3 spans give columns 0, 1 and 2 a left of 12, 8
                    // and 4 and a right of 4, 8 and 12. Every gap, the outer edges included,
                    // therefore totals 12. Only the first row gets top spacing, and every row gets
                    // bottom spacing.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;

                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    // Without edges, the same numbers give a left of 0, 4 and 8 and a right of 8,
                    // 4 and 0. Inner gaps still total 12, the outer edges get none, and only rows
                    // after the first get top spacing.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    if (position >= spanCount) {
                        outRect.top = spacing;
                    }
                }
            }
        }
    }

    /**
     * Derives the span count from the usable width (height when horizontal) divided by a target
     * column width. The count is recomputed at the next layout after the column width changes.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {
        private int mColumnWidth;
        /**
         * Starts true so that the first layout with a known size computes the span count.
         */
        private boolean mColumnWidthChanged = true;


        public GridAutofitLayoutManager(Context context, int columnWidth) {
            // Starts with one span; the real count is set in onLayoutChildren once the view has a
            // size.
            super(context, 1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        public GridAutofitLayoutManager(Context context, int unit, int columnWidth) {
            super(context, 1);

            // Converts columnWidth from the given unit, such as COMPLEX_UNIT_DIP, into pixels
            // before it is checked.
            int pixColumnWidth = (int) TypedValue.applyDimension(
                    unit,
                    columnWidth,
                    context.getResources().getDisplayMetrics()
            );
            setColumnWidth(checkedColumnWidth(context, pixColumnWidth));
        }


        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
            super(context, 1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }


        private int checkedColumnWidth(Context context, int columnWidth) {
            // Non-positive widths fall back to 48dp in pixels, e.g. 144 px at a display density of
            // 3.
            if (columnWidth <= 0) {

                columnWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        48,
                        context.getResources().getDisplayMetrics()
                );
            }
            return columnWidth;
        }


        public void setColumnWidth(int newColumnWidth) {
            // Ignores non-positive or unchanged widths, so the span count is recomputed only after
            // a real change.
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int width = getWidth();
            int height = getHeight();
            // Waits until both the column width and the view's size are known; until then the
            // current span count is kept.
            if (mColumnWidthChanged && mColumnWidth > 0 && width > 0 && height > 0) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }
                // For example, 1080 px of usable width with 300 px columns gives 3 spans. A space
                // narrower than one column still gives 1 span, which keeps the count positive.
                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                mColumnWidthChanged = false;
            }
            super.onLayoutChildren(recycler, state);
        }
    }


}
