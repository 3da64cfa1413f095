/*
 * Takes a photo from the shutter button. After the permission and open-camera checks, it plays the
 * shutter sound, flashes the white overlay and shrinks the button. Each effect sits in its own
 * try, so a failed effect does not block the capture. It then builds a timestamped pic_ path and
 * passes a PhotoCaptureCallback, wrapped in CaptureCallbackAdapter, to captureImage.
 */
package app.camera.ui;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.camera.CaptureCallbackAdapter;
import app.camera.UsbCameraManager;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 拍照按钮点击：权限检查 → 相机就绪检查 → 快门声 → 取景框白闪 → 按钮缩放动画 → captureImage。
 */
public final class TakePhotoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TakePhotoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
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
        // ① 快门声
        try {
            // Plays at 0.8 volume on both channels with priority 1, no loop and normal rate. It is
            // skipped while no sound id has been set.
            if (a.shutterSound != null && a.shutterSoundId != MainActivity.UNSET)
                a.shutterSound.play(a.shutterSoundId, 0.8f, 0.8f, 1, 0, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ② 取景框白闪
        try {
            View vf = a.viewBinding.viewFlash;
            // A new flash starts only when the overlay is hidden or nearly transparent (alpha 0.05
            // or less), so rapid taps don't restart a flash that is already showing.
            if (vf != null && !(vf.getVisibility() == View.VISIBLE && vf.getAlpha() > 0.05f)) {
                vf.setVisibility(View.VISIBLE);
                vf.setAlpha(0f);
                // Rises to 0.65 alpha in 60 ms, after which FadeOutRunnable takes over.
                vf.animate().alpha(0.65f).setDuration(60)
                        .withEndAction(new FadeOutRunnable(vf)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ③ 按钮按下缩放动画
        try {
            // Shrinks to 90% in 70 ms, and ScaleUpRunnable runs when that ends.
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(70)
                    .withEndAction(new ScaleUpRunnable(view)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ④ 拍照
        // The millisecond field keeps names apart for taps within the same second. The pattern is
        // pic_yyyyMMdd_HHmmss_SSS.jpg.
        String name = String.format("pic_%s.jpg",
                new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()));
        String picPath;
        // Android 10 and later use the public Pictures folder. Older versions use a pic subfolder
        // of the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picPath = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator + name).getPath();
        } else {
            picPath = new File(UVCKit.getAppContext().getExternalFilesDir(null)
                    .getAbsolutePath() + File.separator + "pic/" + name).getPath();
        }
        PhotoCaptureCallback pendingPhotoCb = new PhotoCaptureCallback(a);
        // If the camera has closed since the check above, the callback gets null instead of a
        // capture.
        if (!mgr.isCameraOpened()) {
            pendingPhotoCb.onPhotoCaptured(null);
        } else {
            mgr.camera.captureImage(new CaptureCallbackAdapter(pendingPhotoCb), picPath);
        }
    }
}
