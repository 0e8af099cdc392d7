/*
 * Drives the menu app end to end under Robolectric against a local HTTP server held by a class
 * rule, and checks each result both on screen and through the server's own API. Before each test a
 * customer logs in. Meals are then put in the cart through the real meal screen, and the tests
 * walk the cart, the address dialog, order tracking, the driver map, notifications and contact
 * screens. The helpers run in a fixed order: chooseRestaurant stores pricing in preferences,
 * addMeal builds the meal and cart screens, openAddressDialog and send step through the order
 * dialogs, and newestOrderDetails reads back what the server saved. State passes between steps
 * through the application's preferences (token, rest_id, fees, cart) and Robolectric's records of
 * shown dialogs, toasts and started intents.
 */
package com.melnozo.menuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnozo.menuapp.custom.MapDialogFragment;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.utils.LocationService;
import com.melnozo.menuapp.utils.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartOrderingTest {
    /**
     * One server serves every test in the class; its baseUrl feeds post and is also restored into
     * the menuapp.server property by the non-JSON test.
     */
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    /**
     * Set in logIn before every test and used for preferences, permissions and system-service
     * shadows.
     */
    Application app;

    /** A customer logs in on the login screen. */
    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any screen is built, so every later location
        // check finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("customer");
        ((EditText) login.findViewById(R.id.password_edit)).setText("customer123");
        // The login screen's submit button carries the id reserve_table_btn; clicking it sends the
        // typed credentials.
        login.findViewById(R.id.reserve_table_btn).performClick();
        // Login answers asynchronously, so setup goes on only once a non-empty token is stored; if
        // await reports false, every test fails here.
        assertTrue(ServerRule.await(() -> !Utility.getToken(app).isEmpty()));
    }

    // ---- helpers ----

    private JsonElement post(String name, String body) throws Exception {
        // Each API call goes to the base URL plus "/delivery/Api/" plus the endpoint name;
        // setDoOutput makes it a POST whose body is the form-encoded string given.
        HttpURLConnection c = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole response as one token, which
            // is then parsed as a single JSON value.
            return new JsonParser().parse(s.useDelimiter("\\A").next());
        }
    }

    /** As a tap on a restaurant of the list stores it. */
    private void chooseRestaurant(String restId) throws Exception {
        // The restaurant's pricing comes from the server, so the totals checked later follow
        // whatever the server holds for that id.
        JsonObject r = post("getResturantById", "rest_id=" + restId).getAsJsonObject().getAsJsonObject("restaurant");
        Utility.addToPref(app, "rest_id", restId);
        Utility.addToPref(app, "currency", r.get("currency").getAsString());
        Utility.addToPref(app, "fee", r.get("fee").getAsString());
        // The preference keys differ from the JSON field names (delivery_fee goes to
        // "deliver_fee", fee_threshold to "Fee_threshold") and must be kept exactly as written.
        Utility.addToPref(app, "deliver_fee", r.get("delivery_fee").getAsString());
        Utility.addToPref(app, "Fee_threshold", r.get("fee_threshold").getAsString());
    }

    /** Opens the meal screen, ticks its first option if asked, sets the quantity, adds it and opens the cart it leads to. */
    private CartActivity addMeal(String restId, String mealId, boolean firstOption, int quantity) throws Exception {
        chooseRestaurant(restId);
        // If no meal matches mealId, meal stays null and the meal screen receives a null extra; if
        // ids repeat, the last match wins.
        Meal meal = null;
        for (JsonElement m : post("getAllMeals", "rest_id=" + restId).getAsJsonArray()) {
            if (m.getAsJsonObject().get("id").getAsString().equals(mealId)) {
                meal = new Gson().fromJson(m, Meal.class);
            }
        }
        Intent open = new Intent(app, MealActivity.class).putExtra("meal", meal).putExtra("type", "0");
        MealActivity mealActivity = Robolectric.buildActivity(MealActivity.class, open).setup().get();
        // The first child of the contents layout is the first option, so clicking it ticks that
        // option before the meal is added.
        if (firstOption) {
            ((LinearLayout) mealActivity.findViewById(R.id.meal_contents_layout)).getChildAt(0).performClick();
        }
        // The quantity starts at one, so it is raised quantity minus one times: quantity 3 gives
        // two clicks, and 0 or 1 gives none.
        for (int i = 1; i < quantity; i++) {
            mealActivity.findViewById(R.id.meal_quantity_inc_btn).performClick();
        }
        mealActivity.findViewById(R.id.meal_add_btn).performClick();
        // Robolectric records the started intent but opens no screen, so the cart is built from
        // that intent by hand.
        Intent toCart = shadowOf(mealActivity).getNextStartedActivity();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, toCart).setup().get();
        ServerRule.settle(50);
        return cart;
    }

    /**
     * Scans the shown dialogs from newest to oldest and returns the latest SweetAlertDialog, or
     * null when none has been shown.
     */
    private static SweetAlertDialog lastSweet() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof SweetAlertDialog) {
                return (SweetAlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out; the 1000 by 2000 area
     * leaves room for getChildAt to find the rows.
     */
    private static RecyclerView rows(CartActivity cart) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.cart_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Presses "continue", then returns the address dialog's view. */
    private static Dialog openAddressDialog(CartActivity cart) {
        cart.findViewById(R.id.continue_order_btn).performClick();
        ServerRule.settle(50);
        // The cart shows its address dialog under this fragment tag; a null fragment means the
        // dialog never opened, as happens with an empty cart.
        DialogFragment f = (DialogFragment) cart.getFragmentManager().findFragmentByTag("rthyryr");
        return f == null ? null : f.getDialog();
    }

    /** Confirms the address dialog and the "send this order?" alert, and waits for the order-sent dialog. */
    private SweetAlertDialog send(Dialog address) {
        ((EditText) address.findViewById(R.id.password_edit)).setText("12 Nile St");
        // Confirming the address opens a SweetAlert asking to send; confirming that sends the
        // order, and the same dialog is expected to turn into the success type.
        address.findViewById(R.id.confirm_button).performClick();
        ServerRule.settle(50);
        lastSweet().findViewById(R.id.confirm_button).performClick();
        ServerRule.await(() -> lastSweet().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        return lastSweet();
    }

    /**
     * Presses the given button on the latest AlertDialog, which the tests use for the date and
     * time pickers in turn; the settle calls before and after let the dialog appear and its result
     * apply.
     */
    private void pick(int which) {
        ServerRule.settle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ServerRule.settle(50);
    }

    private JsonObject newestOrderDetails() throws Exception {
        // Order ids are compared as integers and the largest is taken as the newest; with no
        // orders, newest stays 0 and details for id 0 are requested.
        JsonArray orders = post("get_tracking_orders", "token=" + Utility.getToken(app)).getAsJsonObject().getAsJsonArray("orders");
        int newest = 0;
        for (JsonElement o : orders) {
            newest = Math.max(newest, o.getAsJsonObject().get("id").getAsInt());
        }
        return post("get_order_details/" + newest, "token=" + Utility.getToken(app)).getAsJsonObject();
    }

    private HomeActivity drawerRow(int row) {
        HomeActivity home = home();
        // Drawer rows are selected by position: the tests use 5 for order tracking, 6 for
        // notifications and 9 for contact.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(row);
        ServerRule.settle(50);
        return home;
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerRule.settle(200);
        return home;
    }

    private ListView trackingList(HomeActivity home) {
        // The tracking list is filled from the server, so the wait requires both the view and at
        // least one adapter row before layout makes the rows reachable.
        ServerRule.await(() -> home.findViewById(R.id.order_traking_list_view) != null
                && ((ListView) home.findViewById(R.id.order_traking_list_view)).getAdapter().getCount() > 0);
        ListView list = (ListView) home.findViewById(R.id.order_traking_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    // ---- J21 cart and ordering ----

    @Test
    public void cartShowsMealsWithOptionsRemovesOneAndSendsTheOrder() throws Exception {
        // Meal 1 is added with its first option, then meal 6; both belong to restaurant 1, so the
        // cart shows two rows.
        addMeal("1", "1", true, 1);
        CartActivity cart = addMeal("1", "6", false, 1);
        RecyclerView list = rows(cart);
        assertEquals(2, list.getAdapter().getItemCount());
        View margherita = list.getChildAt(0);
        // The row price 90 includes the ticked option: base 80 plus 10.
        assertEquals("90.0", text(margherita, R.id.product_item_price_tv));
        // Options are listed as "name(price), " with a trailing comma and space after each one.
        assertEquals("Extra cheese(10), ", text(margherita, R.id.contents_tv));
        // 80 + 10 + 15 = 105; fee 10% = 10.5; under the 200 threshold, so the delivery fee 15 is added
        assertEquals("105.0", text(cart.getWindow().getDecorView(), R.id.total_tv));
        // The fee amount is shown first and the percentage in parentheses after it.
        assertEquals("10.5   (10)", text(cart.getWindow().getDecorView(), R.id.fee_tv));
        // The fee is subtracted and the delivery fee added: 105 - 10.5 + 15 = 109.5.
        assertEquals("109.5", text(cart.getWindow().getDecorView(), R.id.total2_tv));

        // The second row is meal 6; after the removal is confirmed, only the Margherita at 90
        // remains.
        list.getChildAt(1).findViewById(R.id.remove_cart_item_button).performClick();
        lastSweet().findViewById(R.id.confirm_button).performClick();
        assertEquals(1, rows(cart).getAdapter().getItemCount());
        assertEquals("90.0", text(cart.getWindow().getDecorView(), R.id.total_tv));
        assertEquals(1, CartActivity.countCart(app));

        SweetAlertDialog sent = send(openAddressDialog(cart));
        assertEquals(cart.getString(R.string.order_sent), ((TextView) sent.findViewById(R.id.content_text)).getText().toString());
        // A successful send leaves the stored cart as an empty JSON array.
        assertEquals("[]", Utility.getStringFromPref(app, "cart"));
        JsonObject details = newestOrderDetails();
        assertEquals("12 Nile St", details.getAsJsonObject("order").get("address").getAsString());
        JsonArray meals = details.getAsJsonArray("order_meals");
        assertEquals(1, meals.size());
        JsonObject meal = meals.get(0).getAsJsonObject().getAsJsonObject("meal");
        assertEquals("Margherita", meal.get("name").getAsString());
        boolean cheese = false;
        // The flag becomes true only if some content is named "Extra cheese" and the server marks
        // it as selected.
        for (JsonElement c : meal.getAsJsonArray("contents")) {
            cheese |= c.getAsJsonObject().get("name").getAsString().equals("Extra cheese") && c.getAsJsonObject().get("is_selected_level").getAsBoolean();
        }
        assertTrue(cheese);
    }

    @Test
    public void orderForLaterTakesTheDateAndTimePicked() throws Exception {
        CartActivity cart = addMeal("1", "7", false, 1);
        Dialog address = openAddressDialog(cart);
        // Choosing "later" opens a date picker and then a time picker; accepting both writes the
        // chosen moment onto the radio button.
        address.findViewById(R.id.chec_send_later).performClick();
        pick(DialogInterface.BUTTON_POSITIVE);
        pick(DialogInterface.BUTTON_POSITIVE);
        String later = ((RadioButton) address.findViewById(R.id.chec_send_later)).getText().toString();
        // The label must read as "yyyy-MM-dd HH:mm", and the same string must be stored by the
        // server as the order date.
        assertTrue(later, later.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        send(address);
        assertEquals(later, newestOrderDetails().getAsJsonObject("order").get("date").getAsString());
    }

    @Test
    public void totalsDropTheDeliveryFeeAtTheThresholdAndShowOnlyTheCurrentRestaurant() throws Exception {
        // Meal 9 belongs to restaurant 2, so it is counted in the cart but not listed while
        // restaurant 1 is current.
        addMeal("2", "9", false, 1);
        addMeal("1", "6", false, 1);
        CartActivity cart = addMeal("1", "1", true, 3);
        View screen = cart.getWindow().getDecorView();
        // countCart counts entries from every restaurant, while the list shows only restaurant 1's
        // two rows.
        assertEquals(3, CartActivity.countCart(app));
        assertEquals(2, rows(cart).getAdapter().getItemCount());
        // 15 + 3 x 90 = 285; fee 28.5 leaves 256.5, not under 200: no delivery fee
        assertEquals("285.0", text(screen, R.id.total_tv));
        assertEquals("256.5", text(screen, R.id.total2_tv));
        assertEquals("0", text(screen, R.id.deliver_tv));
        // without the Margherita: 15 - 1.5 is under 200 again, so the delivery fee 15 comes back
        rows(cart).getChildAt(1).findViewById(R.id.remove_cart_item_button).performClick();
        lastSweet().findViewById(R.id.confirm_button).performClick();
        assertEquals("15.0", text(screen, R.id.total_tv));
        assertEquals("15", text(screen, R.id.deliver_tv));
        assertEquals("28.5", text(screen, R.id.total2_tv));
    }

    @Test
    public void emptyCartAndEmptyAddressOrMobileAreRefused() throws Exception {
        chooseRestaurant("1");
        CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        // With nothing in the cart, continue opens no address dialog and shows the empty-cart
        // toast instead.
        assertNull(openAddressDialog(empty));
        assertEquals(empty.getString(R.string.empty_cart), ShadowToast.getTextOfLatestToast());

        CartActivity cart = addMeal("1", "6", false, 1);
        // The latest SweetAlert is recorded first, so the final check proves that no new send
        // confirmation appeared.
        SweetAlertDialog before = lastSweet();
        Dialog address = openAddressDialog(cart);
        EditText addressEt = (EditText) address.findViewById(R.id.password_edit);
        EditText mobileEt = (EditText) address.findViewById(R.id.mobile_edit);
        addressEt.setText("");
        address.findViewById(R.id.confirm_button).performClick();
        // An empty address is flagged on its field, and the mobile field is checked only once the
        // address is filled.
        assertEquals(cart.getString(R.string.empty_msg), addressEt.getError().toString());
        addressEt.setText("12 Nile St");
        mobileEt.setText("");
        address.findViewById(R.id.confirm_button).performClick();
        assertEquals(cart.getString(R.string.empty_msg), mobileEt.getError().toString());
        ServerRule.settle(50);
        // Rejected input leaves the address dialog open and the cart untouched.
        assertTrue(address.isShowing());
        assertEquals(before, lastSweet());
        assertEquals(1, CartActivity.countCart(app));
    }

    @Test
    public void cancelledDateOrTimeFallsBackToSendNow() throws Exception {
        CartActivity cart = addMeal("1", "6", false, 1);
        Dialog address = openAddressDialog(cart);
        RadioButton now = (RadioButton) address.findViewById(R.id.chec_send_now);
        RadioButton later = (RadioButton) address.findViewById(R.id.chec_send_later);
        later.performClick();
        // Cancelling the date picker returns the choice to "send now".
        pick(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(now.isChecked());
        later.performClick();
        pick(DialogInterface.BUTTON_POSITIVE);
        // Accepting the date but cancelling the time also falls back, and the label goes back to
        // its default string.
        pick(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(now.isChecked());
        assertEquals(cart.getString(R.string.send_to_latewr), later.getText().toString());
        send(address);
        // An order sent now is stored with an empty date.
        assertEquals("", newestOrderDetails().getAsJsonObject("order").get("date").getAsString());
    }

    @Test
    public void orderToAClosedRestaurantFailsAndKeepsTheCart() throws Exception {
        // Restaurant 3 is served as closed, so the send fails with the server's message and the
        // cart keeps its meal.
        CartActivity cart = addMeal("3", "12", false, 1);
        Dialog address = openAddressDialog(cart);
        ((EditText) address.findViewById(R.id.password_edit)).setText("12 Nile St");
        address.findViewById(R.id.confirm_button).performClick();
        ServerRule.settle(50);
        lastSweet().findViewById(R.id.confirm_button).performClick();
        assertTrue(ServerRule.await(() -> "Desert Cafe is closed now".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, CartActivity.countCart(app));
    }

    @Test
    public void orderAskingForTheLocationWaitsForAFix() throws Exception {
        // GPS is turned on but no fix is simulated yet, so the first send attempt must be refused
        // with the map-needed toast.
        gps(true);
        CartActivity cart = addMeal("1", "8", false, 1);
        Dialog address = openAddressDialog(cart);
        ((CheckBox) address.findViewById(R.id.lcoction)).setChecked(true);
        address.findViewById(R.id.confirm_button).performClick();
        ServerRule.settle(50);
        SweetAlertDialog confirm = lastSweet();
        confirm.findViewById(R.id.confirm_button).performClick();
        assertEquals(cart.getString(R.string.plase_need_map), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartActivity.countCart(app));
        // After a simulated fix, pressing the same confirmation again sends the order and empties
        // the cart.
        deviceAt(30.0444, 31.2357);
        ServerRule.settle(50);
        confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(ServerRule.await(() -> lastSweet().getAlerType() == SweetAlertDialog.SUCCESS_TYPE));
        assertEquals(0, CartActivity.countCart(app));
    }

    @Test
    public void theOtherRestaurantsMealsStayInTheCartAndOutOfThisOne() throws Exception {
        // Meal 10 is from restaurant 2; meals 6 and 7 are from restaurant 1, and row 0 (meal 6) is
        // then removed.
        addMeal("2", "10", false, 1);
        addMeal("1", "6", false, 1);
        CartActivity cart = addMeal("1", "7", false, 1);
        View screen = cart.getWindow().getDecorView();
        rows(cart).getChildAt(0).findViewById(R.id.remove_cart_item_button).performClick();
        lastSweet().findViewById(R.id.confirm_button).performClick();
        // Two entries remain overall: restaurant 2's meal and meal 7.
        assertEquals(2, CartActivity.countCart(app));
        // the meal screen's refresh shows this restaurant's meals only
        cart.sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshcart2"));
        ServerRule.settle(50);
        // After the broadcast only meal 7 is listed, at 20.
        assertEquals(1, rows(cart).getAdapter().getItemCount());
        assertEquals("20.0", text(screen, R.id.total_tv));
        send(openAddressDialog(cart));
        assertEquals(1, newestOrderDetails().getAsJsonArray("order_meals").size());
        // Only restaurant 1's meal is sent, so restaurant 2's meal stays in the cart.
        assertEquals(1, CartActivity.countCart(app));
    }

    @Test
    public void anAnswerThatIsNotJsonEndsTheWaitWithAMessage() throws Exception {
        CartActivity cart = addMeal("1", "6", false, 1);
        // Port 0 lets the system choose a free port for a second server that answers every path
        // with an HTML page and status 200.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // The app is pointed at the HTML server through the menuapp.server property; the finally
        // block points it back so later tests reach the real server.
        System.setProperty("menuapp.server", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            Dialog address = openAddressDialog(cart);
            ((EditText) address.findViewById(R.id.password_edit)).setText("12 Nile St");
            address.findViewById(R.id.confirm_button).performClick();
            ServerRule.settle(50);
            lastSweet().findViewById(R.id.confirm_button).performClick();
            assertTrue(ServerRule.await(() -> cart.getString(R.string.some_error).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("menuapp.server", serverRule.server.baseUrl());
            page.stop(0);
        }
        // The progress dialog must be removed even after this failure, and the cart must be kept.
        assertTrue(ServerRule.await(() -> !cart.progressDialog.isAdded()));
        assertEquals(1, CartActivity.countCart(app));
    }

    // ---- J22 order tracking ----

    @Test
    public void trackingListShowsEachStatusAndOpensTheDetails() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.ordertraking).performClick();
        ListView list = trackingList(home);
        View onTheWay = null;
        View delivered = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String status = text(row, R.id.statetitle);
            // Rows are told apart by their status text: "delivering" rows must show the location
            // button, and "finished" rows must hide it while keeping its space.
            if (status.equals(home.getString(R.string.delivering))) {
                onTheWay = row;
            } else if (status.equals(home.getString(R.string.finished))) {
                delivered = row;
            }
        }
        assertNotNull(onTheWay);
        assertNotNull(delivered);
        assertEquals(View.VISIBLE, onTheWay.findViewById(R.id.loction).getVisibility());
        assertEquals(View.INVISIBLE, delivered.findViewById(R.id.loction).getVisibility());

        list.performItemClick(onTheWay, list.indexOfChild(onTheWay), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Tapping the out-for-delivery row opens the details screen for order "1".
        assertEquals("1", intent.getStringExtra("order_id"));
        OrderTrakingDetailsActivity details = Robolectric.buildActivity(OrderTrakingDetailsActivity.class, intent).setup().get();
        ListView steps = (ListView) details.findViewById(R.id.order_steps_list);
        ListView meals = (ListView) details.findViewById(R.id.order_meals_list);
        assertTrue(ServerRule.await(() -> meals.getAdapter().getCount() > 0));
        // The steps list is checked only after the meals list has loaded, and it must show at
        // least three steps.
        assertTrue(steps.getAdapter().getCount() >= 3);
    }

    // ---- J23 the driver on the map ----

    private void gps(boolean on) {
        // Switches the GPS provider on or off in the shadow location manager, which is what the
        // map and order flows consult.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void deviceAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix carries the current time, so it counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Taps the location button of the order out for delivery in the tracking list. */
    private HomeActivity tapMapOfOrderOnTheWay(boolean gpsOn) {
        gps(gpsOn);
        // Drawer row 5 opens the tracking list; every row whose location button is visible gets it
        // clicked.
        HomeActivity home = drawerRow(5);
        ListView list = trackingList(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.loction).getVisibility() == View.VISIBLE) {
                list.getChildAt(i).findViewById(R.id.loction).performClick();
            }
        }
        ServerRule.settle(50);
        return home;
    }

    @Test
    public void orderOutForDeliveryShowsTheDriverAndTheDistance() throws Exception {
        HomeActivity home = tapMapOfOrderOnTheWay(true);
        MapDialogFragment map = (MapDialogFragment) home.getFragmentManager().findFragmentByTag("dsf");
        assertNotNull(map);
        // Tapping the map button starts LocationService; Robolectric runs no started service, so
        // the test creates it and starts its command by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        deviceAt(30.0444, 31.2357);
        GoogleMap googleMap = ((MapView) map.getDialog().findViewById(R.id.mapView)).getMap();
        // Two markers are expected: first the driver at latitude 30.05, then the device at the
        // simulated fix.
        assertTrue(ServerRule.await(() -> googleMap.getMarkers().size() == 2));
        assertEquals(30.05, googleMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(30.0444, googleMap.getMarkers().get(1).getPosition().latitude, 1e-6);
        String dist = text(map.getDialog().getWindow().getDecorView(), R.id.dist);
        // The distance label must be the "dist" string, a value of 7 point something, and the
        // kilometre string.
        assertTrue(dist, dist.matches(home.getString(R.string.dist) + " 7\\.\\d+ " + home.getString(R.string.KM)));
    }

    @Test
    public void theMapClosedBeforeTheDriversPlaceComesBackStaysClosed() throws Exception {
        HomeActivity home = tapMapOfOrderOnTheWay(true);
        MapDialogFragment map = (MapDialogFragment) home.getFragmentManager().findFragmentByTag("dsf");
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        deviceAt(30.0444, 31.2357);
        // Idling the main looper delivers the fix to the map, which then asks the server for the
        // driver's place.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the fix reaches the map, which asks where the driver is
        // Sleeps in 20 ms steps, up to 500 times (about ten seconds), while the main looper is
        // idle, so the loop ends once the server's answer is queued on the main thread.
        for (int i = 0; i < 500 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until the answer waits on the main thread
        }
        // The map is dismissed before that queued answer runs; the answer must not bring the
        // fragment back.
        map.dismiss();
        ServerRule.settle(500);
        assertNull(home.getFragmentManager().findFragmentByTag("dsf"));
    }

    @Test
    public void gpsOffAsksForTheSettingsAndTheMapOpensOnceItIsOn() throws Exception {
        HomeActivity home = tapMapOfOrderOnTheWay(false);
        // With GPS off, no map opens, and an alert offers the location settings.
        assertNull(home.getFragmentManager().findFragmentByTag("dsf"));
        pick(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        gps(true);
        // The settings screen is simulated by turning GPS on and returning RESULT_OK, after which
        // the map fragment must appear.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        ServerRule.settle(50);
        assertNotNull(home.getFragmentManager().findFragmentByTag("dsf"));
    }

    @Test
    public void aTitleSetOnTheAddressDialogIsShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.melnozo.menuapp.custom.adreessDialog address = new com.melnozo.menuapp.custom.adreessDialog();
        address.setTitle("Deliver to");
        address.show(host.getFragmentManager(), "address");
        ServerRule.settle(50);
        // The title set before show must appear on the AlertDialog the fragment builds.
        assertEquals("Deliver to", shadowOf((AlertDialog) address.getDialog()).getTitle().toString());
    }

    // ---- J24 notifications, J25 contact ----

    @Test
    public void notificationsListTheUsersNotifications() {
        HomeActivity home = drawerRow(6);
        assertTrue(ServerRule.await(() -> home.findViewById(R.id.notification_list_view) != null
                && ((ListView) home.findViewById(R.id.notification_list_view)).getAdapter().getCount() > 0));
        // When notifications exist, the empty-state text is hidden entirely.
        assertEquals(View.GONE, home.findViewById(R.id.notification_empty_tv).getVisibility());
    }

    @Test
    public void aSentContactMessageAppearsInTheConversation() throws Exception {
        // A restaurant is chosen first because the contact screen is opened with a current
        // restaurant set in preferences.
        chooseRestaurant("1");
        HomeActivity home = drawerRow(9);
        assertTrue(ServerRule.await(() -> home.findViewById(R.id.contactus_list) != null));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.contactus_list);
        ServerRule.settle(300);
        // The count is taken only after the existing conversation has had time to load, so the
        // check can look for exactly one new message.
        int before = list.getAdapter().getItemCount();
        ((EditText) home.findViewById(R.id.contactus_msg_et)).setText("Where is my pizza?");
        home.findViewById(R.id.contactus_send_btn).performClick();
        assertTrue(ServerRule.await(() -> list.getAdapter().getItemCount() == before + 1));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The list is laid out again so the new message's row exists at the old count's position.
        View last = list.findViewHolderForAdapterPosition(before).itemView;
        assertEquals("Where is my pizza?", text(last, R.id.msg));
        // The sent message must use view type 0.
        assertEquals(0, list.getAdapter().getItemViewType(before));
    }
}
