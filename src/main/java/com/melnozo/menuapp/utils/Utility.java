/*
 * Static helpers shared by the screens: three SharedPreferences stores and the session values read
 * from them, language setup, network and response checks, text parsing, toasts and dialogs, the
 * cart badge and the app font. The default preferences hold the session, and logout clears them
 * except "lang". Logout leaves the "generic" file as it is and removes only the user id from the
 * "user" file. The toast helpers go through App.getInstance, so they need the application object
 * to exist.
 */
package com.melnozo.menuapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.LoginActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.CartEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class Utility {
    public static final String REFRESH_MEALS_LIST = "com.melnozo.restuaranttalabati.refreshmeals";
    public static final String REFRESH_CART_BADGE = "com.melnozo.restuaranttalabati.refreshcartbadge";
    public static final String REFRESH_TABLE_NAME = "com.melnozo.restuaranttalabati.refreshtablename";

    public static final int GPS_SETTINGS_REQUEST = 1000;

    /**
     * Asset path used by both font helpers; when loading it returns null, the views keep their
     * current font.
     */
    private static final String FONT_PATH = "fonts/JF_Flat_regular.otf";
    // Device-wide values (server link, device number, first start), kept on logout.
    private static final String GENERIC_PREFS = "generic";
    // The signed-in user's id and the remembered login (mobile/password), kept on logout.
    private static final String USER_PREFS = "user";
    /**
     * Key in the user store only; it is the one key there that logout removes.
     */
    private static final String USER_ID_KEY = "user_id";

    // ---------------------------------------------------------------- session store (default prefs)

    private static SharedPreferences prefs(Context context) {
        // Logout clears this store except for "lang".
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences genericPrefs(Context context) {
        // Private "generic" file; logout never writes to it.
        return context.getSharedPreferences(GENERIC_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and disk later, so a read straight after sees the new value.
     */
    public static void addToPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void addToPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void addToPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * def is returned only when the key is absent; a stored empty string comes back as is, and a
     * key stored with another type throws ClassCastException.
     */
    public static String getStringFromPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static String getStringFromPref(Context context, String key) {
        // A missing key reads as "", which is what getToken and is_user_logged rely on to spot a
        // missing session.
        return prefs(context).getString(key, "");
    }

    public static boolean getBooleanFromPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int getIntFromPref(Context context, String key) {
        // -1 marks a missing int, so a stored -1 reads the same as no value; chosenLanguage and
        // logout both use this sentinel.
        return prefs(context).getInt(key, -1);
    }

    // ---------------------------------------------------------------- generic store

    public static void addGenericToPref(Context context, String key, String value) {
        genericPrefs(context).edit().putString(key, value).apply();
    }

    public static void addGenericToPref(Context context, String key, boolean value) {
        genericPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getGenericStringFromPref(Context context, String key, String def) {
        return genericPrefs(context).getString(key, def);
    }

    public static boolean getGenericBooleanFromPref(Context context, String key, boolean def) {
        return genericPrefs(context).getBoolean(key, def);
    }

    // ---------------------------------------------------------------- user store

    public static void addGenericToPrefUser(Context context, String key, String value) {
        // Of the keys written here, logout removes only USER_ID_KEY.
        userPrefs(context).edit().putString(key, value).apply();
    }

    public static String getGenericStringFromPrefUser(Context context, String key, String def) {
        return userPrefs(context).getString(key, def);
    }

    /**
     * Records who is signed in; App.getDbHelper opens that user's own database.
     */
    public static void addUserPrefById(Context context, String id) {
        userPrefs(context).edit().putString(USER_ID_KEY, id).apply();
    }

    public static String getUserId(Context context) {
        // "" when nobody has signed in, or after logout removed the key.
        return userPrefs(context).getString(USER_ID_KEY, "");
    }

    // ---------------------------------------------------------------- session values

    public static String getToken(Context context) {
        // "" when absent; is_user_logged treats any non-empty value as signed in.
        return getStringFromPref(context, "token");
    }

    /**
     * The restaurant the account works for: a staff account's parent, else the account itself.
     */
    public static String getAdminId(Context context) {
        String parentId = getStringFromPref(context, "parent_id");
        // Example: parent_id "12" gives "12"; "", "0" or the text "null" fall back to the
        // account's own "id", which is itself "" when unset.
        if (!parentId.isEmpty() && !parentId.equals("0") && !parentId.equals("null")) {
            return parentId;
        }
        return getStringFromPref(context, "id");
    }

    public static String getAdminUserName(Context context) {
        String parentUserName = getStringFromPref(context, "parent_user_name");
        // Same fallback as getAdminId, except that "0" counts as a real user name here.
        if (!parentUserName.isEmpty() && !parentUserName.equals("null")) {
            return parentUserName;
        }
        return getStringFromPref(context, "username");
    }

    public static boolean is_user_logged(Context context) {
        // Only checks that a token is stored, not whether the server still accepts it.
        return !getToken(context).isEmpty();
    }

    /**
     * Ordering (cart, quantities, orders) is for guests, customers, table and waiter devices and
     * the restaurant's orders staff (is_admin "4"); a driver ("1") and the tracking admin ("2")
     * only follow orders.
     */
    public static boolean hasOrders(Context context) {
        String isAdmin = getStringFromPref(context, "is_admin");
        // A missing is_admin reads as "", which is neither "1" nor "2", so a guest gets true; "0"
        // and "4" also give true.
        return !isAdmin.equals("1") && !isAdmin.equals("2");
    }

    /**
     * Clears the signed-in user's data (the chosen language and the remembered login stay) and
     * opens the login screen as a new task.
     */
    public static void logout(Context context) {
        // Read before clearing, because clear drops every key; -1 means it was never set and is
        // not written back.
        int lang = getIntFromPref(context, "lang");
        // The editor always applies clear before the puts queued on it, so the lang put below
        // survives.
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        if (lang != -1) {
            editor.putInt("lang", lang);
        }
        editor.apply();
        // Only the user id leaves the user store, so getUserId returns "" from now on.
        userPrefs(context).edit().remove(USER_ID_KEY).apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity in the task, so Back cannot return to a
        // signed-in screen; NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // An activity context is finished as well; other contexts have nothing to finish.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---------------------------------------------------------------- language

    /**
     * Pref "lang": 1 Arabic, any other chosen value English; not chosen yet: the device's language
     * when it is Arabic, else English, stored as 1 or 2 so that the screens reading "lang" agree.
     */
    private static String chosenLanguage(Context context) {
        int lang = getIntFromPref(context, "lang");
        if (lang == -1) {
            // Example: a device set to Arabic stores 1 and returns "ar"; one set to French stores
            // 2 and returns "en".
            lang = Locale.getDefault().getLanguage().equals("ar") ? 1 : 2;
            addToPref(context, "lang", lang);
        }
        return lang == 1 ? "ar" : "en";
    }

    public static String getLangDefult(Context context) {
        // Calling this stores a default "lang" on first use, so even reading the language can
        // write a preference.
        return chosenLanguage(context);
    }

    public static void setLanguageFromPrefs(Context context) {
        // Built from a bare language code, "ar" or "en", with no country.
        Locale locale = new Locale(chosenLanguage(context));
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Layout direction follows the locale, so Arabic lays screens out right to left.
        configuration.setLayoutDirection(locale);
        // Changes the given context's Resources in place; views already inflated keep their texts
        // until their screen is recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- network / parsing

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service nothing is reported as connected, so callers treat it as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active; isConnected leaves out links
        // that are still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkRequestStatus(JSONObject jsonObject) {
        // optString gives "" for a missing status, so only the exact, case-sensitive text
        // "success" passes.
        return jsonObject != null && "success".equals(jsonObject.optString("status"));
    }

    public static boolean checkRequestStatus(String response) {
        if (response == null) {
            return false;
        }
        try {
            // Text that is not a JSON object, such as an array or an HTML error page, counts as
            // failure instead of throwing.
            return checkRequestStatus(new JSONObject(response));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The text of a Base64 QR code ("base url|table id|user name"); "" when it is not Base64.
     */
    public static String decode_base_64(String code) {
        // A null code gives "" rather than throwing.
        if (code == null) {
            return "";
        }
        try {
            // trim drops leading and trailing whitespace, such as a newline, that would otherwise
            // break decoding.
            return new String(Base64.decode(code.trim(), Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The activation code in an SMS: its first run of at least four digits ("" if none).
     */
    public static String parseCode(String sms) {
        if (sms == null) {
            return "";
        }
        // Example: "Code 123 then 56789 and 4321" yields "56789", since 123 is too short and the
        // match takes the whole run of digits.
        Matcher matcher = Pattern.compile("\\d{4,}").matcher(sms);
        return matcher.find() ? matcher.group() : "";
    }

    // ---------------------------------------------------------------- messages and dialogs

    public static void showToast(String msg, boolean success) {
        // Success messages use the short duration and errors the long one; the application context
        // keeps it working after the calling screen has gone.
        Toast.makeText(App.getInstance(), msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showToast(@StringRes int msg, boolean success) {
        // The resource is resolved through the application context before it is shown.
        showToast(App.getInstance().getString(msg), success);
    }

    public static void showErrorDialog(Context context, String msg) {
        // Like any dialog, this needs an activity context that is still on screen; title and
        // button text come from resources, the message from the caller.
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.sorry))
                .setContentText(msg)
                .setConfirmText(context.getString(R.string.confirm))
                .show();
    }

    public static void showSuccessDialog(Context context, String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("")
                .setContentText(msg)
                .setConfirmText(context.getString(R.string.confirm))
                .show();
    }

    /**
     * Tells the user that this needs an account and offers to open the login screen.
     */
    public static void ViewMsgReqerLogin(final Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("")
                .setContentText(context.getString(R.string.core_login_required))
                .setConfirmText(context.getString(R.string.login))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Only a non-activity context needs NEW_TASK; an activity context keeps
                        // the login screen in its own task, so Back returns to it.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Offers to open the location settings; the activity gets onActivityResult
     * (GPS_SETTINGS_REQUEST) when the user comes back.
     */
    public static void showSettingsAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.core_gps_title)
                .setMessage(R.string.core_gps_message)
                .setPositiveButton(R.string.core_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request code lets the activity tell this return apart from its other
                        // results.
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTINGS_REQUEST);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the number of the current restaurant's cart lines on the menu's cart item.
     */
    public static void updateCartBadge(Context context, Menu menu) {
        // Called before the menu is inflated, or with a menu that has no cart item, this does
        // nothing.
        if (menu == null) {
            return;
        }
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem == null) {
            return;
        }
        // The cart is a JSON list in the session store, with "[]" when missing; a stored empty
        // string makes Gson return null, which the check below handles.
        ArrayList<CartEntity> cart = new Gson().fromJson(getStringFromPref(context, "cart", "[]"),
                new TypeToken<ArrayList<CartEntity>>() {
                }.getType());
        String restId = getStringFromPref(context, "rest_id");
        int count = 0;
        if (cart != null) {
            for (CartEntity entity : cart) {
                // Example: lines with rest ids 5, 5 and 7 and rest_id "5" give 2. With no rest_id
                // stored, restId is "", and only lines whose rest id is "" are counted.
                if (restId.equals(entity.getRest_id())) {
                    count++;
                }
            }
        }
        // The count is formatted into core_cart_badge and shown as the item's title, not in a
        // separate badge view.
        cartItem.setTitle(context.getString(R.string.core_cart_badge, count));
    }

    // ---------------------------------------------------------------- fonts

    /**
     * The collapsing title is drawn by the layout itself, not by a TextView, so Calligraphy does
     * not reach it: give it the app font.
     */
    public static void makeCollapsingToolbarLayoutLooksGood(CollapsingToolbarLayout collapsingToolbarLayout) {
        Typeface typeface = TypefaceUtils.load(collapsingToolbarLayout.getContext().getAssets(), FONT_PATH);
        // A null typeface leaves both title styles with their current font.
        if (typeface != null) {
            collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
            collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
        }
    }

    public static void setFont(Context context, TextView textView) {
        // Loaded from the given context's assets on each call; a null result leaves the view's
        // typeface unchanged.
        Typeface typeface = TypefaceUtils.load(context.getAssets(), FONT_PATH);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
