/*
 * Sends one file to another app through the system chooser. It exposes the file as a FileProvider
 * content URI with read access granted.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件分享。
 */
public final class ShareUtil {
    private ShareUtil() {
    }

    /** 通过系统分享面板发送文件（经 FileProvider 授权读取） */
    public static void shareFile(Context context, File file) {
        // The authority must match the FileProvider declared for this package. getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only .mp4 is sent as video; every other file goes as image/jpeg.
        intent.setType(file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
