/*
 * Copies captured media into shared storage in two ways. The older path writes files straight into
 * the public Pictures or Movies folder and then asks the media scanner to index them. saveVideo
 * instead creates a MediaStore entry under Movies and streams the bytes into it. Nothing here
 * checks the version; the caller picks the method, and the class holds no state.
 */
package app.camera.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把拍好的照片和录好的视频存入系统公共相册：Android 10 以下写入公共目录后做媒体扫描，
 * Android 10 起经 MediaStore 写入。
 */
public final class MediaSaver {
    private MediaSaver() {
    }

    /**
     * Below Android 10: writes the bitmap as a JPEG into the public Pictures folder and has it
     * scanned. A null bitmap (an unreadable file) saves nothing.
     */
    public static void saveToAlbum(Context context, Bitmap bitmap) throws IOException {
        if (bitmap == null) return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream below
        // throws FileNotFoundException, an IOException.
        dir.mkdirs();
        // Named by the current time in milliseconds, for example pic_1700000000000.jpg.
        File out = new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // Quality 100 is the highest JPEG setting. The stream is closed before the scan
            // starts, so the scanner sees the whole file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        // Scanning runs asynchronously; this method returns before ImageScanListener is called.
        MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()},
                new String[]{"image/jpeg"}, new ImageScanListener());
    }

    /**
     * Below Android 10: copies the video into the public Movies folder under its own name and has
     * the copy scanned.
     */
    public static void saveVideoLegacy(Context context, String path) throws IOException {
        File src = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // Keeps the source name. FileOutputStream truncates any file of the same name already in
        // Movies.
        File out = new File(dir, src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
        }
        MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()},
                new String[]{"video/mp4"}, new VideoScanListener());
    }

    /**
     * Android 10 and up: inserts the video into MediaStore under Movies and copies its bytes in.
     */
    public static void saveVideo(Context context, String path) throws IOException {
        File src = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the provider refuses the entry, and that becomes an
        // IOException.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) throw new IOException("MediaStore insert failed: " + path);
        try (InputStream in = new FileInputStream(src); OutputStream os = resolver.openOutputStream(uri)) {
            if (os == null) throw new IOException("no output stream: " + uri);
            copy(in, os);
        }
    }

    /**
     * Copies in 8 KB chunks until read reports end of stream with -1. The caller's try block
     * closes both streams.
     */
    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
    }
}
