/*
 * Exercises the staff, restaurant and driver screens against a local ApiServer that ServerRule
 * starts once for the class and that the app reaches through a system property. Helpers post forms
 * straight to the server to play the customer (log in, place orders, read tracking status), log
 * staff in through LoginActivity and open the screen it starts, and look up rows, dialog texts and
 * overlay windows. Server answers arrive on other threads, so each check that depends on one goes
 * through await, which idles the main looper until a condition holds or ten seconds pass. The
 * server lives for the whole class, so counts are taken relative to sizes read before acting.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melnozo.menuapp.custom.InnerSettingsDialog;
import com.melnozo.menuapp.custom.ProductReviewDialog;
import com.melnozo.menuapp.custom.customViewGroup;
import com.melnozo.menuapp.gcm.MyFirebaseMessagingService;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Staff, restaurant and driver screens, settings and kiosk lock, push messages. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    /**
     * A class rule, so a single server serves every test here; api reads its address through
     * serverRule.server.
     */
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    /**
     * Id of the message text view inside SweetAlert dialogs, read by alert and confirmAlert.
     */
    static final int CONTENT = cn.pedant.SweetAlert.R.id.content_text;

    /** Asks the stand-in directly (the customer's side, checks). */
    static JSONObject api(String name, String... fields) {
        try {
            // setDoOutput(true) makes HttpURLConnection send a POST, with the form body written
            // below to /delivery/Api/ followed by the name.
            HttpURLConnection c = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/" + name).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // Fields come as name, value pairs: for ("a", "1", "b", "x y") the body is a=1&b=x+y.
            // An odd count indexes past the array and ends as an AssertionError through the catch
            // below.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            // The \A delimiter makes the Scanner return the whole response as a single token.
            String text = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // An answer that is a JSON array is wrapped under "list", so every caller gets a
            // JSONObject; the meal lookup in the order edit test reads it that way.
            return text.startsWith("[") ? new JSONObject().put("list", new JSONArray(text)) : new JSONObject(text);
        } catch (Exception e) {
            // Any network or parse failure fails the calling test.
            throw new AssertionError(e);
        }
    }

    static String customerToken() {
        // optString yields an empty token instead of throwing if the login answer has none.
        return api("login", "username", "customer", "password", "customer123").optString("access_token");
    }

    /** A customer's order at Pizza House (2 x Margherita, 1 x Cola); returns its id. */
    static String customerOrder() {
        // The meals are sent as a JSON string with quantity and unit price: 2 x 80 plus 1 x 15
        // gives the 175.0 total checked by the order edit test.
        return api("add_order", "token", customerToken(), "rest_id", "1", "address", "12 Abbas St", "mobile", "0500000001",
                "order", "[{\"meal_id\":\"1\",\"quantity\":2,\"price\":\"80\",\"notes\":\"\",\"contents\":[]},"
                        + "{\"meal_id\":\"6\",\"quantity\":1,\"price\":\"15\",\"notes\":\"\",\"contents\":[]}]").optString("order_id");
    }

    /** The order's status as the customer's tracking list shows it. */
    static String trackedStatus(String orderId) {
        // Logs in again as the customer on each call, so it can be polled from await conditions
        // without shared state.
        JSONArray orders = api("get_tracking_orders", "token", customerToken()).optJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.optJSONObject(i).optString("id").equals(orderId)) {
                return orders.optJSONObject(i).optString("status");
            }
        }
        // Null when the order is not listed; conditions compare with "1".equals, so they keep
        // waiting instead of failing.
        return null;
    }

    /** Logs in on the login screen with the role's tile and returns the screen it starts. */
    static Intent login(int tile, String user, String password) {
        // The tile click picks the role before the credentials are typed; the button with id
        // reserve_table_btn sends the login.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(tile).performClick();
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.reserve_table_btn).performClick();
        // The login answer arrives on another thread, so the next screen is only peeked at, not
        // consumed, until one has been started.
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        login.onUserLeaveHint(); // as the system tells a screen that started another
        // Consumes the started intent so the caller can open that screen with open.
        return shadowOf(login).getNextStartedActivity();
    }

    static boolean await(ServerRule.Condition condition) {
        return ServerRule.await(condition);
    }

    static void idle() {
        ServerRule.settle(50);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early if the intent targets a different screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The kitchen account's orders list, once loaded. */
    static OrdersActivity ordersList() {
        // The kitchen account logs in through the same tile as the restaurant admin; the list is
        // returned only once its first load has filled orders.
        final OrdersActivity list = open(OrdersActivity.class, login(R.id.admin_lay, "pizza_kitchen", "kitchen123"));
        assertTrue(await(() -> !list.orders.isEmpty()));
        return list;
    }

    static void layout(View view) {
        // RecyclerView and ListView create child views only during layout; an exact size of 1080
        // by 9000 is tall enough to give every row these tests create a view to look up.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 9000);
    }

    /**
     * Returns the row view whose item has the given id, or null when no item matches, which tests
     * use to check that an order has left the list.
     */
    static View row(RecyclerView recycler, String id, List<?> items) {
        layout(recycler);
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Orders match on their own id, cart entries on the id of their place service; any
            // other item type throws ClassCastException.
            if ((item instanceof Order ? ((Order) item).getId() : ((CartEntity) item).getPlaceService().getId()).equals(id)) {
                return recycler.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String alert(int id) {
        // Reads a text view from the latest shown dialog, whatever kind of dialog it is.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** Confirms the latest (SweetAlert) dialog, checking its text. */
    static void confirmAlert(String content) {
        assertEquals(content, alert(CONTENT));
        // Clicking the SweetAlert confirm button runs the dialog's confirm action, which is what
        // sends the requests in the tests below.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static List<View> windowViews(Context context) {
        // The shadow window manager keeps each view added as a window, which is how the kiosk lock
        // overlays are found.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * idsAndStatus holds pairs of an order id and the string resource of the status its row must
     * show; each row is tapped and must open OrderTrakingDetailsActivity for that order.
     */
    private void trackingListOpensDetails(Intent landing, Class<? extends DeliveryOrdersActivity> cls, Object... idsAndStatus) {
        final DeliveryOrdersActivity screen = open(cls, landing);
        assertTrue(await(() -> !screen.orders.isEmpty()));
        ListView list = (ListView) screen.findViewById(R.id.delivery_orders_list);
        layout(list);
        for (int i = 0; i < idsAndStatus.length; i += 2) {
            int position = 0;
            // A linear search for the order's position; an id missing from the list runs past its
            // end and throws.
            while (!screen.orders.get(position).getId().equals(idsAndStatus[i])) {
                position++;
            }
            // After layout the ListView starts at its top, so the child index equals the adapter
            // position here.
            assertEquals(screen.getString((Integer) idsAndStatus[i + 1]), text(list.getChildAt(position), R.id.statetitle));
            list.performItemClick(list.getChildAt(position), position, 0);
            Intent details = shadowOf(screen).getNextStartedActivity();
            assertEquals(OrderTrakingDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(idsAndStatus[i], details.getStringExtra("order_id"));
            // The driver's screen passes type "2" to the details screen, the admin subclass passes
            // "1".
            assertEquals(cls == DeliveryOrdersActivity.class ? "2" : "1", details.getStringExtra("type"));
        }
    }

    @Test
    public void restaurantAdminSeesItsOrdersWithTheirStatusAndOpensOne() {
        // Seen by the pizza admin, order 1 is on its way and order 2 is received in the server's
        // starting data.
        trackingListOpensDetails(login(R.id.admin_lay, "pizza_admin", "admin123"), order_traking_adminActivity.class,
                "1", R.string.delivering, "2", R.string.received);
    }

    @Test
    public void driverSeesItsDeliveriesAndOpensOne() {
        // The driver sees order 3 finished and order 1 still being delivered.
        trackingListOpensDetails(login(R.id.delivery_lay, "driver", "driver123"), DeliveryOrdersActivity.class,
                "3", R.string.finished, "1", R.string.delivering);
    }

    @Test
    public void ordersListShowsACustomersNewOrderOnPullAndOnTheNewOrderBroadcast() throws Exception {
        final OrdersActivity list = ordersList();
        final int before = list.orders.size();
        String id = customerOrder();
        // The pull gesture is replaced by calling the listener that SwipeRefreshLayout keeps in
        // its private field mListener, which runs the same reload a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.tablesSwipeRefresh)).onRefresh();
        // Exactly one order was placed since the count was taken, so the reload must show one
        // more.
        assertTrue(await(() -> list.orders.size() == before + 1));
        View row = row(list.ordersRecyclerView, id, list.orders);
        // The fresh order's row shows the customer's name, a waiting status and a date.
        assertEquals("Sara Ahmed", text(row, R.id.table_name_tv));
        assertEquals(list.getString(R.string.waiting_order), text(row, R.id.status_tv));
        assertFalse(text(row, R.id.date_tv).isEmpty());
        customerOrder();
        // A broadcast with this action makes the list reload and raise the new-order alert, so the
        // second order shows without pulling.
        list.sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshorders"));
        assertTrue(await(() -> list.orders.size() == before + 2));
        assertTrue(list.sweetAlertDialog.isShowing());
        assertEquals(list.getString(R.string.new_order), alert(CONTENT));
    }

    @Test
    public void confirmAndCancelAskFirstThenPostAndReloadOrShowTheRefusal() {
        final String confirmed = customerOrder();
        final String cancelled = customerOrder();
        final OrdersActivity list = ordersList();
        // Confirm first asks with a SweetAlert; only its confirm button posts, after which the
        // server reports status "1", a success alert appears and the row switches to the confirmed
        // text.
        row(list.ordersRecyclerView, confirmed, list.orders).findViewById(R.id.confrim_order_btn).performClick();
        confirmAlert(list.getString(R.string.confirm_order_msg));
        assertTrue(await(() -> "1".equals(trackedStatus(confirmed))));
        assertTrue(await(() -> list.getString(R.string.order_confirmed).equals(alert(CONTENT))));
        confirmAlert(list.getString(R.string.order_confirmed));
        assertTrue(await(() -> list.getString(R.string.confirmed).equals(
                text(row(list.ordersRecyclerView, confirmed, list.orders), R.id.status_tv))));

        // Cancelling posts status "-1" and removes the row instead of relabelling it, with a
        // toast.
        row(list.ordersRecyclerView, cancelled, list.orders).findViewById(R.id.cancel_order_btn).performClick();
        confirmAlert(list.getString(R.string.cancel_order_msg));
        assertTrue(await(() -> row(list.ordersRecyclerView, cancelled, list.orders) == null));
        assertEquals(list.getString(R.string.canceled_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", trackedStatus(cancelled));

        assertEquals("2", trackedStatus("1"));
        assertNull(row(list.ordersRecyclerView, "1", list.orders)); // on its way: not the list's to confirm or cancel
    }

    /** The order opened from the staff's list, once loaded. */
    static OrderActivity orderEdit(String id) {
        // Opens the tapped order's edit screen from the kitchen list and waits until both meals of
        // customerOrder are loaded.
        OrdersActivity list = ordersList();
        row(list.ordersRecyclerView, id, list.orders).performClick();
        final OrderActivity edit = open(OrderActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(await(() -> edit.requestEntities.size() == 2));
        return edit;
    }

    @Test
    public void orderEditLoadsItsMealsOnceRemovesAndAddsAndTotalsWithTheFee() {
        OrderActivity edit = orderEdit(customerOrder());
        // 175.0 is 2 x 80 + 15; 192.5 is 175.0 raised by 10 percent, matching the fee of 10 shown.
        assertEquals("175.0", edit.totalTv.getText().toString());
        assertEquals("10", edit.feeTv.getText().toString());
        assertEquals("192.5", edit.total2Tv.getText().toString());
        // Removing the Cola row (meal 6, price 15) after its confirm question leaves 2 x 80 =
        // 160.0.
        row(edit.cartRecyclerView, "6", edit.requestEntities).findViewById(R.id.remove_cart_item_button).performClick();
        confirmAlert(edit.getString(R.string.delete_cart_item_message));
        assertEquals(1, edit.requestEntities.size());
        assertEquals("160.0", edit.totalTv.getText().toString());

        // A second OrderActivity built from the same intent must show the one remaining meal, not
        // the two the server still holds.
        org.robolectric.android.controller.ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, edit.getIntent()).setup();
        OrderActivity again = screen.get();
        assertEquals(1, again.requestEntities.size()); // the stored copy, no answer awaited
        again.findViewById(R.id.add_meal_to_order_btn).performClick();
        Intent menu = shadowOf(again).getNextStartedActivity();
        assertEquals(CatActivity.class.getName(), menu.getComponent().getClassName());
        // The order travels as a serializable extra from the order screen to CatActivity and on to
        // MealActivity, so the meal added there lands in it.
        Order order = (Order) menu.getSerializableExtra("order");
        // The first meal of category 2 is taken as the Cola to add back.
        Meal cola = new com.google.gson.Gson().fromJson(api("getMealsByCategory/2").optJSONArray("list").optJSONObject(0).toString(), Meal.class);
        MealActivity meal = Robolectric.buildActivity(MealActivity.class, new Intent(again, MealActivity.class)
                .putExtra("meal", cola).putExtra("type", "0").putExtra("order", order)).setup().get();
        meal.findViewById(R.id.meal_add_btn).performClick();
        Intent back = shadowOf(meal).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, back.getFlags() & flags); // the order screen below takes the meal, no second copy
        // newIntent hands the result to the existing screen, which adds Cola again: 160.0 + 15 =
        // 175.0 over two entries.
        screen.newIntent(back);
        assertEquals(2, again.requestEntities.size());
        assertEquals("175.0", again.totalTv.getText().toString());
    }

    @Test
    public void confirmOrCancelAskedBeforeTheListReloadedActsOnTheOrderTapped() {
        final String confirmed = customerOrder();
        final String cancelled = customerOrder();
        final OrdersActivity list = ordersList();
        // Each pair is an order id and the tracked status it must reach, "1" for confirm and "-1"
        // for cancel; the button is picked from that status.
        for (final String[] c : new String[][] {{confirmed, "1"}, {cancelled, "-1"}}) {
            row(list.ordersRecyclerView, c[0], list.orders).findViewById(c[1].equals("1") ? R.id.confrim_order_btn : R.id.cancel_order_btn).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            final int before = list.orders.size();
            customerOrder(); // a new order comes in while the question is open
            list.sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshorders"));
            assertTrue(await(() -> list.orders.size() == before + 1));
            layout(list.ordersRecyclerView);
            ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertTrue(await(() -> c[1].equals(trackedStatus(c[0]))));
        }
    }

    @Test
    public void removingTwoRowsInTurnLeavesTheThirdShown() {
        // Three meals (1, 6 and 7) at one each, so two removals leave one row.
        String id = api("add_order", "token", customerToken(), "rest_id", "1", "address", "12 Abbas St", "mobile", "0500000001",
                "order", "[{\"meal_id\":\"1\",\"quantity\":1,\"price\":\"80\",\"contents\":[]},{\"meal_id\":\"6\",\"quantity\":1,"
                        + "\"price\":\"15\",\"contents\":[]},{\"meal_id\":\"7\",\"quantity\":1,\"price\":\"20\",\"contents\":[]}]").optString("order_id");
        OrdersActivity list = ordersList();
        row(list.ordersRecyclerView, id, list.orders).performClick();
        final OrderActivity edit = open(OrderActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(await(() -> edit.requestEntities.size() == 3));
        for (String meal : new String[] {"1", "6"}) {
            row(edit.cartRecyclerView, meal, edit.requestEntities).findViewById(R.id.remove_cart_item_button).performClick();
            confirmAlert(edit.getString(R.string.delete_cart_item_message));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the rows' remove animations
        layout(edit.cartRecyclerView);
        // Once the animations have ended only the row of meal 7 is a child; rows still animating
        // out would otherwise be counted.
        assertEquals(1, edit.cartRecyclerView.getChildCount());
        assertEquals("Orange Juice", text(edit.cartRecyclerView.getChildAt(0), R.id.meal_name_tv));
    }

    @Test
    public void confirmWithTheAddressDialogAndCancelPostTheOrder() {
        final String confirmedId = customerOrder();
        final OrderActivity edit = orderEdit(confirmedId);
        row(edit.cartRecyclerView, "6", edit.requestEntities).findViewById(R.id.remove_cart_item_button).performClick();
        confirmAlert(edit.getString(R.string.delete_cart_item_message));
        edit.continueOrderBtn.performClick();
        idle();
        // The address field of this dialog uses the id password_edit.
        View address = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) address.findViewById(R.id.password_edit)).setText("5 Nile St");
        ((EditText) address.findViewById(R.id.mobile_edit)).setText("0500000009");
        ((EditText) address.findViewById(R.id.comment)).setText("No onions");
        address.findViewById(R.id.confirm_button).performClick();
        confirmAlert(edit.getString(R.string.confirm_order_msg));
        assertTrue(await(() -> "1".equals(trackedStatus(confirmedId))));
        // The details are read with the staff token that the login stored on the device.
        JSONObject order = api("get_order_details/" + confirmedId, "token", Utility.getToken(edit));
        assertEquals(1, order.optJSONArray("order_meals").length());
        assertEquals("0500000009", order.optJSONObject("order").optString("mobile"));
        assertTrue(await(() -> edit.getString(R.string.order_confirmed).equals(alert(CONTENT))));
        confirmAlert(edit.getString(R.string.order_confirmed));
        assertTrue(edit.isFinishing());

        String cancelledId = customerOrder();
        final OrderActivity other = orderEdit(cancelledId);
        // Cancelling from the edit screen finishes it once the server answers, with the same toast
        // as the list shows.
        other.cancelOrderBtn.performClick();
        confirmAlert(other.getString(R.string.cancel_order_msg));
        assertTrue(await(other::isFinishing));
        assertEquals(other.getString(R.string.canceled_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", trackedStatus(cancelledId));
    }

    @Test
    public void settingsNeedTheStoredPasswordAndTheMenuHasAboutAndBackToTheMenu() {
        // Settings sit behind a password dialog that accepts only the logged-in account's
        // password.
        OrdersActivity list = ordersList();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        idle();
        android.app.AlertDialog gate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.enter_pass_to_action), shadowOf(gate).getMessage().toString());
        EditText password = (EditText) gate.findViewById(R.id.order_confirmation_pass_edit);
        // admin123 belongs to another account, so the dialog stays open with an error on the
        // field.
        password.setText("admin123");
        gate.findViewById(R.id.order_confirmation_ok_btn).performClick();
        idle();
        assertEquals(list.getString(R.string.order_confirmation_wrong_pass), password.getError().toString());
        assertTrue(gate.isShowing());
        password.setText("kitchen123");
        gate.findViewById(R.id.order_confirmation_ok_btn).performClick();
        idle();
        assertFalse(gate.isShowing());
        // The accepted password shows InnerSettingsDialog under the empty tag.
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("") instanceof InnerSettingsDialog);

        shadowOf(list).clickMenuItem(R.id.about_app);
        idle();
        // The about dialog is the second fragment, after the settings dialog still held by the
        // manager.
        assertTrue(list.getSupportFragmentManager().getFragments().get(1) instanceof com.melnozo.menuapp.custom.AboutDialog);
        // A full back press, down then up, leaves the orders list for the menu screen and finishes
        // the list.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        open(CatActivity.class, shadowOf(list).getNextStartedActivity()); // the menu subscribes to its restaurant's topics
        assertTrue(list.isFinishing());
        // The topic names are built from the logged-in username.
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(java.util.Arrays.asList("calls_pizza_kitchen", "resturant_pizza_kitchen")));
    }

    /**
     * A volume key press, used to see whether the screen swallows hardware keys while locked.
     */
    static final KeyEvent VOLUME = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

    /**
     * Counts the customViewGroup overlays currently added as windows.
     */
    static long blockers(Context context) {
        return windowViews(context).stream().filter(v -> v instanceof customViewGroup).count();
    }

    @Test
    public void settingsSwitchesStoreAndLockModeBlocksUntilTurnedOff() {
        // The controller is kept so the test can drive userLeaving, pause and resume later.
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class,
                login(R.id.admin_lay, "pizza_kitchen", "kitchen123")).setup();
        OrdersActivity list = controller.get();
        // The settings dialog is shown directly, skipping the password gate tested above.
        InnerSettingsDialog settings = new InnerSettingsDialog();
        settings.show(list.getSupportFragmentManager(), "");
        idle();
        View dialog = settings.getDialog().getWindow().getDecorView();
        // A single toggle of each switch must leave direct_confirmation and as_nadel on and
        // tables_request_pass off in the preferences.
        for (int id : new int[] {R.id.direct_confirmation_check, R.id.as_nadel_check, R.id.request_pass_tables_check}) {
            ((CompoundButton) dialog.findViewById(id)).toggle();
        }
        assertTrue(Utility.getBooleanFromPref(list, "direct_confirmation", false) && Utility.getBooleanFromPref(list, "as_nadel", false)
                && !Utility.getBooleanFromPref(list, "tables_request_pass", true));
        CompoundButton lock = (CompoundButton) dialog.findViewById(R.id.lock_app_check);

        // Locking stores lock_app, adds one overlay window and makes onKeyDown consume the volume
        // key.
        lock.setChecked(true);
        idle();
        assertTrue(Utility.getBooleanFromPref(list, "lock_app", false));
        assertEquals(1, blockers(list));
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
        // Leaving the app while locked adds BaseActivity.view_block as a further window; its
        // return_to_app button starts SplashActivity from the application context.
        controller.userLeaving();
        View block = BaseActivity.view_block;
        assertTrue(windowViews(list).contains(block));
        block.findViewById(R.id.return_to_app).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Coming back removes the block added on leaving but keeps the lock overlay.
        controller.pause().resume();
        assertFalse(windowViews(list).contains(block));
        assertEquals(1, blockers(list));

        // Unlocking removes every overlay and lets the volume key through again.
        lock.setChecked(false);
        idle();
        assertEquals(0, blockers(list));
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
    }

    /**
     * keysAndValues are pairs that become the message data; the message goes straight to
     * onMessageReceived of a freshly created service, and idling the main looper runs whatever
     * that posted.
     */
    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/resturant_pizza_admin", data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * The first shown notification whose content title equals title, or null.
     */
    static Notification titled(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        return null;
    }


    @Test
    public void pushesOnAWaiterDeviceNotifyAndAlertTheOpenScreen() throws Exception {
        final OrdersActivity list = ordersList();
        final int before = list.orders.size();
        // With as_nadel on, a push carrying the orders key reloads the open list.
        Utility.addToPref(list, "as_nadel", true);
        customerOrder();
        // The push follows a real new order, so the open list reloads to before + 1 and shows the
        // new-order alert, besides posting a notification that opens OrdersActivity.
        push("orders", "1", "rest_id", "1", "type", "notfiy", "title", "Pizza House", "body", "New order");
        Intent opens = shadowOf(titled(list.getString(R.string.new_order_title)).contentIntent).getSavedIntent();
        assertEquals(OrdersActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(await(() -> list.orders.size() == before + 1));
        assertEquals(list.getString(R.string.new_order), alert(CONTENT));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5)); // a second new order
        push("orders", "1", "rest_id", "1", "type", "notfiy", "title", "Pizza House", "body", "New order");
        List<Notification> shown = notifications();
        shown.get(shown.size() - 2).contentIntent.send(); // each one opens the orders when tapped
        shown.get(shown.size() - 1).contentIntent.send();

        // A call push with restaurant "true" shows a SweetAlert naming table 3 on the open screen
        // and also posts a notification titled by the push.
        push("table_name", "3", "restaurant", "true", "rest_id", "1", "type", "notfiy", "title", "Call", "body", "Table 3");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(String.format(list.getString(R.string.new_call_table_restaurant), "3"), alert(CONTENT));
        assertEquals(list.getString(R.string.new_call_restuarnt), alert(cn.pedant.SweetAlert.R.id.title_text));
        assertNotNull(titled("Call"));
    }

    @Test
    public void pushNotificationsOpenTheScreenOfTheirTypeAndRole() {
        Context app = RuntimeEnvironment.getApplication();
        // With no token stored, the push posts nothing.
        push("type", "notfiy", "rest_id", "2", "title", "t", "body", "b");
        assertTrue(notifications().isEmpty()); // nobody logged in
        Utility.addToPref(app, "token", "t");
        // Each case reads "is_admin type screen extra": with is_admin "2" and type traking the
        // notification opens OrderTrakingDetailsActivity with type "1"; HomeActivity cases check
        // the isnotfiy extra instead, and "null" means the extra is absent.
        String[] cases = {"1 delivery DeliveryOrdersActivity null", "2 traking OrderTrakingDetailsActivity 1",
                "4 traking OrderTrakingDetailsActivity 3", "0 traking OrderTrakingDetailsActivity 0", "1 traking HomeActivity traking",
                "0 notfiy HomeActivity notfiy", "0 job HomeActivity job", "0 contact HomeActivity contact",
                "4 orders HomeActivity null"}; // the last: a new order on a device that is no waiter
        for (String line : cases) {
            String[] c = line.split(" ");
            Utility.addToPref(app, "is_admin", c[0]);
            int before = notifications().size();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5)); // a new id per notification
            // Only the last case sends the orders key; the others send the unrelated key x.
            push(c[1].equals("orders") ? "orders" : "x", "1", "type", c[1], "rest_id", "2", "order_id", "7", "title", line, "body", "b");
            assertEquals(before + 1, notifications().size());
            Intent intent = shadowOf(titled(line).contentIntent).getSavedIntent();
            assertEquals(line, "com.melnozo.menuapp." + c[2], intent.getComponent().getClassName());
            assertEquals(line, c[3], String.valueOf(intent.getStringExtra(c[2].equals("HomeActivity") ? "isnotfiy" : "type")));
        }
        // The push's order_id is carried into the tracking intent.
        assertEquals("7", shadowOf(titled(cases[1]).contentIntent).getSavedIntent().getStringExtra("order_id"));
        // Each push stores its rest_id, here "2", in the preferences.
        assertEquals("2", Utility.getStringFromPref(app, "rest_id"));
    }

    @Test
    public void productReviewLeftWhileItIsSentClosesQuietly() {
        // The review is sent with a customer's token read from the preferences.
        Utility.addToPref(RuntimeEnvironment.getApplication(), "token", customerToken());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProductReviewDialog review = new ProductReviewDialog();
        review.setArguments(new Bundle());
        review.getArguments().putString("place_id", "1");
        review.show(host.getFragmentManager(), "review");
        idle();
        ((RatingBar) review.getDialog().findViewById(R.id.review_ratingBar)).setRating(4);
        review.getDialog().findViewById(R.id.confirm_review_btn).performClick();
        ShadowDialog.getLatestDialog().cancel(); // back on "sending", then "not now"
        review.getDialog().findViewById(R.id.cancel_review_btn).performClick();
        // Gives the server's answer time to arrive after the dialog was dismissed; handling it
        // must leave the dialog removed.
        ServerRule.settle(500);
        assertFalse(review.isAdded());
    }

    @Test
    public void productReviewPostsTheRatingAndReportsTheAnswer() {
        Utility.addToPref(RuntimeEnvironment.getApplication(), "token", customerToken());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] added = {false};
        ProductReviewDialog review = new ProductReviewDialog();
        review.setArguments(new Bundle());
        review.getArguments().putString("place_id", "1");
        review.setOnReviewAddedListener(r -> added[0] = true);
        review.show(host.getFragmentManager(), "review");
        idle();
        final Dialog dialog = review.getDialog();
        // A rating of zero is refused in a SweetAlert while the rating dialog stays open and the
        // listener is not called.
        dialog.findViewById(R.id.confirm_review_btn).performClick(); // no stars
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog));
        assertEquals("The rating must be between 1 and 5", alert(CONTENT));
        assertTrue(dialog.isShowing());
        assertFalse(added[0]);
        ((RatingBar) dialog.findViewById(R.id.review_ratingBar)).setRating(4);
        dialog.findViewById(R.id.confirm_review_btn).performClick();
        // A rating of 4 reaches the listener, then a thank-you alert, and the rating dialog closes
        // after a short idle.
        assertTrue(await(() -> added[0]));
        assertEquals("Thank you for your rating", alert(CONTENT));
        idle();
        assertFalse(dialog.isShowing());
    }
}
