/*
 * Handles a finished photo capture. An empty path shows a failure toast; otherwise the
 * "photo_upscale" preference decides whether the photo is shown at once or handed to a background
 * upscaling task.
 */
package app.camera.ui;

import android.text.TextUtils;

import app.camera.UsbCameraManager;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

/** 拍照完成回调 */
public final class PhotoCaptureCallback implements UsbCameraManager.PhotoCaptureListener {
    public final MainActivity activity;

    public PhotoCaptureCallback(MainActivity activity) { this.activity = activity; }

    @Override
    public void onPhotoCaptured(String path) {
        if (TextUtils.isEmpty(path)) {
            Toasty.normal(activity.context, "拍照失败，请重试").show();
        } else {
            // 拍照放大：开关开启时后台放大 JPEG
            boolean upscale = SPUtils.getInstance().getBoolean("photo_upscale", false);
            if (upscale) {
                // Upscaling decodes and rewrites the JPEG, so it runs off the calling thread, and
                // the task reports through showPhotoSaved itself.
                new Thread(new PhotoUpscaleTask(activity, path)).start();
            } else {
                activity.showPhotoSaved(path, false);
            }
        }
    }
}
