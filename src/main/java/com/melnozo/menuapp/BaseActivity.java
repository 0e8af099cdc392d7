/*
 * Base activity that puts the app into a locked, full-screen mode when the "lock_app" preference
 * is true, and shows alert dialogs for call and order broadcasts. onCreate reads the preference
 * and registers the lock and call receivers. refreshLockState then adds or removes a 25-sp strip
 * over the status bar, and registers or drops a screen on/off receiver. A lock broadcast rereads
 * the preference and runs refreshLockState again. The overlay views and their added flags are
 * static, so every subclass instance shares one window-manager state across activity switches, and
 * the lifecycle callbacks remove and re-add the strip as screens change.
 */
package com.melnozo.menuapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.melnozo.menuapp.custom.customViewGroup;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to the instance most recently resumed; the static unlockScreen and clearScreen act on
     * its window and do nothing while it is null.
     */
    private static BaseActivity current = null;
    static WindowManager manager;
    static View view_block;
    static customViewGroup view;
    /**
     * Set by startActivity and reset in onUserLeaveHint, so moving to another activity of this app
     * does not raise the block overlay.
     */
    static boolean startActivty = false;
    /**
     * True while view_block is attached to the window manager; checked before removeView so the
     * view is never removed twice.
     */
    static boolean is_added_view = false;
    /**
     * True while the status bar strip is attached; checked before addView and removeView so the
     * strip is added or removed only once.
     */
    static boolean is_added_status_bar_block = false;
    /**
     * Built only in refreshLockState when locking; onStart and onResume pass it to addView when
     * lock_app is true.
     */
    WindowManager.LayoutParams localLayoutParams;

    /**
     * Dialogs shown by refreshOrdersReciever; confirming any one dismisses all that are still
     * showing and empties the list.
     */
    static ArrayList<SweetAlertDialog> sweetAlertDialogs = new ArrayList<>();
    static ArrayList<SweetAlertDialog> ordersAlertDialogs = new ArrayList<>();

    NadelCallReciever nadelCallReciever = new NadelCallReciever();
    IntentFilter nadel_intentFilter = new IntentFilter("com.melnozo.restuaranttalabati.nadel");

    /**
     * Cached copy of the "lock_app" preference, read in onCreate and again on each lock broadcast;
     * every key, focus and lifecycle check reads this copy.
     */
    private boolean lock_app = false;
    LockAppReciever lockAppReciever = new LockAppReciever();
    IntentFilter lock_intentFilter = new IntentFilter("com.melnozo.restuaranttalabati.lockapp");

    ScreenReceiver screenReceiver = new ScreenReceiver();
    private boolean registered_broadcast = false;

    /**
     * True between onAppStart and onAppPause; NadelCallReciever shows its dialog only while this
     * is true.
     */
    private boolean is_showing = false;
    /**
     * isAppInFg marks that the app is already in front, isScrInFg that this screen is started, and
     * isChangeScrFg that the latest onStart was a screen change rather than a fresh app start;
     * onStop uses the last two to decide whether to call onAppPause.
     */
    public boolean isAppInFg = false;
    public boolean isScrInFg = false;
    public boolean isChangeScrFg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate so the activity's resources load in the
        // saved language.
        Utility.setLanguageFromPrefs(this);
        super.onCreate(savedInstanceState);
        manager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        lock_app = Utility.getBooleanFromPref(this, "lock_app", false);
        // Both receivers stay registered for the whole life of the activity and are released in
        // onDestroy.
        registerReceiver(lockAppReciever, lock_intentFilter);
        registerReceiver(nadelCallReciever, nadel_intentFilter);
        refreshLockState();
    }

    /**
     * Applies the current lock_app value. When true, it builds the strip params, adds the strip if
     * it is not already added, makes the window full screen and registers screenReceiver once.
     * When false, it removes the strip and unregisters screenReceiver if it was registered.
     */
    private void refreshLockState() {
        if (lock_app) {
            // bar params
            localLayoutParams = new WindowManager.LayoutParams();
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                    // let touches outside the bar pass to the windows behind it
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    // Draws over status bar
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;


            localLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            // The height is 25 scaled pixels; for example, 25 × a scaled density of 2.0 gives 50
            // pixels, cast down to an int.
            localLayoutParams.height = (int) (25 * getResources().getDisplayMetrics().scaledDensity);
            localLayoutParams.format = PixelFormat.TRANSLUCENT;

            // The added flag keeps a repeated call, such as a second lock broadcast, from adding
            // another strip view.
            if (!is_added_status_bar_block) {
                view = new customViewGroup(this);
                manager.addView(view, localLayoutParams);
                is_added_status_bar_block = true;
            }
            Log.i("lifecycle", "onCreate " + view + " / " + is_added_status_bar_block);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(8);

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // registered_broadcast keeps repeated lock broadcasts from registering the same
            // receiver twice.
            if (!registered_broadcast) {
                registerReceiver(screenReceiver, filter);
                registered_broadcast = true;
            }
        } else {
            if (view != null && is_added_status_bar_block) {
                manager.removeView(view);
                is_added_status_bar_block = false;
            }
            if (registered_broadcast) {
                // Any exception from unregistering is swallowed, and the flag then stays true.
                try {
                    if (screenReceiver != null)
                        unregisterReceiver(screenReceiver);
                    registered_broadcast = false;
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");
        // Focus loss while locked sends a close-system-dialogs broadcast; focus loss while
        // unlocked is only logged.
        if (!hasFocus && lock_app) {
            Log.d("Focus debug", "Lost focus !");
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    /**
     * Adds window flags that let the current activity's window show over the keyguard, dismiss it
     * and turn the screen on; ScreenReceiver calls this when the screen turns off.
     */
    public static void unlockScreen() {
        if (current != null) {
            Window window = current.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Reverses unlockScreen by clearing the same three flags; ScreenReceiver calls this when the
     * screen turns on.
     */
    public static void clearScreen() {
        if (current != null) {
            Window window = current.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }


    @Override
    protected void onPause() {
        // The strip is removed on every pause, locked or not, and re-added by onStart or onResume.
        if (view != null && is_added_status_bar_block) {
            manager.removeView(view);
            is_added_status_bar_block = false;
        }
        super.onPause();

    }


    @Override
    protected void onStart() {
        // The first onStart after the app went to the background counts as an app start; a later
        // one while isAppInFg is still true counts as a screen change.
        if (!isAppInFg) {
            isAppInFg = true;
            isChangeScrFg = false;
            onAppStart();
        } else {
            isChangeScrFg = true;
        }
        isScrInFg = true;
        // Re-adds the strip with a new view if onPause removed it; localLayoutParams was built by
        // refreshLockState when lock_app became true.
        if (!is_added_status_bar_block && lock_app) {
            view = new customViewGroup(this);
            manager.addView(view, localLayoutParams);
            is_added_status_bar_block = true;
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Marks this instance as current and removes any block overlay left from leaving the app,
        // since the app is back in front.
        current = this;
        if (view_block != null && is_added_view) {
            manager.removeView(view_block);
            is_added_view = false;
        }
        // Re-adds the existing strip view when onPause removed it and onStart did not already put
        // it back.
        if (!is_added_status_bar_block && lock_app) {
            manager.addView(view, localLayoutParams);
            is_added_status_bar_block = true;
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.i("startActivty", "" + startActivty);
        // Only a leave that this app's own startActivity did not cause raises the block overlay;
        // the flag is cleared afterwards so the next leave is judged fresh.
        if (!startActivty && lock_app) {
            showBlockAlert();
        }
        startActivty = false;
        super.onUserLeaveHint();
    }

    /**
     * Schedules an RTC alarm at the current time whose PendingIntent starts the given activity
     * intent; a null intent does nothing.
     */
    public static void forceHome(Context context, Intent intent) {
        if (intent != null)
            ((AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent
                            .getActivity(context, 0, intent, 0));
    }

    /**
     * Adds a full-screen overlay inflated from activity_block, reusing the inflated view across
     * calls; its return_to_app text starts SplashActivity.
     */
    public void showBlockAlert() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                // let touches outside the overlay pass to the windows behind it
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                // Draws over status bar
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view_block == null) {
            view_block = inflator.inflate(R.layout.activity_block, null);
        }
        TextView textView = (TextView) view_block.findViewById(R.id.return_to_app);
        Utility.setFont(this, textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), SplashActivity.class);
                // The new-task flag is needed because the start comes from the base context rather
                // than an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(i);
            }
        });
        manager.addView(view_block, params);
        is_added_view = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, only the back key reaches default handling; every other key is reported as
        // consumed.
        if (lock_app)
            return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, event) : true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // While locked, a power key event sends a close-system-dialogs broadcast and is marked
        // handled instead of being passed on.
        if (lock_app && event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Log.i("", "Dispath event power");
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }


    /**
     * Shows a new-order warning dialog for each broadcast it receives and records the dialog in
     * the shared static list.
     */
    public class refreshOrdersReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            i.getStringExtra("table");
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(BaseActivity.this,
                    SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText(App.getInstance().getString(R.string.new_order_title));
            sweetAlertDialog.setContentText(App.getInstance().getString(R.string.new_order));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    for (SweetAlertDialog s : sweetAlertDialogs) {
                        if (s.isShowing()) {
                            s.dismiss();
                            Log.i("dismiss", "dialog closed!");
                        }
                    }
                    sweetAlertDialogs.clear();
                }
            });

            sweetAlertDialog.show();
            sweetAlertDialogs.add(sweetAlertDialog);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("lifecycle", "destroy" + view + " / " + is_added_status_bar_block);
        try {
            if (nadelCallReciever != null)
                unregisterReceiver(nadelCallReciever);
            if (lockAppReciever != null)
                unregisterReceiver(lockAppReciever);
            // screenReceiver is unregistered only if refreshLockState registered it; an exception
            // in any unregister is swallowed and skips the rest of the try block.
            if (registered_broadcast) {
                if (screenReceiver != null)
                    unregisterReceiver(screenReceiver);
                registered_broadcast = false;
            }

        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void finishAffinity() {
        super.finishAffinity();
    }

    @Override
    public void startActivity(Intent intent) {
        // Marks the next onUserLeaveHint as caused by this app before the new activity starts.
        startActivty = true;
        super.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onAppPause runs unless this stop follows a screen change while this screen was marked
        // started; isScrInFg is then cleared for the next start.
        if (!isScrInFg || !isChangeScrFg) {
            isAppInFg = false;
            onAppPause();
        }
        isScrInFg = false;
    }

    public void onAppStart() {
        is_showing = true;
        Log.i("lifeCycle", "onAppStart");
    }

    public void onAppPause() {
        is_showing = false;
        Log.i("lifeCycle", "onAppPause");
    }

    /**
     * Shows a call dialog only while is_showing is true. A "restaurant" extra equal to "true" in
     * any letter case picks the restaurant title and text, and the "table" extra fills the format
     * string.
     */
    public class NadelCallReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            String table = i.getStringExtra("table");
            boolean restaurant = i.getStringExtra("restaurant") != null && i.getStringExtra("restaurant").equalsIgnoreCase("true");
            if (is_showing) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(BaseActivity.this,
                        SweetAlertDialog.WARNING_TYPE);
                if (restaurant) {
                    sweetAlertDialog.setTitleText(App.getInstance().getString(R.string.new_call_restuarnt));
                } else {
                    sweetAlertDialog.setTitleText(App.getInstance().getString(R.string.new_call));
                }
                if (restaurant) {
                    sweetAlertDialog.setContentText(String.format(App.getInstance().getString(R.string.new_call_table_restaurant), table));
                } else {
                    sweetAlertDialog.setContentText(String.format(App.getInstance().getString(R.string.new_call_table), table));
                }
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.show();
            }

        }

    }

    /**
     * Rereads the preference and reapplies the lock, so a lock change takes effect without
     * recreating the activity.
     */
    public class LockAppReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            lock_app = Utility.getBooleanFromPref(BaseActivity.this, "lock_app", false);
            Log.i("refreshLockState", "" + lock_app);
            refreshLockState();
        }

    }

    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen events are ignored while unlocked; while locked, screen off adds the
            // show-when-locked flags and screen on clears them.
            if (lock_app) {
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        BaseActivity.unlockScreen();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        BaseActivity.clearScreen();
                        break;
                }
            }
        }

    }

}
