/*
 * Enlarges a saved JPEG on a worker thread when it is narrower than 1280 or shorter than 720,
 * overwriting the file in place. It then posts the outcome back to the main thread through
 * showPhotoSaved.
 */
package app.camera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fenlerix.ruilishi.MainActivity;

import java.io.FileOutputStream;

/** 拍照放大后台任务：不足 1280×720 时放大 JPEG 并覆盖原文件 */
public final class PhotoUpscaleTask implements Runnable {
    private static final int TARGET_WIDTH = 1280;
    private static final int TARGET_HEIGHT = 720;

    public final MainActivity activity;
    public final String path;

    public PhotoUpscaleTask(MainActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        boolean upscaled = false;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the size without allocating pixels, so an image that
            // already meets both targets is never fully loaded.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int w = opts.outWidth, h = opts.outHeight;
            if (w > 0 && h > 0 && (w < TARGET_WIDTH || h < TARGET_HEIGHT)) {
                // Taking the larger ratio makes both sides reach at least the target; for 640×480
                // the ratios are 2.0 and 1.5, so scale 2.0 gives 1280×960.
                float scale = Math.max(
                    TARGET_WIDTH / (float) w,
                    TARGET_HEIGHT / (float) h
                );
                int tw = Math.round(w * scale);
                int th = Math.round(h * scale);
                Bitmap src = BitmapFactory.decodeFile(path);
                if (src != null) {
                    Bitmap dst = Bitmap.createScaledBitmap(src, tw, th, true);
                    FileOutputStream fos = new FileOutputStream(path);
                    dst.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // When dst and src are the same object, it is recycled once, through dst.
                    if (dst != src) src.recycle();
                    dst.recycle();
                    upscaled = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 回到主线程更新 UI
        final boolean result = upscaled;
        // Every run reaches the UI, with result false after a failure or when no scaling was
        // needed.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                activity.showPhotoSaved(path, result);
            }
        });
    }
}
