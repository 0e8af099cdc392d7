/*
 * Receives Firebase Cloud Messaging data messages and turns them into in-app broadcasts and system
 * notifications. onMessageReceived ignores messages with no data, then picks a route. An "orders"
 * message, when the as_nadel preference is set and Utility.hasOrders holds, fires the
 * refresh-orders broadcast plus a fixed new-order notification from generateNotification. A
 * "table_name" message with as_nadel set broadcasts the table and restaurant and also posts a
 * notification. Anything else only posts a notification through sendNotification, and both
 * notification paths do nothing unless the user is logged in.
 */
package com.melnozo.menuapp.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.DeliveryOrdersActivity;
import com.melnozo.menuapp.HomeActivity;
import com.melnozo.menuapp.OrderTrakingDetailsActivity;
import com.melnozo.menuapp.OrdersActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.utils.Utility;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            boolean as_nadel = Utility.getBooleanFromPref(App.getInstance(), "as_nadel", false);

            // An orders message that fails the as_nadel or hasOrders test falls through to the
            // later branches, so it can still be shown by sendNotification.
            if (remoteMessage.getData().containsKey("orders") && as_nadel  && Utility.hasOrders(App.getInstance())) {
                Intent i = new Intent("com.melnozo.restuaranttalabati.refreshorders");
                generateNotification();
                sendBroadcast(i);

            } else if (remoteMessage.getData().containsKey("table_name") && as_nadel) {
                Intent i = new Intent("com.melnozo.restuaranttalabati.nadel");
                i.putExtra("table", remoteMessage.getData().get("table_name"));
                i.putExtra("restaurant", remoteMessage.getData().get("restaurant"));
                sendBroadcast(i);
                sendNotification(remoteMessage.getData());
            } else {
                sendNotification(remoteMessage.getData());
            }
        }
    }

    /**
     * Builds a notification with the fixed new-order title and text that opens OrdersActivity with
     * from_not set to true. It plays the bundled bell sound and is removed when tapped.
     */
    private void generateNotification() {
        if (Utility.is_user_logged(App.getInstance())) {
            Intent intent;
            if (Utility.getStringFromPref(App.getInstance(), "version", "lite").equals("pro")){
                intent= new Intent(App.getInstance(), OrdersActivity.class);
            }else {
                intent= new Intent(App.getInstance(), OrdersActivity.class);
            }
            intent.putExtra("from_not",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current time cast to int is taken here as the request code and again below as
            // the notification id. Orders arriving in different milliseconds therefore get
            // separate notifications instead of replacing each other. FLAG_ONE_SHOT makes each
            // PendingIntent usable once.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri soundUri = Uri.parse("android.resource://"
                    + getPackageName() + "/raw/bell");


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getInstance())
                    .setSmallIcon(R.drawable.logo)
                    .setTicker(App.getInstance().getString(R.string.new_order_title))
                    .setContentTitle(App.getInstance().getString(R.string.new_order_title))
                    .setContentText(App.getInstance().getString(R.string.new_order))
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(NOTIFICATION_SERVICE);

            int notificationId = (int) System.currentTimeMillis();

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }



    /**
     * Static, so it can run without a service instance. It reads rest_id and type straight from
     * the map, so the payload is expected to carry both, and a rest_id other than "0" is saved to
     * preferences. delivery opens DeliveryOrdersActivity. traking with is_admin 2, 4 or 0 opens
     * OrderTrakingDetailsActivity with order_id and type 1, 3 or 0. Every other case opens
     * HomeActivity, tagged through isnotfiy when the type is notfiy, traking, job or contact.
     */
    public static void sendNotification(Map<String, String> data) {


        Log.i("gcm", "notification " + new Gson().toJson(data));

        if (Utility.is_user_logged(App.getInstance())) {

            Intent intent;
            if(!data.get("rest_id").equals("0")) {
                 Utility.addToPref(App.getInstance(),"rest_id", data.get("rest_id") );
            }
            if (data.get("type").equals("delivery")){
                intent= new Intent(App.getInstance(), DeliveryOrdersActivity.class);
            }else if ( data.get("type").equals("traking") && Utility.getStringFromPref(App.getInstance(), "is_admin").equals("2")){
                intent= new Intent(App.getInstance(), OrderTrakingDetailsActivity.class);
                intent.putExtra("order_id",data.get("order_id"));
                intent.putExtra("type","1");
            }
            else if ( data.get("type").equals("traking") && Utility.getStringFromPref(App.getInstance(), "is_admin").equals("4")){
                intent= new Intent(App.getInstance(), OrderTrakingDetailsActivity.class);
                intent.putExtra("order_id",data.get("order_id"));
                intent.putExtra("type","3");
            }
            else if ( data.get("type").equals("traking") && Utility.getStringFromPref(App.getInstance(), "is_admin").equals("0")){
                intent= new Intent(App.getInstance(), OrderTrakingDetailsActivity.class);
                intent.putExtra("order_id",data.get("order_id"));
                intent.putExtra("type","0");
            }
            else {
                intent = new Intent(App.getInstance(), HomeActivity.class);
                if (data.get("type").equals("notfiy")) {
                    intent.putExtra("isnotfiy","notfiy");
                } else  if (data.get("type").equals("traking")) {
                    intent.putExtra("isnotfiy","traking");
                } else  if (data.get("type").equals("job")) {
                    intent.putExtra("isnotfiy","job");
                } else  if (data.get("type").equals("contact")) {
                    intent.putExtra("isnotfiy","contact");
                }

            }


            // One time-based value serves as both the action string and the notification id, so a
            // later message posts a new notification rather than replacing the earlier one.
            int reqstcode = (int) System.currentTimeMillis();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // a unique action keeps each notification's PendingIntent distinct
            intent.setAction(reqstcode + "");

            // The request code is fixed at 0 for every call, so the action is the only part of the
            // intent that changes between calls.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri soundUri = Uri.parse("android.resource://"
                    + App.getInstance().getPackageName() + "/raw/bell");


            // The title and body come straight from the payload's title and body keys; the ticker
            // is the app name.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getInstance())
                    .setSmallIcon(R.drawable.logo)
                    .setTicker(App.getInstance().getString(R.string.app_name))
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("body"))
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(reqstcode, notificationBuilder.build());
        }

    }
}
