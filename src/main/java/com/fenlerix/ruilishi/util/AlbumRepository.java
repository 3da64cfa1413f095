/*
 * Walks the folder's direct entries once and keeps regular files whose name, after the first "&",
 * has the wanted prefix and suffix. Each match becomes an AlbumBean with its path, name and
 * last-modified time. Results come in listFiles order, since nothing here sorts them. displayName
 * is left unset.
 */
package com.fenlerix.ruilishi.util;

import android.text.TextUtils;

import com.fenlerix.ruilishi.AlbumBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the album's files in one folder, as PathUtil does: photos "pic_….jpg", videos
 * "vedio_….mp4" (empty videos skipped), and the renamed ones "custom&pic_….jpg" /
 * "custom&vedio_….mp4". Each entry is named after its file without the 4-character extension.
 * A missing or unreadable folder gives null.
 */
public final class AlbumRepository {
    private AlbumRepository() {
    }

    /** 列出目录中的照片（含重命名过的 "名字&pic_…jpg"） */
    public static ArrayList<AlbumBean> listPhotos(String dirPath) {
        // Zero-length photos are kept; only videos skip empty files.
        return list(dirPath, "pic_", ".jpg", false);
    }

    /** 列出目录中的非空视频（含重命名过的 "名字&vedio_…mp4"） */
    public static ArrayList<AlbumBean> listVideos(String dirPath) {
        return list(dirPath, "vedio_", ".mp4", true);
    }

    /** 相册页的照片列表 */
    public static ArrayList<AlbumBean> loadAlbums(String dirPath) {
        // Gives the same list as listPhotos.
        return listPhotos(dirPath);
    }

    private static ArrayList<AlbumBean> list(String dirPath, String prefix, String suffix, boolean skipEmpty) {
        // A null or empty path gives null without touching the file system.
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // listFiles returns null when the path is not a folder or cannot be read, and an empty
        // array for an empty folder. So null means a failure and an empty list means no files.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<AlbumBean> beans = new ArrayList<>();
        for (File file : files) {
            // Subfolders and other non-regular entries are skipped.
            if (!file.isFile()) continue;
            String fileName = file.getName();
            // The custom label sits before the first "&"; the time name after it.
            String timeName = fileName.substring(fileName.indexOf("&") + 1);
            // Case-sensitive, so "pic_1.JPG" is not listed.
            if (!timeName.startsWith(prefix) || !timeName.endsWith(suffix)) continue;
            if (skipEmpty && file.length() == 0) continue;
            AlbumBean bean = new AlbumBean();
            bean.setPath(file.getAbsolutePath());
            // Drops the last 4 characters, the length of both ".jpg" and ".mp4", and keeps any
            // label. For example, "trip&pic_1.jpg" becomes "trip&pic_1".
            bean.setName(fileName.substring(0, fileName.length() - 4));
            bean.setTime(file.lastModified());
            beans.add(bean);
        }
        return beans;
    }
}
