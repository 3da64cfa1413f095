/*
 * Turns the USB camera picture a quarter turn per click and keeps the choice. The manager's cached
 * type, the saved angle and the open camera all receive the next value.
 */
package app.camera.ui;

import android.util.Log;
import android.view.View;

import app.camera.UsbCameraManager;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.render.env.RotateType;
import com.fenlerix.ruilishi.MainActivity;

/**
 * 旋转按钮点击：画面按 0 → 90 → 180 → 270 → 0 旋转，角度存入 "image_rotate_angle"，
 * 已打开的摄像头立即生效，重新打开后仍保持该角度。
 */
public final class RotateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RotateClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        UsbCameraManager mgr = UsbCameraManager.getInstance();
        RotateType next;
        int angle;
        // ANGLE_270 and any other value fall to default, which wraps to 0. For example, ANGLE_180
        // gives ANGLE_270 and stores 270.
        switch (mgr.getRotateType()) {
            case ANGLE_0: next = RotateType.ANGLE_90; angle = 90; break;
            case ANGLE_90: next = RotateType.ANGLE_180; angle = 180; break;
            case ANGLE_180: next = RotateType.ANGLE_270; angle = 270; break;
            default: next = RotateType.ANGLE_0; angle = 0; break;
        }
        // The cached type and the stored angle change together, so getRotateType stays in step.
        mgr.rotateType = next;
        SPUtils.getInstance().put("image_rotate_angle", angle);
        mgr.appendDiag("ROT: " + angle);
        // The cache and the saved angle are already updated above. A camera error, only logged
        // here, still leaves the new angle in place for the next open.
        try {
            if (mgr.camera != null) {
                mgr.camera.setRotateType(next);
                // A reopen (resolution, compat mode, bandwidth step) builds the picture from the request.
                if (mgr.camera.getCameraRequest() != null) mgr.camera.getCameraRequest().setDefaultRotateType(next);
            }
        } catch (Exception e) {
            Log.w("V2Cam", "rotate: " + e);
        }
    }
}
