/*
 * Handles the compatibility-mode switch in settings. While recording or resizing, it shows a toast
 * and flips the switch back, wrapping the flip in suppressCompatToggle so this listener ignores
 * the callback that the flip triggers. Otherwise it saves compat_mode and sets both the current
 * and the default size: 640x480 in compatibility mode, 1280x720 outside it. It then reloads the
 * preview if a camera is open.
 */
package app.camera.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.camera.UsbCameraManager;
import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

/**
 * 兼容模式开关：录像中或正在切换分辨率时拒绝切换，否则保存设置并按模式切换预览分辨率。
 */
public final class CompatModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SetActivity activity;
    public final UsbCameraManager camera;

    public CompatModeCheckedListener(SetActivity activity, UsbCameraManager camera) {
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        SetActivity a = activity;
        if (a.suppressCompatToggle) return;
        UsbCameraManager mgr = camera;
        if (mgr.recording) {
            Toast.makeText(a, "录像中，请先停止录像", Toast.LENGTH_SHORT).show();
            a.suppressCompatToggle = true;
            b.setChecked(!checked);
            a.suppressCompatToggle = false;
            return;
        }
        if (mgr.resizing) {
            Toast.makeText(a, "正在切换分辨率，请稍候", Toast.LENGTH_SHORT).show();
            a.suppressCompatToggle = true;
            b.setChecked(!checked);
            a.suppressCompatToggle = false;
            return;
        }
        SPUtils.getInstance().put("compat_mode", checked);
        // The mode is read back through isCompatMode() rather than taken from checked, so the size
        // follows whatever that method reports after the save.
        if (UsbCameraManager.isCompatMode()) {
            mgr.width = 640;
            mgr.height = 480;
        } else {
            mgr.width = 1280;
            mgr.height = 720;
        }
        mgr.defaultWidth = mgr.width;
        mgr.defaultHeight = mgr.height;
        if (!mgr.recording && mgr.isCameraOpened()) {
            mgr.updateResolution(mgr.width, mgr.height);
        } else if (mgr.recording) {
            mgr.appendDiag("SKIP: rec-compat");
        }
    }
}
