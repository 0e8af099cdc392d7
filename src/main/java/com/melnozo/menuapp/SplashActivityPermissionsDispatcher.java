/*
 * Runs SplashActivity.openMain only once the network, internet and external storage permissions
 * are all held, and otherwise asks for them. When the platform says a rationale should be shown,
 * it first hands the activity a request object to resume or abandon. The activity must forward its
 * permission result to onRequestPermissionsResult, which opens main after a full grant and
 * otherwise calls onSDDenied or onSDNeverAskAgain.
 */
package com.melnozo.menuapp;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes are ignored.
     */
    private static final int REQUEST_OPENMAIN = 0;

    private static final String[] PERMISSION_OPENMAIN = new String[] {"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void openMainWithCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENMAIN)) {
            target.openMain();
        } else {
            // The rationale path defers the system dialog until the activity calls proceed or
            // cancel.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENMAIN)) {
                target.showRationaleForSD(new OpenMainPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_OPENMAIN, REQUEST_OPENMAIN);
            }
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENMAIN:
                // Apps targeting below API 23 get no runtime dialog, so a permission still missing
                // is treated as a denial without reading grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENMAIN)) {
                    target.onSDDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openMain();
                } else {
                    // A denial for which no rationale is offered means the user chose not to be
                    // asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENMAIN)) {
                        target.onSDNeverAskAgain();
                    } else {
                        target.onSDDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class OpenMainPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; proceed and
         * cancel then do nothing.
         */
        private final WeakReference<SplashActivity> weakTarget;

        private OpenMainPermissionRequest(SplashActivity target) {
            this.weakTarget = new WeakReference<SplashActivity>(target);
        }

        @Override
        public void proceed() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENMAIN, REQUEST_OPENMAIN);
        }

        @Override
        public void cancel() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            target.onSDDenied();
        }
    }
}
