/*
 * Toggles the image-adjustment panel from the camera-settings button. It first requests
 * permissions if they are missing and stops with a toast when no camera is open. A visible panel
 * is hidden at once. A hidden one has its brightness, contrast and saturation sliders loaded from
 * the camera, then fades in while sliding down into place.
 */
package app.camera.ui;

import android.view.View;

import app.camera.UsbCameraManager;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 相机参数按钮点击：权限检查 → 相机就绪检查 →
 * 控制面板已显示则收起；否则把三路滑条同步为摄像头当前参数值，再显示面板并做短过渡动画。
 */
public final class ControlPanelToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    public ControlPanelToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = activity;
        if (!EasyPermissions.hasPermissions(a, a.requiredPermissions())) {
            a.requestCameraPermission();
            return;
        }
        UsbCameraManager camera = a.camera;
        if (camera == null || !camera.isCameraOpened()) {
            Toasty.normal(a.context, "请先链接摄像头").show();
            return;
        }
        View controlPanel = a.viewBinding.panelAdjust;
        if (controlPanel.getVisibility() == View.VISIBLE) {
            a.viewBinding.panelAdjust.setVisibility(View.GONE);
        } else {
            // 参数为 UVC 控制项编号
            a.viewBinding.sbBrightness.setProgress(a.camera.getImageParam(UsbCameraManager.PARAM_BRIGHTNESS));
            a.viewBinding.sbContrast.setProgress(a.camera.getImageParam(UsbCameraManager.PARAM_CONTRAST));
            a.viewBinding.sbSaturation.setProgress(a.camera.getImageParam(UsbCameraManager.PARAM_SATURATION));
            controlPanel.setVisibility(View.VISIBLE);
            // The panel starts transparent and 24 dp above its resting place, e.g. 72 px on a
            // density-3 screen, then animates to full opacity and zero offset in 160 ms.
            controlPanel.setAlpha(0f);
            controlPanel.setTranslationY(-24f * a.getResources().getDisplayMetrics().density);
            controlPanel.animate().alpha(1f).translationY(0f)
                    .setDuration(160).start();
        }
    }
}
