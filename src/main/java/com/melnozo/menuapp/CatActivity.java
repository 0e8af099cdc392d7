/*
 * Shows menu categories for the stored rest_id as swipeable tabs, each holding a CatFragment, and
 * routes the cart and orders buttons to other screens. onCreate binds views, counts the stored
 * cart entries for the current rest_id, reads an optional Order from the intent and sets up the
 * pager. It then calls getCats to fill categories from the server, or from the local database when
 * offline, and downloadImages to fetch product images one at a time. The order and cart_name
 * fields decide where the cart button leads; onNewIntent resets them and broadcasts a meal-list
 * refresh.
 */
package com.melnozo.menuapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andremion.counterfab.CounterFab;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.custom.ProgressDialog;
import com.melnozo.menuapp.fragment.CatFragment;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Category;
import com.melnozo.menuapp.models.ImageModel;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CatActivity extends BaseActivity {


    /**
     * Backs the pager adapter. getCats replaces the whole list rather than editing it, and the
     * adapter reads this field on every call.
     */
    ArrayList<Category> categories = new ArrayList<>();
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Static, so each onCreate overwrites it with the newest activity's button.
     */
    public static CounterFab cart_fab;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    Toolbar toolbar;
    @BindView(R.id.company_tv)
    TextView companyTv;
    @BindView(R.id.orders_fab)
    FloatingActionButton ordersFab;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private String company;
    String currency = "";
    ProgressDialog progressDialog = new ProgressDialog();
    boolean isLogin;
    /**
     * Position in paths of the image being handled. downloadImages and every download callback
     * advance it in turn.
     */
    int downloadIndex;
    ArrayList<ImageModel> paths;
    /**
     * Non-null when adding to an existing order. The cart button then opens OrderActivity, and
     * cart_name becomes "cart" plus the order id.
     */
    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);



        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        isLogin = Utility.getBooleanFromPref(this, "isLogin", false);

        cart_fab = (CounterFab) findViewById(R.id.fab);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ArrayList<CartEntity> allEntitiesNew = new ArrayList<>();


        // The stored cart holds entries for any rest_id, and only those matching the current
        // rest_id count toward the badge. A missing pref parses as "[]", giving an empty list and
        // a count of 0.
        ArrayList<CartEntity> allEntities = new Gson().fromJson(Utility.getStringFromPref(this, "cart",
                "[]"), new TypeToken<ArrayList<CartEntity>>() {
        }.getType());
        for (int i = 0; i < allEntities.size(); i++) {

            if (allEntities.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id"))) {

                allEntitiesNew.add(allEntities.get(i));


            }
        }
        cart_fab.setCount(allEntitiesNew.size());
        cart_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both destinations need a login; without one, only the login-required message is
                // shown.
                if (!isLogin) {
                    Utility.ViewMsgReqerLogin(CatActivity.this);
                } else {

                    Intent intent = null;

                    if (order != null) {
                        intent = new Intent(CatActivity.this, OrderActivity.class);
                        intent.putExtra("refresh_order", false);
                        intent.putExtra("order", order);

                    } else {
                        intent = new Intent(CatActivity.this, CartActivity.class);

                    }
                    startActivity(intent);
                }


            }
        });


        Log.i("has_order", "CatActivity" + getIntent().hasExtra("order"));
        if (getIntent().hasExtra("order")) {
            order = (Order) getIntent().getSerializableExtra("order");

            // Gives each order its own cart key: an order whose id is 42 yields "cart42". Without
            // an order it stays "cart".
            cart_name = "cart" + order.getId();
        }


        Log.i("topic", "calls" + Utility.getStringFromPref(this, "username"));


        // Subscribes to two messaging topics built from the admin user name, one prefixed "calls_"
        // and one "resturant_".
        FirebaseMessaging.getInstance().subscribeToTopic("calls_" + Utility.getAdminUserName(this));
        FirebaseMessaging.getInstance().subscribeToTopic("resturant_" + Utility.getAdminUserName(this));


        boolean can_confirm_orders = Utility.getBooleanFromPref(this, "can_confirm_orders", false);
        boolean is_confirm_orders = Utility.getStringFromPref(this, "is_confirm_order", "1").equals("1");

        // The orders button shows only when the stored is_confirm_order is "1" (the default when
        // unset) and can_confirm_orders is true. The hasOrders check at the end of onCreate can
        // still hide it.
        if (is_confirm_orders && can_confirm_orders) {

            ordersFab.setVisibility(View.VISIBLE);
        } else {
            ordersFab.setVisibility(View.GONE);

        }
        // Create the adapter that will return a fragment for each category.

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        // Set up the ViewPager with the sections adapter.
        viewpager.setAdapter(mSectionsPagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so their CatFragments are
        // not destroyed and rebuilt while swiping.
        viewpager.setOffscreenPageLimit(10);
        tabs.setupWithViewPager(viewpager, true);


        toolbarLayout.setExpandedTitleMarginBottom(110);
        // Fully transparent ARGB, which hides the title while the toolbar is expanded; companyTv
        // shows the company name instead.
        toolbarLayout.setExpandedTitleColor(Color.parseColor("#00000000"));
        Utility.makeCollapsingToolbarLayoutLooksGood(toolbarLayout);
        setTitle(getString(R.string.categories));
        currency = Utility.getStringFromPref(this, "currency", "$");
        company = Utility.getStringFromPref(this, "company", "");
        // A stored literal "null" string is treated the same as a missing name.
        companyTv.setText(company == null || company.equals("null") ? "" : company);
        // The adapter was attached while categories was still empty. getCats fills it later and
        // calls notifyDataSetChanged.
        getCats();
        downloadImages();


        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        this.registerReceiver(refreshTableNameReciever, refresh_table_intentFilter);
        // When hasOrders is false, both buttons are hidden, whatever was decided above.
        if (!Utility.hasOrders(this)) {
            ordersFab.setVisibility(View.GONE);
            cart_fab.setVisibility(View.GONE);

        }

    }

    String cart_name = "cart";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("has_order", "CatActivity" + intent.hasExtra("order"));


        ArrayList<CartEntity> allEntitiesNew = new ArrayList<>();
        // Same per-rest_id count as onCreate. It reads the "cart" pref no matter what cart_name
        // currently holds.
        ArrayList<CartEntity> allEntities = new Gson().fromJson(Utility.getStringFromPref(this,
                "cart",
                "[]"),
                new TypeToken<ArrayList<CartEntity>>() {
                }.getType());
        for (int i = 0; i < allEntities.size(); i++) {

            if (allEntities.get(i).getRest_id().equals(Utility.getStringFromPref(App.getInstance(), "rest_id"))) {

                allEntitiesNew.add(allEntities.get(i));


            }
        }
        cart_fab.setCount(allEntitiesNew.size());
        Log.d("dddddddddddddddsize ", " " + allEntities.size());

        // With an order, the cart key becomes per-order; without one, both order and key go back
        // to their defaults. Either way, REFRESH_MEALS_LIST is broadcast so receivers reload their
        // meals.
        if (intent.hasExtra("order")) {
            order = (Order) intent.getSerializableExtra("order");
            cart_name = "cart" + order.getId();
            sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));

        } else {

            order = null;

            cart_name = "cart";
            sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
        }

        // Returns to the first category whenever the activity is reused.
        viewpager.setCurrentItem(0);

    }


    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getCart_name() {
        return cart_name;
    }

    public void setCart_name(String cart_name) {
        this.cart_name = cart_name;
    }


    public void showCase(View... views) {


    }


    /**
     * Replaces each tab's view with an icon-and-name view from getTabView, which starts at alpha
     * 0.5, then brings the selected tab to full opacity. Needs mSectionsPagerAdapter set, and must
     * run after setupWithViewPager, because that call recreates the tabs.
     */
    public void setTabIcons() {


        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(mSectionsPagerAdapter.getTabView(i));
        }

        // With no tabs, getTabAt would return null, so the opacity step is skipped.
        if (tabs.getTabCount() > 0) {
            tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().setAlpha(1);
        }

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().setAlpha(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().setAlpha(0.5f);


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });
    }

    MenuItem menuItem;

    MenuItem nadel_notify_item;


    private void notifyNadel() {

        // The dialog opens before the request is queued and is dismissed in both the success and
        // error callbacks.
        progressDialog.show(getFragmentManager(), "");
        String uri = "https://orders-host.example/delivery/Api/notify_nadels";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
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
                Map<String, String> parms = new HashMap<String, String>();
                Log.i("table_name", Utility.getStringFromPref(CatActivity.this, "table_name"));
                parms.put("token", Utility.getToken(App.getInstance()));
                parms.put("username", Utility.getStringFromPref(CatActivity.this, "username"));
                parms.put("table_name", Utility.getStringFromPref(CatActivity.this, "table_name"));
                parms.put("lang", Utility.getLangDefult(CatActivity.this));


                return parms;
            }
        };

        ;

        App.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshTableNameReciever);
        super.onDestroy();
    }

    /**
     * Supplies one CatFragment per category. FragmentPagerAdapter calls getItem only for positions
     * that have no fragment in the FragmentManager yet, so a position keeps its first fragment
     * after categories changes.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The fragment is told its pager position along with its category.
            CatFragment fragment = CatFragment.newInstance(categories.get(position));
            fragment.setPosition(position);
            return fragment;
        }

        @Override
        public int getCount() {

            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d("position", "" + position);
            return categories.get(position).getName();
        }

        public View getTabView(int position) {

            // Inflated with a null parent, so the root view's layout params from the XML are not
            // applied.
            View v = getLayoutInflater().inflate(R.layout.tab_view, null);

            TextView tv = (TextView) v.findViewById(R.id.tab_tv);
            tv.setText(getPageTitle(position));

            ImageView img = (ImageView) v.findViewById(R.id.tab_iv);
            // Loads through the application context, so the image load is not tied to this
            // activity's lifecycle; the URL is the server path plus the category's image field.
            Glide.with(getApplication())
                    .load("https://orders-host.example/delivery/" + categories.get(position).getImage())
                    .fitCenter()
                    .into(img);

            // Every tab view starts dimmed; setTabIcons raises the selected one to full opacity.
            v.setAlpha(0.5f);
            return v;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so its custom fonts apply to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * When offline, shows a toast and fills the tabs from categories cached in the database; the
     * server request below is sent either way. On success, the parsed list replaces categories and
     * is passed to the database insert before the empty check, so an empty response is also handed
     * to insert.
     */
    private void getCats() {
        if (!Utility.isConnectingToInternet(this)) {
            Toast.makeText(this, R.string.no_internet,
                    Toast.LENGTH_LONG).show();
            categories = App.getInstance().getDbHelper().getCategories();
            mSectionsPagerAdapter.notifyDataSetChanged();
            tabs.setupWithViewPager(viewpager, true);
            setTabIcons();
        }

        progressDialog.show(getFragmentManager(), "");

        String uri = Uri.parse("https://orders-host.example/delivery/Api/get_categories")
                .buildUpon()
                .build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismissAllowingStateLoss();

                        Log.i("response", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);


                            // Parsing the response as a JSONArray first means a non-array body
                            // throws JSONException, which is only printed, and categories keeps
                            // its previous contents.
                            categories = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Category>>() {
                            }.getType());
                            App.getInstance().getDbHelper().insert(categories);
                            if (categories.isEmpty()) {
                                Toast.makeText(CatActivity.this, R.string.no_result,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                mSectionsPagerAdapter.notifyDataSetChanged();
                                tabs.setupWithViewPager(viewpager, true);
                                setTabIcons();

                                // Only on the first load ever, jumps to the second tab and then
                                // stores first_time as false. With a single category, ViewPager
                                // clamps the position to the last page.
                                if (Utility.getGenericBooleanFromPref(CatActivity.this, "first_time", true)) {
                                    viewpager.setCurrentItem(1);
                                    Utility.addGenericToPref(CatActivity.this, "first_time", false);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, only the dialog is dismissed and the trace printed; the tabs keep
                // whatever they already showed.
                progressDialog.dismissAllowingStateLoss();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("token", Utility.getToken(App.getInstance()));
                parms.put("rest_id", Utility.getStringFromPref(App.getInstance(), "rest_id"));
                parms.put("lang", Utility.getLangDefult(CatActivity.this));

                return parms;
            }
        };

        ;

        App.getInstance().addToRequestQueue(stringRequest);
    }

    @OnClick(R.id.orders_fab)
    public void onViewClicked2() {


        Intent ordersIntent = new Intent(this, OrdersActivity.class);
        startActivity(ordersIntent);
    }

    /**
     * Starts a sequential download chain. It finds the first path whose url is not "0", and the
     * break hands only that one to downloadImage. Callbacks there advance downloadIndex and
     * request the next one, so one download is in flight at a time. Example: urls ["0", "a", "b"]
     * start at index 1, move to 2 on success or failure, and stop at 3. If no url qualifies,
     * nothing starts.
     */
    private void downloadImages() {

        paths = App.getInstance().getDbHelper().getImagesPaths();


        int imagesCount = paths.size();

        Log.d("images_cnt", imagesCount + "");

        for (downloadIndex = 0; downloadIndex < paths.size(); downloadIndex++) {

            if (!paths.get(downloadIndex).getUrl().equals("0")) {
                downloadImage(paths.get(downloadIndex).getUrl(), "" + paths.get(downloadIndex).getId());
                break;
            }
        }

    }

    DownloadManager manager = new DownloadManager();

    public void downloadImage(String url, String id) {

        // Images are stored as p<id>.gif under files/products. An existing file is skipped, so
        // each image downloads once across launches.
        File file = new File(getFilesDir().getAbsolutePath() + "/products/p" + id + ".gif");
        Log.i("download_url", url + "");
        Log.i("download_url", id + "");
        Log.i("download_url", file.exists() + "");
        // A skip recurses straight into the next entry, adding one stack frame per consecutive
        // skipped entry until a real download starts or the list ends.
        if (url.equals("0") || file.exists()) {
            downloadIndex++;
            if (downloadIndex < paths.size()) {
                downloadImage(paths.get(downloadIndex).getUrl(), "" + paths.get(downloadIndex).getId());

            }
            return;


        }


        // The stored value is a relative file name; it is appended to the uploads path and passed
        // through App.serverUrl.
        url = App.serverUrl("https://orders-host.example/delivery/uploads/meals/" + url);
        Log.i("download", url + "");

        // The id is the current time in milliseconds cast to int, which keeps only its low 32
        // bits; here it is used only in callback logs.
        DownloadRequest downloadRequest = new DownloadRequest()
                .setDownloadId((int) new Date().getTime())
                .setUrl(url)
                .setDestFilePath(getFilesDir().getAbsolutePath() + "/products/p" + id + ".gif")
                .setDownloadListener(new DownloadListener() {
                    @Override
                    public void onStart(int downloadId, long totalBytes) {
                        Log.i("download", "started" + " " + id);
                    }

                    @Override
                    public void onRetry(int downloadId) {
                        Log.i("download", "onRetry" + " " + downloadId);

                    }

                    @Override
                    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                    }

                    @Override
                    public void onSuccess(int downloadId, String filePath) {
                        Log.i("download", "onSuccess" + " " + filePath);
                        // Success and failure both advance the index and request the next image,
                        // so one failing image does not stop the chain.
                        downloadIndex++;
                        if (downloadIndex < paths.size()) {

                            downloadImage(paths.get(downloadIndex).getUrl(), "" + paths.get(downloadIndex).getId());

                        }
                    }

                    @Override
                    public void onFailure(int downloadId, int statusCode, String errMsg) {
                        Log.i("download", "onFailure" + " " + errMsg);
                        downloadIndex++;
                        if (downloadIndex < paths.size()) {
                            downloadImage(paths.get(downloadIndex).getUrl(), "" + paths.get(downloadIndex).getId());

                        }

                    }
                });
        manager.add(downloadRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean lock_app = Utility.getBooleanFromPref(this, "lock_app", false);
        // With lock_app set, the Back key is consumed and never reaches the default handling; the
        // toolbar's up button still calls onBackPressed.
        if (lock_app && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Created with the activity so the same instances are used by registerReceiver in onCreate and
     * unregisterReceiver in onDestroy.
     */
    RefreshTableNameReciever refreshTableNameReciever = new RefreshTableNameReciever();
    IntentFilter refresh_table_intentFilter = new IntentFilter(Utility.REFRESH_TABLE_NAME);


    public class RefreshTableNameReciever extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {


            // Skipped while menuItem is null. The title is re-read from the table_name pref, not
            // taken from the broadcast intent.
            if (menuItem != null) {
                menuItem.setTitle("" + Utility.getStringFromPref(CatActivity.this, "table_name"));
            }


        }
    }


}
