/*
 * Links the library's recording callbacks to UsbCameraManager state. onBegin either stops a
 * recording that has no pendingStopCallback or marks recording as active, cancels releaseTask and
 * starts the activity's timer and progress display. onComplete and onError clear recording,
 * stopPending and pendingStopCallback, cancel flushEndTask and releaseTask, then pass the path or
 * null to the callback. The callback is nulled before it is invoked, so each one gets a single
 * result.
 */
package app.camera;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.fenlerix.ruilishi.MainActivity;

import app.camera.ui.RecordingFinishListener;
import app.camera.ui.ShowProgressRunnable;

public final class RecordCallbackAdapter implements ICaptureCallBack {
    public final UsbCameraManager controller;

    public RecordCallbackAdapter(UsbCameraManager controller) {
        this.controller = controller;
    }

    @Override
    public void onBegin() {
        // A recording that begins with no finish callback registered is stopped at once, so no
        // recording runs without a receiver for its result.
        if (controller.pendingStopCallback == null) {
            controller.appendDiag("REC-BEGIN-ORPHAN: stop");
            controller.recording = false;
            try {
                if (controller.camera != null)
                    controller.camera.captureVideoStop();
            } catch (Exception ignored) {}
            return;
        }
        controller.stopPending = true;
        controller.mainHandler.removeCallbacks(controller.releaseTask);
        controller.recording = true;
        controller.recordStartTime = SystemClock.elapsedRealtime();
        UsbCameraManager.RecordingFinishCallback cb = controller.pendingStopCallback;
        if (cb != null) {
            // The pending callback must be a RecordingFinishListener, because its activity
            // supplies the handler, timer task and progress display; any other type throws
            // ClassCastException.
            RecordingFinishListener listener = (RecordingFinishListener) cb;
            MainActivity activity = listener.activity;
            Handler handler = activity.mainHandler;
            Runnable task = activity.recordTimerTask;
            // Removing before posting leaves only one recordTimerTask queued.
            handler.removeCallbacks(task);
            handler.post(task);
            // The progress display is shown through runOnUiThread, while the timer is posted to
            // the activity's handler.
            activity.runOnUiThread(new ShowProgressRunnable(listener));
        }
    }

    @Override
    public void onError(String error) {
        // The error is handled on mainHandler, while onComplete runs on the calling thread.
        controller.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.recording = false;
                Log.e("V2Cam", "record error: " + error);
                // The callback is read and the field nulled before the call, so a callback that
                // starts a new recording is not overwritten afterwards.
                UsbCameraManager.RecordingFinishCallback cb = controller.pendingStopCallback;
                controller.pendingStopCallback = null;
                controller.stopPending = false;
                controller.mainHandler.removeCallbacks(controller.flushEndTask);
                controller.mainHandler.removeCallbacks(controller.releaseTask);
                if (cb != null) cb.onRecordingFinished(null);
            }
        });
    }

    @Override
    public void onComplete(String path) {
        // Unlike onError, this path changes state directly on the thread that delivers the
        // callback.
        controller.recording = false;
        UsbCameraManager.RecordingFinishCallback cb = controller.pendingStopCallback;
        controller.pendingStopCallback = null;
        controller.stopPending = false;
        controller.mainHandler.removeCallbacks(controller.flushEndTask);
        controller.mainHandler.removeCallbacks(controller.releaseTask);
        if (cb != null) cb.onRecordingFinished(path);
    }
}
