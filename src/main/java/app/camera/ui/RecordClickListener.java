/*
 * Starts or stops video recording from the record button. After the permission and open-camera
 * checks, an idle camera gets the recording button style, a timestamped file path and a
 * RecordingFinishListener stored as the manager's pending stop callback. Capture then starts
 * through RecordCallbackAdapter. A press while recording calls stopRecord() instead.
 */
package app.camera.ui;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.camera.RecordCallbackAdapter;
import app.camera.UsbCameraManager;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 录像按钮点击：权限检查 → 相机就绪检查 → 未录像时开始录像（按钮切换为录像中样式），
 * 录像中则停止录像。
 */
public final class RecordClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RecordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = activity;
        if (!EasyPermissions.hasPermissions(a, a.requiredPermissions())) {
            a.requestCameraPermission();
            return;
        }
        UsbCameraManager mgr = a.camera;
        if (mgr == null || !mgr.isCameraOpened()) {
            Toasty.normal(a.context, "请连接USB摄像头").show();
            return;
        }
        if (!mgr.recording) {
            a.viewBinding.ibtnRecording.setBackgroundResource(
                    R.drawable.recording_press_shape);
            // The name carries no extension here. It is vedio_ followed by the date, the time and
            // milliseconds.
            String name = String.format("vedio_%s",
                    new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()));
            String vPath;
            // Android 10 and later write to the shared Movies folder. Older versions use a vedio
            // subfolder of the app's external files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vPath = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                        + File.separator + name).getPath();
            } else {
                vPath = new File(UVCKit.getAppContext().getExternalFilesDir(null)
                        .getAbsolutePath() + File.separator + "vedio/" + name).getPath();
            }
            RecordingFinishListener pendingRecordCb = new RecordingFinishListener(a);
            // If the camera has closed or recording has started since the checks above, no capture
            // starts and the callback is told of a finish with null.
            if (mgr.isCameraOpened() && !mgr.recording) {
                mgr.pendingStopCallback = pendingRecordCb;
                mgr.stopPending = false;
                // Clears any flushEndTask or releaseTask still queued from an earlier recording,
                // then schedules a fresh flushEndTask two seconds out, before capture starts.
                mgr.mainHandler.removeCallbacks(mgr.flushEndTask);
                mgr.mainHandler.removeCallbacks(mgr.releaseTask);
                mgr.mainHandler.postDelayed(mgr.flushEndTask, 2000L);
                mgr.camera.captureVideoStart(
                        new RecordCallbackAdapter(mgr), vPath, 0L);
            } else {
                pendingRecordCb.onRecordingFinished(null);
            }
        } else {
            mgr.stopRecord();
        }
    }
}
