/*
 * Requests runtime permissions from an Activity after checking every permission name. A single
 * null or empty name aborts the whole request with IllegalArgumentException, whose message lists
 * all the names. An activity that implements PermissionValidator is given the request code before
 * the request goes to Activity.requestPermissions.
 */
package app.permission;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * Activity 权限请求：校验权限名非空，通知 PermissionValidator 后发起请求。
 */
public final class PermissionRequester extends ContextCompat {

    public static final int DEFAULT_REQUEST_CODE = 0;

    public interface PermissionValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }

    public static void requestPermissionsChecked(Activity activity, int requestCode, String[] permissions) {
        // Every name is checked before anything is requested, so no partial request is ever made.
        for (String p : permissions) {
            if (TextUtils.isEmpty(p)) {
                throw new IllegalArgumentException(
                    "Permission request for permissions "
                    + Arrays.toString(permissions)
                    + " must not contain null or empty values");
            }
        }
        if (activity instanceof PermissionValidator) {
            ((PermissionValidator) activity).validateRequestPermissionsRequestCode(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
