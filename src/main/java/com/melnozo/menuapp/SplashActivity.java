/*
 * Launch screen that runs a permission check before routing the user on. onCreate calls
 * SplashActivityPermissionsDispatcher.openMainWithCheck, and the remaining methods are the
 * callbacks of that permissions.dispatcher flow. onRequestPermissionsResult has to forward the
 * system's answer to the dispatcher for the flow to finish. openMain, onSDDenied and
 * onSDNeverAskAgain all end with finish(), so the splash never stays on the back stack.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.melnozo.menuapp.utils.Utility;

import permissions.dispatcher.PermissionRequest;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SplashActivityPermissionsDispatcher.openMainWithCheck(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so this screen's text views get its custom
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which is how a pending openMainWithCheck
        // learns whether to go on.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the screen of whoever is logged in, as LoginActivity does after a login.
     */
    void openMain() {
        Class<?> next;
        // Without a stored true "isLogin" the user goes to LoginActivity. Otherwise the "is_admin"
        // string picks the class: "2" order_traking_adminActivity, "4" OrdersActivity, "1"
        // DeliveryOrdersActivity, and any other value MultiResturantsActivity.
        if (!Utility.getBooleanFromPref(this, "isLogin", false)) {
            next = LoginActivity.class;
        } else {
            String isAdmin = Utility.getStringFromPref(this, "is_admin");
            if (isAdmin.equals("2")) {
                next = order_traking_adminActivity.class;
            } else if (isAdmin.equals("4")) {
                next = OrdersActivity.class;
            } else if (isAdmin.equals("1")) {
                next = DeliveryOrdersActivity.class;
            } else {
                next = MultiResturantsActivity.class;
            }
        }
        startActivity(new Intent(this, next));
        // finish() removes the splash so Back from the next screen does not return to it.
        finish();
    }

    void showRationaleForSD(final PermissionRequest request) {
        // The dialog cannot be cancelled, so the user must choose. Confirm resumes the permission
        // request through request.proceed(), and cancel ends it through request.cancel().
        new AlertDialog.Builder(this)
                .setMessage(R.string.core_permission_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onSDDenied() {
        // Without the permission the app does not continue: it shows a toast and then closes the
        // splash.
        Utility.showToast(R.string.core_permission_denied, false);
        finish();
    }

    void onSDNeverAskAgain() {
        // Same exit as onSDDenied but with its own message.
        Utility.showToast(R.string.core_permission_never_ask, false);
        finish();
    }
}
