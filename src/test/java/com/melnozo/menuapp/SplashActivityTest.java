/*
 * Drives SplashActivity under Robolectric and checks where it sends the user once its permission
 * request is answered. The helper answer builds the screen, takes the permission request made
 * during setup and feeds back one result for every permission; the tests then read the next
 * started activity, whether the splash is finishing and the latest toast. After a grant, stored
 * preferences pick the target: with none, LoginActivity opens; with the login flag set and
 * is_admin "4", OrdersActivity opens.
 */
package com.melnozo.menuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.melnozo.menuapp.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Answers every permission of the splash's last request with the same result, then calls
     * onRequestPermissionsResult directly with request code 0. A grant is also applied to the
     * application's shadow so later permission checks agree with the result; a denial marks each
     * permission as one whose rationale should be shown.
     */
    private SplashActivity answer(int result) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The splash is expected to ask for exactly four permissions in one request.
        assertEquals(4, asked.length);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(splash.getApplication()).grantPermissions(asked);
        } else {
            for (String permission : asked) {
                shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        splash.onRequestPermissionsResult(0, asked, results);
        return splash;
    }

    @Test
    public void grantedPermissionsOpenLoginForNobodyLoggedIn() {
        SplashActivity splash = answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void installedAppAsksForNoPermissionAndHasLocation() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(info.applicationInfo.targetSdkVersion < 23); // installing grants what the manifest lists
        shadowOf(app).grantPermissions(info.requestedPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Installing has already granted the listed permissions, so setup makes no request at all
        // and goes straight on to the login screen.
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void deniedPermissionEndsTheSplash() {
        SplashActivity splash = answer(PackageManager.PERMISSION_DENIED);
        android.content.Intent started;
        // Drains every started intent; any intent that was started must carry no explicit
        // component, so no screen of the app was opened.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            assertEquals(null, started.getComponent());
        }
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.core_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInStaffGoesToTheOrdersList() {
        // Preferences are set before the splash is built so that its choice of route sees a
        // logged-in user.
        Utility.addToPref(org.robolectric.RuntimeEnvironment.getApplication(), "isLogin", true);
        Utility.addToPref(org.robolectric.RuntimeEnvironment.getApplication(), "is_admin", "4");
        SplashActivity splash = answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(OrdersActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
