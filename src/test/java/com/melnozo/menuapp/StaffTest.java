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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Staff, restaurant and driver screens, settings and kiosk lock, push messages (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    static final String REFRESH_ORDERS = "com.melnozo.restuaranttalabati.refreshorders";

    /** Asks the stand-in directly (the customer's side of a job, and checks of what the app changed). */
    static JSONObject api(String name, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/" + name).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        String text = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return text.startsWith("[") ? new JSONObject().put("list", new JSONArray(text)) : new JSONObject(text);
    }

    static String customerToken() throws Exception {
        return api("login", "username", "customer", "password", "customer123").getString("access_token");
    }

    /** A customer's order at Pizza House (2 x Margherita, 1 x Cola); returns its id. */
    static String customerOrder() throws Exception {
        return api("add_order", "token", customerToken(), "rest_id", "1", "address", "12 Abbas St", "mobile", "0500000001",
                "order", "[{\"meal_id\":\"1\",\"quantity\":2,\"price\":\"80\",\"notes\":\"\",\"contents\":[]},"
                        + "{\"meal_id\":\"6\",\"quantity\":1,\"price\":\"15\",\"notes\":\"\",\"contents\":[]}]").getString("order_id");
    }

    /** The order's status as the customer's tracking list shows it. */
    static String trackedStatus(String orderId) throws Exception {
        JSONArray orders = api("get_tracking_orders", "token", customerToken()).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(orderId)) {
                return orders.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** Logs in on the login screen (tile: the role's tile or 0) and returns the screen it starts. */
    static Intent login(int tile, String user, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (tile != 0) {
            login.findViewById(tile).performClick();
        }
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.reserve_table_btn).performClick();
        assertTrue(ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null));
        return shadowOf(login).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The staff's orders list, logged in as the kitchen account, once its orders arrived. */
    static OrdersActivity ordersList() {
        final OrdersActivity list = open(OrdersActivity.class, login(R.id.admin_lay, "pizza_kitchen", "kitchen123"));
        assertTrue(ServerRule.await(() -> !list.orders.isEmpty()));
        return list;
    }

    static View row(RecyclerView recycler, String orderId, List<Order> orders) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 9000);
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId().equals(orderId)) {
                return recycler.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the confirm button of the SweetAlert dialog showing the given text. */
    static void confirmAlert(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(content, text(dialog.findViewById(android.R.id.content), cn.pedant.SweetAlert.R.id.content_text));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static List<View> windowViews(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void restaurantLoginsLandOnTheirLists() {
        assertEquals(OrdersActivity.class.getName(), login(R.id.admin_lay, "pizza_kitchen", "kitchen123").getComponent().getClassName());
        assertEquals("4", Utility.getStringFromPref(RuntimeEnvironment.getApplication(), "is_admin"));
        assertEquals(order_traking_adminActivity.class.getName(), login(R.id.admin_lay, "pizza_admin", "admin123").getComponent().getClassName());
        assertEquals("2", Utility.getStringFromPref(RuntimeEnvironment.getApplication(), "is_admin"));
    }

    private void trackingListOpensDetails(Intent landing, Class<? extends DeliveryOrdersActivity> cls, String... idsAndStatusTexts) {
        final DeliveryOrdersActivity screen = open(cls, landing);
        assertTrue(ServerRule.await(() -> !screen.orders.isEmpty()));
        ListView list = (ListView) screen.findViewById(R.id.delivery_orders_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        for (int i = 0; i < idsAndStatusTexts.length; i += 2) {
            int position = 0;
            while (!screen.orders.get(position).getId().equals(idsAndStatusTexts[i])) {
                position++;
            }
            assertEquals(idsAndStatusTexts[i + 1], text(list.getChildAt(position), R.id.statetitle));
            list.performItemClick(list.getChildAt(position), position, 0);
            Intent details = shadowOf(screen).getNextStartedActivity();
            assertEquals(OrderTrakingDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(idsAndStatusTexts[i], details.getStringExtra("order_id"));
            assertEquals(cls == DeliveryOrdersActivity.class ? "2" : "1", details.getStringExtra("type"));
        }
    }

    @Test
    public void restaurantAdminSeesItsOrdersWithTheirStatusAndOpensOne() {
        Context app = RuntimeEnvironment.getApplication();
        trackingListOpensDetails(login(R.id.admin_lay, "pizza_admin", "admin123"), order_traking_adminActivity.class,
                "1", app.getString(R.string.delivering), "2", app.getString(R.string.received));
    }

    @Test
    public void driverSeesItsDeliveriesAndOpensOne() {
        Context app = RuntimeEnvironment.getApplication();
        trackingListOpensDetails(login(R.id.delivery_lay, "driver", "driver123"), DeliveryOrdersActivity.class,
                "3", app.getString(R.string.finished), "1", app.getString(R.string.delivering));
    }

    @Test
    public void ordersListShowsTheCustomersOrderAndOpensIt() throws Exception {
        String id = customerOrder();
        OrdersActivity list = ordersList();
        View row = row(list.ordersRecyclerView, id, list.orders);
        assertEquals("Sara Ahmed", text(row, R.id.table_name_tv));
        assertEquals(list.getString(R.string.waiting_order), text(row, R.id.status_tv));
        assertFalse(text(row, R.id.date_tv).isEmpty());
        row.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((Order) intent.getSerializableExtra("order")).getId());
    }

    @Test
    public void pullToRefreshAndTheNewOrderBroadcastReload() throws Exception {
        final OrdersActivity list = ordersList();
        final int before = list.orders.size();
        customerOrder();
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.tablesSwipeRefresh)).onRefresh();
        assertTrue(ServerRule.await(() -> list.orders.size() == before + 1));
        customerOrder();
        list.sendBroadcast(new Intent(REFRESH_ORDERS));
        assertTrue(ServerRule.await(() -> list.orders.size() == before + 2));
        assertTrue(list.sweetAlertDialog.isShowing());
        assertEquals(list.getString(R.string.new_order), text(list.sweetAlertDialog.findViewById(android.R.id.content),
                cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void confirmAndCancelAskFirstThenPostAndReload() throws Exception {
        final String confirmed = customerOrder();
        final String cancelled = customerOrder();
        final OrdersActivity list = ordersList();
        row(list.ordersRecyclerView, confirmed, list.orders).findViewById(R.id.confrim_order_btn).performClick();
        confirmAlert(list.getString(R.string.confirm_order_msg));
        assertTrue(ServerRule.await(() -> "1".equals(trackedStatusQuietly(confirmed))));
        assertTrue(ServerRule.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && list.getString(R.string.order_confirmed).equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
                cn.pedant.SweetAlert.R.id.content_text))));
        confirmAlert(list.getString(R.string.order_confirmed));
        assertTrue(ServerRule.await(() -> list.getString(R.string.confirmed).equals(
                text(row(list.ordersRecyclerView, confirmed, list.orders), R.id.status_tv))));

        row(list.ordersRecyclerView, cancelled, list.orders).findViewById(R.id.cancel_order_btn).performClick();
        confirmAlert(list.getString(R.string.cancel_order_msg));
        assertTrue(ServerRule.await(() -> row(list.ordersRecyclerView, cancelled, list.orders) == null));
        assertEquals(list.getString(R.string.canceled_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", trackedStatus(cancelled));
    }

    static String trackedStatusQuietly(String orderId) {
        try {
            return trackedStatus(orderId);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void confirmingAnOrderOnItsWayShowsTheRefusal() throws Exception {
        OrdersActivity list = ordersList();
        row(list.ordersRecyclerView, "1", list.orders).findViewById(R.id.confrim_order_btn).performClick();
        confirmAlert(list.getString(R.string.confirm_order_msg));
        assertTrue(ServerRule.await(() -> "This order can no longer be changed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", trackedStatus("1"));
    }
}
