/*
 * Hosts the main screen, a navigation drawer whose fixed list of entries maps by position to
 * fragments swapped into the container, other activities, dialogs or logout. onCreate reads the
 * login flag and user fields from preferences, builds the drawer list, and wires the toolbar and
 * drawer toggle. On a fresh start it picks the first screen from the intent's "isnotfiy" extra.
 * SelectItem is the one dispatcher for both drawer clicks and that start-up routing, so list
 * positions and switch cases must stay in step. onActivityResult handles either a picked profile
 * image, saved as a file path in preferences, or a return that reopens the order map when GPS is
 * on.
 */
package com.melnozo.menuapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnozo.menuapp.custom.AboutDialog;
import com.melnozo.menuapp.custom.ChangeLanguageDialog;
import com.melnozo.menuapp.custom.CustomDrawerAdapter;
import com.melnozo.menuapp.custom.MapDialogFragment;
import com.melnozo.menuapp.fragment.Nofication_View;
import com.melnozo.menuapp.fragment.Order_Traking_View;
import com.melnozo.menuapp.fragment.contactus_View;
import com.melnozo.menuapp.fragment.home_f;
import com.melnozo.menuapp.fragment.prfile;
import com.melnozo.menuapp.models.DrawerItem;
import com.melnozo.menuapp.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends BaseActivity {


    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    CustomDrawerAdapter adapter;
    List<DrawerItem> dataList;
    LinearLayout lielift;
    View last_view;
    ImageView prof ;
    /**
     * Read once in onCreate. SelectItem gates the cart, tracking, notifications, profile and
     * contact entries on it, so a login change made elsewhere is not seen until this activity is
     * created again.
     */
    boolean isLogin ;
    /**
     * Request code that onActivityResult compares against to tell an image pick from any other
     * result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    TextView uname ,email ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Defaults to false, so a missing preference counts as logged out.
        isLogin = Utility.getBooleanFromPref(this, "isLogin", false);
        uname = (TextView) findViewById(R.id.uname);
        email = (TextView) findViewById(R.id.email);
        uname.setText(Utility.getStringFromPref(this ,"mobile" ));
        email.setText(Utility.getStringFromPref(this ,"email" ));
        prof = (ImageView) findViewById(R.id.prof);
        Utility.getStringFromPref(this, "UriImagePrfile");
        // The profile view always starts as the logo here; only onActivityResult replaces it with
        // a picked image.
        prof.setImageResource(R.drawable.logo_white);

        dataList = new ArrayList<>();
        // Both titles start as the activity title. SelectItem later updates mTitle, and the drawer
        // listener shows it when the drawer closes.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        lielift = (LinearLayout) findViewById(R.id.lielift);
        // The order of these adds fixes the positions SelectItem switches on: the first entry is 0
        // and the last is 14. Inserting or moving an entry shifts every later case.
        dataList.add(new DrawerItem(getString(R.string.home), R.drawable.home));
        dataList.add(new DrawerItem(getString(R.string.rests), R.drawable.home));
        dataList.add(new DrawerItem(getString(R.string.homemap), R.drawable.home));
        dataList.add(new DrawerItem(getString(R.string.catgri), R.drawable.catgri_h));
        dataList.add(new DrawerItem(getString(R.string.cart_order), R.drawable.cart));
        dataList.add(new DrawerItem(getString(R.string.order_traking), R.drawable.catgri_h));
        dataList.add(new DrawerItem(getString(R.string.notfcation), R.drawable.notfication));
        dataList.add(new DrawerItem(getString(R.string.prfile), R.drawable.jobs));
        dataList.add(new DrawerItem(getString(R.string.about_app), R.drawable.aboutus));
        dataList.add(new DrawerItem(getString(R.string.contactus), R.drawable.contactsus));
        dataList.add(new DrawerItem(getString(R.string.change_lang), R.drawable.lang));
        dataList.add(new DrawerItem(getString(R.string.Sign_Up), R.drawable.logout));
        dataList.add(new DrawerItem(getString(R.string.video_app), R.drawable.aboutus));
        dataList.add(new DrawerItem(getString(R.string.login), R.drawable.logout));
        dataList.add(new DrawerItem(getString(R.string.logout), R.drawable.logout));


        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item,
                dataList);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {


            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                // Restores the current section title once the drawer is closed and rebuilds the
                // options menu for that state.
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };


        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only runs on first creation. After recreation the fragment manager restores the
        // container's fragment itself, and selecting again would replace it.
        if (savedInstanceState == null) {
            // Mapping of the extra: "notfiy" and "job" both open position 6, "contact" opens 9,
            // any other value opens home. "traking" adds the tracking fragment directly, checking
            // connectivity but not login.
            if (getIntent().hasExtra("isnotfiy")) {
                if (getIntent().getStringExtra("isnotfiy").equals("notfiy")) {
                    SelectItem(6);
                }
                else  if (getIntent().getStringExtra("isnotfiy").equals("traking")) {
                    if (Utility.isConnectingToInternet(this)) {
                        Order_Traking_View f = new Order_Traking_View();
                        // Added to the back stack, so Back returns to whatever the container
                        // showed before.
                        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container, f).commit();
                    }
                    else
                    {
                        Utility.showErrorDialog(this, getString(R.string.no_internet));

                    }
                }
                else  if (getIntent().getStringExtra("isnotfiy").equals("job")) {
                    SelectItem(6);
                } else  if (getIntent().getStringExtra("isnotfiy").equals("contact")) {
                    SelectItem(9);
                } else {
                    SelectItem(0);
                }
            } else {
                SelectItem(0);
            }
        }
    }


    /**
     * Any request code other than PICK_IMAGE_REQUEST, whatever its result code, reopens the map
     * for the order id viewMap last stored, but only if GPS is now enabled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST) {

            if (data != null && data.getData() != null) {

                Uri uri = data.getData();
                String pathim=getPathFromURI(uri);
                Log.d("uriimage", uri.toString());
                // A null path means the media query found no row; nothing is saved and the image
                // is left unchanged.
                if (pathim == null) {
                    return;
                }
                // The path is stored before the exists check, so a path to a missing file is still
                // saved.
                Utility.addToPref(this ,"UriImagePrfile",pathim );
                File imgFile = new  File(pathim);
                if(imgFile .exists())
                {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // Scaled to a fixed 120×120 without keeping aspect ratio and without
                    // filtering. A 1200×800 image shrinks 10× across but only about 6.7× down.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                            myBitmap, 120, 120, false);
                    prof.setImageBitmap(resizedBitmap);
                }
            }

        }else if (isGPSEnabled(this)) {
            viewMap(this, Utility.getStringFromPref(this, "order_idffff"));

        }

    }

    /**
     * Checks only the GPS provider; network-based location being on does not count.
     */
    public boolean isGPSEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps_enabled;
    }


    public void viewMap(Activity activity, String order_id) {
        // Stored first so that onActivityResult can reopen the map for the same order after the
        // user returns.
        Utility.addToPref(this, "order_idffff", order_id);


        if (!isGPSEnabled(activity)) {
            Utility.showSettingsAlert(activity);
        } else {
            // The order id reaches the map dialog through its arguments bundle under the key
            // "order_id".
            MapDialogFragment mapDialog = new MapDialogFragment();
            Bundle args = new Bundle();
            args.putString("order_id", order_id);
            mapDialog.setArguments(args);
            mapDialog.show(this.getFragmentManager(), "dsf");
        }


    }



    /**
     * Returns the file path held in the media DATA column of the first row for this URI, or null
     * when the query yields no rows.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any view is inflated, which lets Calligraphy apply
        // its fonts to every view of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {


        // Back first closes an open drawer and only falls through to the normal back handling when
        // the drawer is already shut.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }


    }

    /**
     * After the switch, every position, including those that start other activities, marks its
     * list item as checked and closes the drawer. Positions 0, 5, 6, 7 and 9 also set mTitle,
     * which is shown the next time the drawer closes.
     */
    public void SelectItem(int possition) {

        switch (possition) {
            case 0:
                home_f f = new home_f();
                // Home replaces the container without a back-stack entry, so Back from home leaves
                // the activity.
                getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
                mTitle = dataList.get(possition).getItemName();
                break;

            case 1:
                Intent i = new Intent(this, MultiResturantsActivity.class);
                startActivity(i);
                // After starting the restaurant list, the container is reset to home, so returning
                // from that activity lands on home.
                SelectItem(0);

                break;

            case 2:
                Intent mapIntent = new Intent(this, ViewMapRustActivity.class);
                startActivity(mapIntent);
                break;
            case 3:
                Intent categoriesIntent = new Intent(this, CatActivity.class);
                startActivity(categoriesIntent);

                break;

            case 4:
                // The cart needs a login but no connectivity check.
                if (!isLogin) {
                    Utility.ViewMsgReqerLogin(this);
                } else {
                    Intent cartIntent = new Intent(this, CartActivity.class);
                    startActivity(cartIntent);
                }

                break;
            case 5:
                if (!isLogin) {
                    Utility.ViewMsgReqerLogin(this);

                } else {
                Order_Traking_View trackingFragment = new Order_Traking_View();
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container, trackingFragment).commit();
            }
                mTitle = dataList.get(possition).getItemName();
                break;
            case 6:
                // Connectivity is checked before login, so an offline user sees the network error
                // even when logged out.
                if (Utility.isConnectingToInternet(this)) {
                    if (!isLogin) {
                        Utility.ViewMsgReqerLogin(this);

                    } else {
                        Nofication_View notificationsFragment = new Nofication_View();
                        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container, notificationsFragment).commit();
                    }
                } else {
                    Utility.showErrorDialog(this, getString(R.string.no_internet));

                }
                mTitle = dataList.get(possition).getItemName();
                break;
            case 7:
                if (Utility.isConnectingToInternet(this)) {
                    if (!isLogin) {
                        Utility.ViewMsgReqerLogin(this);

                    } else {
                        prfile profileFragment = new prfile();
                        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container, profileFragment).commit();
                    }
                } else {
                    Utility.showErrorDialog(this, getString(R.string.no_internet));

                }
                mTitle = dataList.get(possition).getItemName();
                break;

            case 8:
                AboutDialog aboutDialog = new AboutDialog();
                // The About and language dialogs use the support fragment manager, while content
                // fragments go through the platform manager from getFragmentManager.
                aboutDialog.show(getSupportFragmentManager(), "");

                break;
            case 9:
                if (Utility.isConnectingToInternet(this)) {
                    if (!isLogin) {
                        Utility.ViewMsgReqerLogin(this);

                    } else {
                        contactus_View contactUsFragment = new contactus_View();
                        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.container, contactUsFragment).commit();
                    }
                } else {
                    Utility.showErrorDialog(this, getString(R.string.no_internet));

                }
                mTitle = dataList.get(possition).getItemName();
                break;

            case 10:
                ChangeLanguageDialog changeLanguageDialog = new ChangeLanguageDialog();
                changeLanguageDialog.show(getSupportFragmentManager(), "jhkh4");
                break;
            case 11:
                // Both activities are started in order, so the registration screen ends up on top
                // with the login screen beneath it. This activity then finishes.
                startActivity(new Intent(this, LoginActivity.class));
                startActivity(new Intent(this, RegUserActivity.class));
                finish();

                break;
            case 12:
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=IEzPbbBcKl0"));
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Restricting the package means the intent resolves only to the YouTube app, not
                // to a browser.
                videoIntent.setPackage("com.google.android.youtube");
                startActivity(videoIntent);
                break;
            case 13:
                startActivity(new Intent(this, LoginActivity.class));
                finish();

                break;
            case 14:
                // Logout is left to Utility; this activity itself is not finished here.
                Utility.logout(this);
                break;
            default:
                break;
        }

        mDrawerList.setItemChecked(possition, true);


        // The drawer is closed by passing its content view rather than a gravity.
        mDrawerLayout.closeDrawer(lielift);
    }

    /**
     * Passes the clicked list position through unchanged, so drawer positions and SelectItem cases
     * match one to one.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            SelectItem(position);

        }

    }
}
