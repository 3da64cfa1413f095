/*
 * Forwards the library's photo capture result to a PhotoCaptureListener: onComplete passes the
 * saved path, onError logs and passes null, and onBegin does nothing, so the listener gets one
 * call per outcome.
 */
package app.camera;

import android.util.Log;

import com.jiangdg.ausbc.callback.ICaptureCallBack;

import app.camera.ui.PhotoCaptureCallback;

public final class CaptureCallbackAdapter implements ICaptureCallBack {
    public final UsbCameraManager.PhotoCaptureListener listener;
    public CaptureCallbackAdapter(PhotoCaptureCallback l) {
        this.listener = l;
    }
    @Override
    public void onBegin() { }
    @Override
    public void onError(String error) {
        Log.e("V2Cam", "capture error: " + error);
        if (listener != null) listener.onPhotoCaptured(null);
    }
    @Override
    public void onComplete(String path) {
        if (listener != null) listener.onPhotoCaptured(path);
    }
}
