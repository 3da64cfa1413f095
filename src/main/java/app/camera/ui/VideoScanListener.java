/*
 * Logs the path and content URI that the media scanner reports for a saved video, and changes
 * nothing else.
 */
package app.camera.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * 视频保存到相册后的媒体扫描完成回调，仅打印日志。
 */
public final class VideoScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("SaveUtils", "saveVideoToAlbum: " + path + " " + uri);
    }
}
