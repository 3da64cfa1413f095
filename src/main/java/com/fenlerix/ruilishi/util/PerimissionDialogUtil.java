/*
 * Shows and hides a single permission explanation dialog over the top activity, held in static
 * state. showPermissDesDialog posts the show to the UI thread, and dismissPermissDesDialog sets a
 * flag first, so a dismiss that arrives before the posted show runs stops the dialog from
 * appearing.
 */
package com.fenlerix.ruilishi.util;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fenlerix.ruilishi.view.PermissionDesDialog;

public class PerimissionDialogUtil {
    /**
     * Reset to false by each show request and set to true by each dismiss; the posted show checks
     * it.
     */
    public static boolean dismissRequested = false;
    private static PermissionDesDialog permissionDesDialog;

    public static PermissionDesDialog showPermissDesDialog(int type) {
        dismissRequested = false;
        // While a dialog is already showing, it is returned as is and no second one is built.
        if (permissionDesDialog != null&&permissionDesDialog.isShowing()) return permissionDesDialog;
        // Type 0 selects the album texts, type 1 the camera, storage and recording texts, and any
        // other value the storage texts.
        permissionDesDialog = new PermissionDesDialog(ActivityUtils.getTopActivity(), type,
                type == 0 ? "相册权限使用说明：" : (type == 1 ? "相机、存储、录音权限使用说明：" : "存储权限使用说明"),
                type == 0 ? "用于保存或获取相册图片等场景" : (type == 1 ? "用于拍照、录制视频、存储到本地相册等场景" : "用于读取或存储报告文件场景"));

        // Posted to the UI thread even with zero delay, so the method can be called from any
        // thread.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (!dismissRequested) {
                permissionDesDialog.show();
            }
        }, 0);
        return permissionDesDialog;
    }

    public static void dismissPermissDesDialog() {
        dismissRequested = true;
        if (permissionDesDialog != null) {
            ThreadUtils.runOnUiThread(() -> {
                permissionDesDialog.dismiss();
                // Cleared after dismissing, so the next show request builds a new dialog.
                permissionDesDialog = null;
            });
        }
    }
}
