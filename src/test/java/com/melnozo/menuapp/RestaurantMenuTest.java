/*
 * Exercises the restaurant home, drawer, profile, menu, meal-option and offline-cache screens
 * against the server that ServerRule starts for the class. The post helper sends form-encoded
 * requests to the same API as the app, both to log in and to check afterwards what the server
 * kept. loginCustomer copies the login reply into preferences and picks restaurant 1, so most
 * tests call it first. offline sets the menuapp.server property to a closed local port and removes
 * the active network; the @After method points the property back at the server after every test.
 * Drawer helpers click left_drawer rows by index and read the fragment in the container, and menu
 * helpers lay out RecyclerViews at phone size to read meal rows by name.
 */
package com.melnozo.menuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.utils.Utility;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantMenuTest {
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    /**
     * Preferences written through this context are the ones the activities built in the tests
     * read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Posts to the stand-in as the app does (form fields), for setting up and checking what it keeps. */
    private static JsonObject post(String endpoint, String... fields) throws Exception {
        // fields holds name/value pairs in turn; only values are URL-encoded. For example,
        // ("login", "username", "customer", "password", "x") sends username=customer&password=x.
        // An odd count throws ArrayIndexOutOfBoundsException on the missing value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The whole body is read as one token; a reply that is a JSON array is wrapped so callers
        // always get an object.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String text = s.next();
            return text.startsWith("[") ? wrap(text) : new JsonParser().parse(text).getAsJsonObject();
        }
    }

    /**
     * The array is put under "items", which is the key meal and the category cache test read.
     */
    private static JsonObject wrap(String array) {
        JsonObject o = new JsonObject();
        o.add("items", new JsonParser().parse(array));
        return o;
    }

    /** Logs the customer in as LoginActivity stores it, then picks Pizza House as the restaurant list does. */
    private void loginCustomer() throws Exception {
        // Every primitive field of the reply is stored under its own key; nested objects and
        // arrays are skipped.
        JsonObject answer = post("login", "username", "customer", "password", "customer123", "is_delivery", "0");
        for (String key : answer.keySet()) {
            if (answer.get(key).isJsonPrimitive())
                Utility.addToPref(app, key, answer.get(key).getAsString());
        }
        // Some values the screens read are stored under other names than the reply's keys, such as
        // name as firstName, or are not in the reply at all, such as the password.
        Utility.addToPref(app, "token", answer.get("access_token").getAsString());
        Utility.addToPref(app, "firstName", answer.get("name").getAsString());
        Utility.addToPref(app, "password", "customer123");
        Utility.addToPref(app, "is_admin", "0");
        Utility.addToPref(app, "isLogin", true);
        Utility.addUserPrefById(app, answer.get("id").getAsString());
        // Picking a restaurant is part of logging in here, since the home screen and menu load the
        // current restaurant's data.
        chooseRestaurant();
    }

    private void chooseRestaurant() {
        // EGP is the currency that meal totals print, such as "80.0 EGP".
        Utility.addToPref(app, "rest_id", "1");
        Utility.addToPref(app, "currency", "EGP");
        Utility.addToPref(app, "company", "Pizza House");
    }

    /** The network off: no connection, and the server can't be reached. */
    private static void offline() {
        // Port 9 on the loopback address is expected to refuse connections, so requests fail even
        // where the app ignores the network state.
        System.setProperty("menuapp.server", "http://127.0.0.1:9");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity checks report no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Runs after every test, because a system property would otherwise carry the offline address
     * into later tests in the same JVM.
     */
    @After
    public void online() {
        System.setProperty("menuapp.server", serverRule.server.baseUrl());
    }

    private static Meal meal(String category, int index) throws Exception {
        // The endpoint takes no form fields, so the body is empty. Index 0 of category 1 is
        // Margherita and index 1 is Pepperoni.
        JsonArray meals = post("getMealsByCategory/" + category).getAsJsonArray("items");
        return new Gson().fromJson(meals.get(index), Meal.class);
    }

    private static void idle() {
        // Runs the work queued on the main looper, such as posted click handlers and UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All visible texts of a view tree, to find what a screen or dialog shows. */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // Each TextView, buttons included, adds its text in brackets, depth-first. A tab holding
        // only "Pizza" gives "[Pizza]".
        if (view instanceof TextView)
            b.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string when no dialog exists makes contains() checks simply fail instead of
        // throwing.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static String nextStarted(Activity a) {
        // Consumes one started intent. The short class name is relative to the package, such as
        // ".CartActivity". Null means nothing was started or the intent had no component.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the queued startup work run before the test inspects the screen.
        idle();
        return home;
    }

    private static void clickRow(HomeActivity home, int row) {
        ListView list = (ListView) home.findViewById(R.id.left_drawer);
        // The row's view is built from the adapter so that the click listener gets a real view;
        // idling and running pending transactions let shown() see the fragment the click swaps in.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        home.getFragmentManager().executePendingTransactions();
    }

    private static android.app.Fragment shown(HomeActivity home) {
        // The home screen's container holds framework fragments, not support ones.
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndLogoutClearsTheUser() throws Exception {
        loginCustomer();
        HomeActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.left_drawer);
        // 15 rows, with logout as the last one (index 14).
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("[" + home.getString(R.string.logout) + "]", texts(list.getAdapter().getView(14, null, list)));
        assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.home_f);

        clickRow(home, 1);
        assertEquals(".MultiResturantsActivity", nextStarted(home));
        clickRow(home, 2);
        assertEquals(".ViewMapRustActivity", nextStarted(home));
        clickRow(home, 3);
        assertEquals(".CatActivity", nextStarted(home));
        clickRow(home, 5);
        assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.Order_Traking_View);
        clickRow(home, 6);
        assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.Nofication_View);
        clickRow(home, 9);
        assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.contactus_View);
        clickRow(home, 12);
        // Row 12 opens an external app by package, so the intent has no component and is read
        // directly.
        assertEquals("com.google.android.youtube", shadowOf(home).getNextStartedActivity().getPackage());
        clickRow(home, 4);
        assertEquals(".CartActivity", nextStarted(home));
        clickRow(home, 7);
        assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.prfile);
        clickRow(home, 8);
        // Row 8 shows a support fragment with an empty tag, the about dialog.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(""));
        clickRow(home, 11);
        assertEquals(".RegUserActivity", nextStarted(home));
        // Row 11 starts two activities in order, RegUserActivity and then LoginActivity.
        assertEquals(".LoginActivity", nextStarted(home));
        clickRow(home, 13);
        assertEquals(".LoginActivity", nextStarted(home));
        // Logout clears the login flag and token, sends the user to LoginActivity and finishes
        // home.
        clickRow(home, 14);
        assertFalse(Utility.getBooleanFromPref(app, "isLogin", false));
        assertEquals("", Utility.getToken(app));
        assertEquals(".LoginActivity", nextStarted(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestIsRefusedWhatNeedsLoginAndOfflineUserWhatNeedsTheNetwork() throws Exception {
        chooseRestaurant();
        HomeActivity home = home();
        // For a guest, each of these rows shows the login-required dialog, starts nothing and
        // leaves home_f shown.
        for (int row : new int[] {4, 5, 7, 9}) {
            clickRow(home, row);
            assertTrue(dialogTexts().contains(home.getString(R.string.core_login_required)));
            assertNull(nextStarted(home));
            assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.home_f);
        }
        // The meal is fetched before going offline, since post needs the server.
        Meal pepperoni = meal("1", 1);
        MealActivity mealScreen = Robolectric.buildActivity(MealActivity.class,
                new Intent(app, MealActivity.class).putExtra("meal", pepperoni).putExtra("type", "0")).setup().get();
        mealScreen.findViewById(R.id.meal_add_btn).performClick();
        assertTrue(dialogTexts().contains(home.getString(R.string.core_login_required)));
        assertNull(nextStarted(mealScreen));

        loginCustomer();
        // Logged in but offline: home shows no_internet as soon as it starts.
        offline();
        home = home();
        assertTrue(dialogTexts().contains(home.getString(R.string.no_internet)));
        for (int row : new int[] {6, 7, 9}) {
            // Reset so that each row's check reads the dialog that row opened, not an earlier
            // no_internet dialog.
            ShadowDialog.reset();
            clickRow(home, row);
            assertTrue(dialogTexts().contains(home.getString(R.string.no_internet)));
            assertTrue(shown(home) instanceof com.melnozo.menuapp.fragment.home_f);
        }
    }

    @Test
    public void languageRowSwitchesTheScreensToArabic() {
        chooseRestaurant();
        HomeActivity home = home();
        clickRow(home, 10);
        // Row 10 shows a support dialog fragment tagged jhkh4 that lists the languages.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("jhkh4");
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog.getDialog();
        // List item 0 selects Arabic, stored as lang 1 with default language "ar".
        alert.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(1, Utility.getIntFromPref(app, "lang"));
        assertEquals("ar", Utility.getLangDefult(app));
        // A new home screen is built to show that the drawer labels now come from the Arabic
        // strings.
        ListView list = (ListView) home().findViewById(R.id.left_drawer);
        assertEquals("[الرئيسية]", texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void homeShowsTheOfferWhichOpensTheMealAndTheRestaurantProfileWithItsMarker() throws Exception {
        loginCustomer();
        HomeActivity home = home();
        final TextView name = (TextView) home.findViewById(R.id.product_item_name_tv);
        // The home screen's offer loads from the server; Pepperoni is the offer.
        assertTrue(ServerRule.await(() -> "Pepperoni".equals(name.getText().toString())));
        home.findViewById(R.id.cat_elm_iv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Pepperoni", ((Meal) intent.getSerializableExtra("meal")).getName());

        home.findViewById(R.id.catgri).performClick();
        assertEquals(".CatActivity", nextStarted(home));
        // prfile opens the current restaurant's profile, which loads its name, about text and map.
        home.findViewById(R.id.prfile).performClick();
        idle();
        home.getFragmentManager().executePendingTransactions();
        final TextView restName = (TextView) home.findViewById(R.id.namec);
        assertTrue(ServerRule.await(() -> "Pizza House".equals(restName.getText().toString())));
        assertEquals("Wood-fired pizza since 1998.", ((TextView) home.findViewById(R.id.about)).getText().toString());
        com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapView) home.findViewById(R.id.mapView)).getMap();
        assertTrue(ServerRule.await(() -> map.getMarkers().size() == 1));
        // One marker at the restaurant's latitude, compared within 0.001.
        assertEquals(30.0444, map.getMarkers().get(0).getPosition().latitude, 0.001);
    }

    /** Home, then the restaurant's profile, put away (the home key) or left while their reply is on the way. */
    @Test
    public void homeAndTheRestaurantProfilePutAwayOrLeftWhileLoadingTakeTheirReply() throws Exception {
        // Home is backgrounded, then destroyed, while its requests are pending. The test passes if
        // the late replies raise nothing and a backgrounded screen still shows its data when it
        // returns.
        loginCustomer();
        // Built without setup() so that the activity can be stopped before its first replies
        // arrive.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        c.pause().saveInstanceState(new Bundle()).stop();
        ServerRule.settle(1000);
        c.start().resume();
        final TextView name = (TextView) c.get().findViewById(R.id.product_item_name_tv);
        assertTrue(ServerRule.await(() -> "Pepperoni".equals(name.getText().toString())));
        c.get().findViewById(R.id.prfile).performClick();
        c.get().getFragmentManager().executePendingTransactions();
        c.pause().saveInstanceState(new Bundle()).stop();
        ServerRule.settle(1000);
        c.start().resume();
        final TextView restName = (TextView) c.get().findViewById(R.id.namec);
        assertTrue(ServerRule.await(() -> "Pizza House".equals(restName.getText().toString())));
        // After the profile's reply, no fragment tagged dfdf remains.
        assertNull(c.get().getFragmentManager().findFragmentByTag("dfdf"));
        c.pause().stop().destroy();
        // A second home screen is stopped and destroyed without ever being resumed while its
        // requests are still out.
        Robolectric.buildActivity(HomeActivity.class).create().start().stop().destroy();
        ServerRule.settle(1000);
        c = Robolectric.buildActivity(HomeActivity.class).setup();
        ServerRule.settle(1000);
        // The profile is opened and the activity destroyed at once, so the profile's reply arrives
        // after destruction.
        c.get().findViewById(R.id.prfile).performClick();
        c.get().getFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        ServerRule.settle(1000);
    }

    @Test
    public void aboutRowShowsTheRestaurantsAbout() throws Exception {
        loginCustomer();
        HomeActivity home = home();
        clickRow(home, 8);
        // The about text arrives from the server after the dialog opens, hence the wait.
        assertTrue(ServerRule.await(() -> dialogTexts().contains("Wood-fired pizza since 1998.")));
    }

    /**
     * Opens drawer row 7 as the logged-in customer and returns that fragment; tests then use its
     * fields directly.
     */
    private com.melnozo.menuapp.fragment.prfile profile() throws Exception {
        loginCustomer();
        HomeActivity home = home();
        clickRow(home, 7);
        return (com.melnozo.menuapp.fragment.prfile) shown(home);
    }

    @Test
    public void profileEditIsKeptByTheServer() throws Exception {
        com.melnozo.menuapp.fragment.prfile profile = profile();
        // The form starts from the stored preferences.
        assertEquals(Utility.getStringFromPref(app, "firstName"), profile.fullName.getText().toString());
        assertEquals(Utility.getStringFromPref(app, "address"), profile.adress.getText().toString());
        profile.fullName.setText("Sara Ali");
        profile.city.setText("Giza");
        profile.getView().findViewById(R.id.RegUser).performClick();
        // The save answers asynchronously; the new name reaching preferences shows that the reply
        // was handled.
        assertTrue(ServerRule.await(() -> "Sara Ali".equals(Utility.getStringFromPref(app, "firstName"))));
        assertEquals("Giza", Utility.getStringFromPref(app, "city"));
        // Logging in again reads the account back from the server, proving the edit was stored
        // there and not only on the phone.
        JsonObject again = post("login", "username", "customer", "password", "customer123");
        assertEquals("Sara Ali", again.get("name").getAsString());
        assertEquals("Giza", again.get("city").getAsString());
    }

    @Test
    public void profileRefusesEmptyFieldsAndANewPasswordWithoutTheCurrentOne() throws Exception {
        com.melnozo.menuapp.fragment.prfile profile = profile();
        View save = profile.getView().findViewById(R.id.RegUser);
        // An empty required field shows enter_fields and sends nothing.
        profile.region.setText("");
        save.performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.enter_fields)));
        profile.region.setText("Nasr City");

        // change_pass reveals the current and new password fields; a wrong current password gives
        // the chechpass toast.
        profile.getView().findViewById(R.id.change_pass).performClick();
        profile.pass.setText("wrong");
        profile.newpass.setText("secret99");
        save.performClick();
        assertEquals(app.getString(R.string.chechpass), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        profile.pass.setText("customer123");
        save.performClick();
        // Once the password is accepted, the new one is stored in preferences and works for login.
        assertTrue(ServerRule.await(() -> "secret99".equals(Utility.getStringFromPref(app, "password"))));
        assertEquals("success", post("login", "username", "customer", "password", "secret99").get("status").getAsString());
        // Puts customer123 back as the password on the server, since the other tests in this class
        // log in with it.
        post("update_profile", "token", Utility.getToken(app), "password", "customer123", "username", "", "mobile", "", "name", "");
    }

    private static CatActivity menu() {
        CatActivity cat = Robolectric.buildActivity(CatActivity.class).setup().get();
        idle();
        return cat;
    }

    private static com.melnozo.menuapp.fragment.CatFragment tab(CatActivity cat, String name) {
        // Matches a CatFragment by the name of the Category in its arguments; null when that tab
        // does not exist yet.
        for (Fragment f : cat.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.melnozo.menuapp.fragment.CatFragment
                    && ((com.melnozo.menuapp.models.Category) f.getArguments().get("category")).getName().equals(name))
                return (com.melnozo.menuapp.fragment.CatFragment) f;
        }
        return null;
    }

    /** The meal rows a list shows (laid out as on a phone), by meal name. */
    private static java.util.Map<String, View> rows(View screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.meals_recycler_view);
        // Without a layout pass a tab off screen has no children. Measuring and laying out at 1080
        // by 5000 pixels gives every meal row a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // A LinkedHashMap keeps the on-screen order, so keySet().toString() gives "[Margherita,
        // Pepperoni, Pizza Boxes]"; a repeated name keeps only its last row.
        java.util.Map<String, View> rows = new java.util.LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.product_item_name_tv)).getText().toString(), list.getChildAt(i));
        return rows;
    }

    private static java.util.Map<String, View> awaitRows(final CatActivity cat, final String tab, final int count) {
        // Waits for the tab fragment, its view and exactly count rows, in that order, since tab()
        // is null and getView() is null before each exists.
        assertTrue(ServerRule.await(() -> tab(cat, tab) != null && tab(cat, tab).getView() != null
                && rows(tab(cat, tab).getView()).size() == count));
        return rows(tab(cat, tab).getView());
    }

    @Test
    public void menuShowsACategoryTabWithItsMealsAndAddsAMealToTheCart() throws Exception {
        loginCustomer();
        CatActivity cat = menu();
        final android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) cat.findViewById(R.id.tabs);
        // One tab per category; tab 0 is Pizza and tab 2 is Desserts.
        assertTrue(ServerRule.await(() -> tabs.getTabCount() == 3));
        assertEquals("[Pizza]", texts(tabs.getTabAt(0).getCustomView()));
        assertEquals("[Desserts]", texts(tabs.getTabAt(2).getCustomView()));
        java.util.Map<String, View> rows = awaitRows(cat, "Pizza", 3);
        assertEquals("[Margherita, Pepperoni, Pizza Boxes]", rows.keySet().toString());

        View cola = awaitRows(cat, "Drinks", 2).get("Cola");
        // The quantity starts at 1, so plus, plus, minus gives 1+1+1-1 = 2.
        cola.findViewById(R.id.quantity_inc_btn).performClick();
        cola.findViewById(R.id.quantity_inc_btn).performClick();
        cola.findViewById(R.id.quantity_dec_btn).performClick();
        assertEquals("2", ((TextView) cola.findViewById(R.id.quantity_tv)).getText().toString());
        cola.findViewById(R.id.cartImageView).performClick();
        // The cart is kept as a JSON array in preferences, one line per meal with its quantity.
        JsonArray cart = new JsonParser().parse(Utility.getStringFromPref(app, "cart")).getAsJsonArray();
        assertEquals(1, cart.size());
        assertEquals("Cola", cart.get(0).getAsJsonObject().getAsJsonObject("meal").get("name").getAsString());
        assertEquals(2, cart.get(0).getAsJsonObject().get("quantity").getAsInt());
        // cart_fab is static on CatActivity and counts the lines in the cart.
        assertEquals(1, CatActivity.cart_fab.getCount());

        // Margherita has options, so its cart button opens MealActivity rather than adding it
        // straight to the cart.
        rows.get("Margherita").findViewById(R.id.cartImageView).performClick();
        Intent options = shadowOf(cat).getNextStartedActivity();
        assertEquals(MealActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("Margherita", ((Meal) options.getSerializableExtra("meal")).getName());
    }

    @Test
    public void parentMealOpensItsSubMeals() throws Exception {
        loginCustomer();
        CatActivity cat = menu();
        // Pizza Boxes is a parent meal; tapping it passes meal_id "3" to the sub-meal screen,
        // which lists two boxes.
        awaitRows(cat, "Pizza", 3).get("Pizza Boxes").performClick();
        Intent intent = shadowOf(cat).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("meal_id"));
        final ActvityViewSubCatFragment sub = Robolectric.buildActivity(ActvityViewSubCatFragment.class, intent).setup().get();
        assertTrue(ServerRule.await(() -> rows(sub.getWindow().getDecorView()).size() == 2));
        assertEquals("[Small Box (2 pizzas), Family Box (4 pizzas)]", rows(sub.getWindow().getDecorView()).keySet().toString());
    }

    @Test
    public void menuAndItsImagesAreKeptForOfflineUse() throws Exception {
        loginCustomer();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after going offline.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        // With nothing cached and no network, the menu shows no tabs.
        CatActivity none = menu(); // nothing kept yet
        assertEquals(0, ((android.support.design.widget.TabLayout) none.findViewById(R.id.tabs)).getTabCount());
        online();
        shadowOf(cm).setActiveNetworkInfo(network);
        CatActivity cat = menu();
        awaitRows(cat, "Pizza", 3);
        awaitRows(cat, "Drinks", 2);
        awaitRows(cat, "Desserts", 1);
        // Images are saved while a menu screen loads, so the wait is for files products/p{id}.gif
        // of all six meals.
        final CatActivity again = menu();
        for (final String id : new String[] {"1", "2", "3", "6", "7", "8"})
            assertTrue(ServerRule.await(() -> new java.io.File(again.getFilesDir(), "products/p" + id + ".gif").length() > 0));

        offline();
        // Offline, the menu comes from the local database: the same tabs and rows, read at once
        // without waiting.
        CatActivity cached = menu();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) cached.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("[Margherita, Pepperoni, Pizza Boxes]", rows(tab(cached, "Pizza").getView()).keySet().toString());
        assertEquals("[Cola, Orange Juice]", rows(tab(cached, "Drinks").getView()).keySet().toString());
    }

    @Test
    public void cacheReplacesMealsAndCategoriesById() throws Exception {
        loginCustomer();
        com.melnozo.menuapp.database.DBHelper db = App.getInstance().getDbHelper();
        java.util.ArrayList<Meal> meals = new java.util.ArrayList<>();
        meals.add(meal("1", 0));
        meals.add(meal("1", 1));
        // Meals are stored per category id, each with its contents (options).
        db.insertMeals(meals, "1");
        assertEquals(2, db.getMeals("1").get(0).getContents().size());
        meals.remove(1);
        meals.get(0).setName("Margherita XL");
        meals.get(0).getContents().remove(1);
        // Storing the category again with one meal, renamed and with one content removed, leaves
        // exactly that meal and content, as the next asserts show.
        db.insertMeals(meals, "1");
        db.insert(meals.get(0));
        assertEquals(1, db.getMeals("1").size());
        assertEquals("Margherita XL", db.getMeals("1").get(0).getName());
        assertEquals(1, db.getMeals("1").get(0).getContents().size());
        // The content left is the first, Extra cheese, since index 1 was removed.
        assertEquals("Extra cheese", db.getMealById(1).getContents().get(0).getName());

        java.util.ArrayList<com.melnozo.menuapp.models.Category> cats = new Gson().fromJson(
                post("get_categories", "rest_id", "1").getAsJsonArray("items"),
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.melnozo.menuapp.models.Category>>() {
                }.getType());
        // The category list's stored entries are replaced on the second insert: 3 categories
        // become 2, and the first is renamed Pizzas.
        db.insert(cats);
        cats.remove(2);
        cats.get(0).setName("Pizzas");
        db.insert(cats);
        assertEquals(2, db.getCategories().size());
        assertEquals("Pizzas", db.getCategories().get(0).getName());
    }

    @Test
    public void aCacheLeftByAnotherVersionOfTheAppOpensAfresh() {
        Context app = RuntimeEnvironment.getApplication();
        // A helper opened on the same context and argument reopens the same database file.
        com.melnozo.menuapp.database.DBHelper db = new com.melnozo.menuapp.database.DBHelper(app, "9");
        db.insert(new Gson().fromJson("[{id:1,name:Pizza}]", com.melnozo.menuapp.models.Category[].class)[0]);
        // Writes version 2 into the file, so the next helper finds a schema version other than its
        // own.
        db.getWritableDatabase().setVersion(2);
        db.close();
        // The reopened cache starts empty instead of reading the old rows.
        assertEquals(0, new com.melnozo.menuapp.database.DBHelper(app, "9").getCategories().size());
    }

    private MealActivity margherita(Intent extras) throws Exception {
        // Margherita, meal 0 of category 1, opened as type "0"; extras from the caller, such as an
        // order, are merged in.
        Intent intent = new Intent(app, MealActivity.class).putExtra("meal", meal("1", 0)).putExtra("type", "0").putExtras(extras);
        return Robolectric.buildActivity(MealActivity.class, intent).setup().get();
    }

    private static String total(MealActivity meal) {
        return ((TextView) meal.findViewById(R.id.meal_total_tv)).getText().toString();
    }

    @Test
    public void mealIsAddedWithItsChosenOptionsNotesAndQuantity() throws Exception {
        loginCustomer();
        MealActivity meal = margherita(new Intent());
        assertEquals("Margherita", ((TextView) meal.findViewById(R.id.meal_name_tv)).getText().toString());
        ViewGroup options = (ViewGroup) meal.findViewById(R.id.meal_contents_layout);
        ((ViewGroup) options.getChildAt(1)).getChildAt(1).performClick();
        ((android.widget.EditText) meal.findViewById(R.id.meal_notes_et)).setText("well done");
        meal.findViewById(R.id.meal_quantity_inc_btn).performClick();
        assertEquals("2", ((TextView) meal.findViewById(R.id.meal_quantity_tv)).getText().toString());
        // 190.0 for quantity 2 is 95 a unit: the base 80 plus 15 for the chosen option level.
        assertEquals("190.0 EGP", total(meal));
        meal.findViewById(R.id.meal_add_btn).performClick();
        // Adding from a normal meal screen opens the cart and finishes the meal screen.
        Intent toCart = shadowOf(meal).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        assertTrue(meal.isFinishing());

        // The cart line is read from preferences after CartActivity has started.
        Robolectric.buildActivity(CartActivity.class, toCart).setup();
        JsonObject line = new JsonParser().parse(Utility.getStringFromPref(app, "cart")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("well done", line.getAsJsonObject("meal").get("notes").getAsString());
        JsonArray contents = line.getAsJsonObject("meal").getAsJsonArray("contents");
        // Each content stores its chosen level; 0 means the option was not chosen.
        assertEquals(2, contents.get(0).getAsJsonObject().get("selected_level").getAsInt());
        assertEquals(0, contents.get(1).getAsJsonObject().get("selected_level").getAsInt());
    }

    @Test
    public void aOneLevelOptionShowsThePriceOfThatLevel() {
        chooseRestaurant();
        // Prices arrive as strings, and "null" marks a level without a price; only level 2 has one
        // here.
        Meal cached = new Gson().fromJson("{\"id\":\"1\",\"name\":\"Margherita\",\"price\":\"80\",\"contents\":[{\"id\":\"9\","
                + "\"name\":\"Sauce\",\"price\":\"null\",\"price_2\":\"7\",\"price_3\":\"null\"}]}", Meal.class);
        MealActivity meal = Robolectric.buildActivity(MealActivity.class, new Intent(app, MealActivity.class).putExtra("meal", cached)).setup().get();
        TextView option = (TextView) ((ViewGroup) meal.findViewById(R.id.meal_contents_layout)).getChildAt(0);
        // With a single priced level, the label shows that level's price, 7.
        assertEquals("Sauce (7 EGP)", option.getText().toString());
        option.performClick();
        // Choosing the option adds 7 to the base 80, giving 87.0.
        assertEquals("87.0 EGP", total(meal));
    }

    @Test
    public void optionPriceFollowsTheChosenLevelAndAnOrderBeingEditedGetsTheMeal() throws Exception {
        loginCustomer();
        com.melnozo.menuapp.models.Order order = new Gson().fromJson("{\"id\":\"2\"}", com.melnozo.menuapp.models.Order.class);
        // An order extra means the meal is being added to an existing order, id 2.
        MealActivity meal = margherita(new Intent().putExtra("order", order));
        ViewGroup options = (ViewGroup) meal.findViewById(R.id.meal_contents_layout);
        assertEquals("80.0 EGP", total(meal));
        // Totals traced from base 80: option 0 gives 90, level 2 of group 1 gives 100, level 1 of
        // group 3 gives 108.
        options.getChildAt(0).performClick();
        assertEquals("90.0 EGP", total(meal));
        ((ViewGroup) options.getChildAt(1)).getChildAt(2).performClick();
        assertEquals("100.0 EGP", total(meal));
        ((ViewGroup) options.getChildAt(3)).getChildAt(1).performClick();
        assertEquals("108.0 EGP", total(meal));
        // Unchecking option 0 also clears group 1's choice, checked id -1, bringing 108 down to
        // 88.
        options.getChildAt(0).performClick();
        assertEquals("88.0 EGP", total(meal));
        assertEquals(-1, ((android.widget.RadioGroup) options.getChildAt(1)).getCheckedRadioButtonId());
        ((ViewGroup) options.getChildAt(1)).getChildAt(2).performClick();
        // Picking the same level of group 1 again now adds 20, back to 108.
        assertEquals("108.0 EGP", total(meal));
        // Option 0 is unchecked again before adding, so its level is 0 in the line sent on.
        options.getChildAt(0).performClick();

        meal.findViewById(R.id.meal_add_btn).performClick();
        // Because an order is being edited, the meal goes to OrderActivity with that order and a
        // CartEntity line, not to the cart.
        Intent toOrder = shadowOf(meal).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals("2", ((com.melnozo.menuapp.models.Order) toOrder.getSerializableExtra("order")).getId());
        com.melnozo.menuapp.models.CartEntity line = (com.melnozo.menuapp.models.CartEntity) toOrder.getSerializableExtra("meal");
        assertEquals(2, line.getMeal().getContents().get(1).getSelected_level());
        assertEquals(0, line.getMeal().getContents().get(0).getSelected_level());
    }
}
