/*
 * Handles the end of a recording. It cancels the elapsed-time updates, then on the UI thread hides
 * the time label and restores the record button background. For a non-empty file path it registers
 * the video with the system and shows a success toast; an empty path shows a failure toast
 * instead.
 */
package app.camera.ui;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.base.BaseActivity;
import app.camera.UsbCameraManager;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.R;

import es.dmoral.toasty.Toasty;

/** 录像完成回调 -- 隐藏进度条、恢复按钮、保存到相册、显示提示 */
public final class RecordingFinishListener implements UsbCameraManager.RecordingFinishCallback {
    public final MainActivity activity;

    public RecordingFinishListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onRecordingFinished(String filePath) {
        // Removes pending recordTimerTask posts from mainHandler before the label is hidden, so
        // the timer stops first.
        activity.mainHandler.removeCallbacks(activity.recordTimerTask);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.viewBinding.tvTime.setVisibility(View.GONE);
                activity.viewBinding.ibtnRecording.setBackgroundResource(R.drawable.recording_nomal_shape);
                if (!TextUtils.isEmpty(filePath)) {
                    // 通知系统媒体扫描器
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On API 29 and above only a media scan of the MP4 is requested, and any
                        // scan error is ignored.
                        try {
                            MediaScannerConnection.scanFile(activity.context, new String[]{filePath}, new String[]{"video/mp4"}, null);
                        } catch (Exception e) {
                        }
                    }
                    // 保存到公共相册
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below API 29, MediaSaver copies the video into the public album on a new
                        // thread, keeping file IO off the UI thread; errors are only printed.
                        new Thread(new Runnable() {
                            public void run() {
                                BaseActivity context = activity.context;
                                Log.d("SaveUtils", "saveVideoToAlbum() videoFile = [" + filePath + "]");
                                try {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        MediaSaver.saveVideoLegacy(context, filePath);
                                    } else {
                                        MediaSaver.saveVideo(context, filePath);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // The toast is shown right away, without waiting for the scan or the album
                    // copy to finish.
                    Toasty.normal(activity.context, "录制成功").show();
                } else {
                    Toasty.normal(activity.context, "录像失败，请重试").show();
                }
            }
        });
    }
}
