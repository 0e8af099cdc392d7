/*
 * Hosts the customer's restaurants, favourites and offers as fragments swapped into one container,
 * with the button of the current tab disabled. It also opens the order map dialog. When GPS is off
 * it shows the settings alert instead and, on return from the settings, reopens the map for the
 * order id it remembered in prefs.
 */
package com.melnozo.menuapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melnozo.menuapp.custom.MapDialogFragment;
import com.melnozo.menuapp.fragment.MultiRestFavFragment;
import com.melnozo.menuapp.fragment.MultiRestFragment;
import com.melnozo.menuapp.fragment.OffersFragment;
import com.melnozo.menuapp.utils.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The customer's landing screen: restaurants, favourites and offers in one container, switched by
 * three buttons. Uses the window action bar (MultiRestFragment sets its title).
 */
public class MultiResturantsActivity extends BaseActivity {

    Button restsBtn, favBtn, offersBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_resturants);
        restsBtn = (Button) findViewById(R.id.multi_rest_tab_rests);
        favBtn = (Button) findViewById(R.id.multi_rest_tab_fav);
        offersBtn = (Button) findViewById(R.id.multi_rest_tab_offers);
        View.OnClickListener tabs = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(view.getId());
            }
        };
        restsBtn.setOnClickListener(tabs);
        favBtn.setOnClickListener(tabs);
        offersBtn.setOnClickListener(tabs);
        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and replacing it here would rebuild it.
        if (savedInstanceState == null)
            selectTab(R.id.multi_rest_tab_rests);
    }

    /**
     * Any id other than the favourites and offers buttons falls back to the restaurant list.
     */
    public void selectTab(int id) {
        Fragment f;
        if (id == R.id.multi_rest_tab_fav) {
            f = new MultiRestFavFragment();
            getSupportActionBar().setTitle(R.string.multi_rest_favourites);
        } else if (id == R.id.multi_rest_tab_offers) {
            f = new OffersFragment();
            getSupportActionBar().setTitle(R.string.multi_rest_offers);
        } else {
            f = new MultiRestFragment();
        }
        // Disabling the current tab's button keeps a second tap from rebuilding the same fragment.
        restsBtn.setEnabled(id != R.id.multi_rest_tab_rests);
        favBtn.setEnabled(id != R.id.multi_rest_tab_fav);
        offersBtn.setEnabled(id != R.id.multi_rest_tab_offers);
        // replace drops the previous tab's fragment. The transaction is not added to the back
        // stack, so Back leaves the activity rather than stepping through tabs.
        getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
    }

    /**
     * Same as HomeActivity: coming back from the GPS settings reopens the map for the order id
     * viewMap stored, once GPS is on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the return from the settings is judged only by whether GPS
        // is now on.
        if (requestCode == Utility.GPS_SETTINGS_REQUEST && isGPSEnabled(this)) {
            // Reads back the id that viewMap saved before sending the user to the settings.
            viewMap(this, Utility.getStringFromPref(this, "order_idffff"));
        }
    }

    public boolean isGPSEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void viewMap(Activity activity, String order_id) {
        // Saved before the GPS check so that the id survives the trip to the settings screen.
        Utility.addToPref(this, "order_idffff", order_id);
        if (!isGPSEnabled(activity)) {
            Utility.showSettingsAlert(activity);
        } else {
            MapDialogFragment mapDialog = new MapDialogFragment();
            Bundle args = new Bundle();
            args.putString("order_id", order_id);
            mapDialog.setArguments(args);
            // The dialog receives the order id through its arguments.
            mapDialog.show(this.getFragmentManager(), "dsf");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
