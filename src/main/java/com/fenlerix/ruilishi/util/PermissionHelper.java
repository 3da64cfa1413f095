/*
 * Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is "package:" plus this app's
 * package name, and falls back to a toast when it cannot be started.
 */
package com.fenlerix.ruilishi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import es.dmoral.toasty.Toasty;

/**
 * Sends the user to this app's page in the system settings, where permissions are granted.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * With no activity for the settings page, a toast tells the user where to go.
     */
    public static void openAppSettings(Activity activity) {
        try {
            // The package URI makes the settings screen open on this app's own page, not on the
            // full app list.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception ignore) {
            Toasty.normal(activity, "请到系统设置授予相机权限").show();
        }
    }
}
