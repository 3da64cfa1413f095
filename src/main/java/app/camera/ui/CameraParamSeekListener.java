/*
 * Forwards seek bar movements to the connected UVC camera as an image parameter. The setter it
 * calls on CameraUVC is chosen by comparing the control type, fixed at construction, against the
 * UsbCameraManager parameter constants.
 */
package app.camera.ui;

import android.util.Log;
import android.widget.SeekBar;

import app.camera.UsbCameraManager;

import com.jiangdg.ausbc.camera.CameraUVC;
import com.fenlerix.ruilishi.MainActivity;

public final class CameraParamSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;
    /**
     * A value that matches none of the UsbCameraManager constants turns every progress change into
     * a no-op.
     */
    public final int controlType; // 参数类型 (-2147483647 亮度, -2147483646 对比度, -2147483640 饱和度)

    public CameraParamSeekListener(MainActivity activity, int controlType) {
        this.activity = activity;
        this.controlType = controlType;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
        // Both the manager and its camera must exist, so progress changes made before a camera is
        // open are silently dropped.
        if (activity.camera == null || activity.camera.camera == null) return;
        CameraUVC uvc = activity.camera.camera;
        try {
            // 按 controlType 分发到 CameraUVC 对应的参数设置方法
            if (controlType == UsbCameraManager.PARAM_BRIGHTNESS) {
                uvc.setBrightness(value);
            } else if (controlType == UsbCameraManager.PARAM_CONTRAST) {
                uvc.setContrast(value);
            } else if (controlType == UsbCameraManager.PARAM_SATURATION) {
                uvc.setSaturation(value);
            }
        } catch (Exception e) {
            // Setter failures are only logged, so the seek bar keeps its new position even when
            // the camera rejects the value.
            Log.w("V2Cam", "setModelValue: " + e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public void onStopTrackingTouch(SeekBar seek) {}
}
