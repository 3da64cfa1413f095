/*
 * Shows a single-choice dialog of bandwidth factors and applies the pick to the shared
 * UsbCameraManager. factors and labels are parallel arrays: a negative factor selects automatic
 * mode, and any other value is a fixed factor clamped to 0.3–1.0. Choices are refused while
 * recording. A fixed value is saved to preferences and, if a camera is open, pushed to it live,
 * with a resolution reload guarded by the resizing flag.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.camera.ResetFlagTask;
import app.camera.UsbCameraManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fenlerix.ruilishi.SetActivity;

/**
 * 带宽因子设置项点击：弹出单选框，可选自动模式或固定档位。
 */
public final class BandwidthChoiceClickListener implements View.OnClickListener {
    public final SetActivity activity;
    public final UsbCameraManager camera;
    public final float[] factors;
    public final String[] labels;

    public BandwidthChoiceClickListener(SetActivity activity, UsbCameraManager camera,
                                        float[] factors, String[] labels) {
        this.activity = activity;
        this.camera = camera;
        this.factors = factors;
        this.labels = labels;
    }

    @Override
    public final void onClick(View v) {
        // In automatic mode row 0 stays checked. The search starts at index 1, so a fixed factor
        // never matches row 0.
        int checked = 0;
        UsbCameraManager camera = this.camera;
        if (!camera.autoBandwidth) {
            // 未匹配到固定档时默认选中第 3 项
            checked = 3;
            for (int i = 1; i < factors.length; i++)
                if (Math.abs(factors[i] - camera.bandwidthFactor) < 0.01f) {
                    checked = i;
                    break;
                }
        }
        new AlertDialog.Builder(activity)
                .setTitle("带宽因子（USB传输余量）")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface d, int which) {
                        UsbCameraManager c = camera;
                        if (c.recording) {
                            ToastUtils.showShort("录像中不可切换，请先停止录像");
                            d.dismiss();
                            return;
                        }
                        float chosen = factors[which];
                        // Negative entries select automatic mode. The stored factor is left
                        // unchanged here and only decides the starting step.
                        if (chosen < 0) {
                            c.autoBandwidth = true;
                            SPUtils.getInstance().put("bw_auto", true);
                            // 按当前带宽因子确定自动模式的起始档
                            int step = 0;
                            // The thresholds are checked in rising order, so 1.5 gives step 1, 2.0
                            // gives step 2, and anything below 1.45 stays at 0.
                            if (c.bandwidthFactor >= 1.45f) step = 1;
                            if (c.bandwidthFactor >= 1.95f) step = 2;
                            c.bandwidthStep = step;
                            // 640x480 且非兼容模式时直接从第 3 档开始
                            if (c.width == 640 && c.height == 480 && !UsbCameraManager.isCompatMode()) c.bandwidthStep = 3;
                            c.slowSampleCount = 0;
                            // Sets the earliest time for the next step up to five seconds from
                            // now, on the elapsed-time clock.
                            c.nextBandwidthUpTime = SystemClock.elapsedRealtime() + 5000;
                            c.appendDiag("BW=auto(cur " + c.bandwidthFactor + ", step#" + c.bandwidthStep + ")");
                        } else {
                            float f = chosen;
                            // Out-of-range entries are clamped before storing, e.g. 1.2 is saved
                            // and applied as 1.0, and 0.2 as 0.3.
                            if (f < 0.3f) f = 0.3f;
                            if (f > 1.0f) f = 1.0f;
                            c.bandwidthFactor = f;
                            c.autoBandwidth = false;
                            SPUtils.getInstance().put("bw_auto", false);
                            SPUtils.getInstance().put("bandwidth_factor", f);
                            c.appendDiag("BW=" + f + " manual");
                            // 立即应用到已打开的相机，切换期间置 resizing，8 秒后复位
                            try {
                                if (c.isCameraOpened() && c.camera != null) {
                                    c.camera.setBandwidthFactor(f);
                                    // CompatModeCheckedListener refuses to toggle while resizing
                                    // is set. The catch below clears the flag at once if the live
                                    // update throws.
                                    c.resizing = true;
                                    c.mainHandler.postDelayed(new ResetFlagTask(c), 8000L);
                                    // Reloads at the current preview size so the new factor takes
                                    // effect without changing resolution.
                                    c.camera.updateResolution(c.camera.getCameraRequest().getPreviewWidth(),
                                            c.camera.getCameraRequest().getPreviewHeight(), true);
                                }
                            } catch (Exception ex) { Log.w("V2Cam", "setBandwidthFactor live: " + ex); c.resizing = false; }
                        }
                        // Runs in both modes so the settings row shows the new choice.
                        activity.refreshViews();
                        d.dismiss();
                    }
                })
                .create()
                .show();
    }
}
