/*
 * Loads the album list off the main thread and hands it to the fragment. Before scanning, a
 * one-time pass guarded by the orphan_revive_done preference copies each pic_*.jpg in the folder
 * to a .tmp sibling, swaps that copy in under the original name, restores its modification time
 * and asks the media scanner to index the rewritten paths. The folder is then read through
 * AlbumRepository.loadAlbums. The result is applied on the UI thread only while the fragment is
 * still attached and has an adapter, where each entry gets its display name before refresh().
 */
package app.camera.ui;

import android.app.Activity;
import android.media.MediaScannerConnection;

import com.fenlerix.ruilishi.util.AlbumRepository;
import com.blankj.utilcode.util.SPUtils;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 后台加载相册：首次运行时把目录中的 pic_*.jpg 重写一遍并触发媒体扫描，
 * 然后扫描目录、算好每个条目的展示名，再切回主线程填充列表并刷新。
 */
public final class AlbumLoadTask implements Runnable {
    public final AlbumFragment fragment;
    public final String dirPath;

    public AlbumLoadTask(AlbumFragment fragment, String dirPath) {
        this.fragment = fragment;
        this.dirPath = dirPath;
    }

    @Override
    public final void run() {
        final String curDirPath = dirPath;
        // 孤儿照片自愈：只执行一次，重写每张照片并通知媒体库
        try {
            // The flag is saved only after the loop and the scan request finish. If anything
            // outside the per-file try throws first, the whole pass runs again on the next load.
            if (!SPUtils.getInstance().getBoolean("orphan_revive_done", false)) {
                File[] dirFiles = new File(curDirPath).listFiles();
                ArrayList<String> revived = new ArrayList<>();
                if (dirFiles != null) {
                    for (File f : dirFiles) {
                        String fn = f.getName();
                        // Only regular files named pic_...jpg are touched, so folders, other names
                        // and leftover pic_*.jpg.tmp files are skipped.
                        if (!f.isFile() || !fn.startsWith("pic_") || !fn.endsWith(".jpg")) continue;
                        try {
                            // 读出完整字节
                            long modified = f.lastModified();
                            FileInputStream fis = new FileInputStream(f);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = fis.read(buf)) > 0) baos.write(buf, 0, len);
                            fis.close();
                            // 写到同目录临时文件，删除原文件后改名回原名
                            File tmp = new File(f.getParentFile(), fn + ".tmp");
                            FileOutputStream fos = new FileOutputStream(tmp);
                            fos.write(baos.toByteArray());
                            fos.close();
                            // Both steps must succeed. The && stops after a failed delete, so the
                            // original stays in place and only the temporary copy is removed
                            // below.
                            if (f.delete() && tmp.renameTo(f)) {
                                // 保留拍摄时间：相册按文件时间分组排序
                                f.setLastModified(modified);
                                revived.add(f.getAbsolutePath());
                            } else {
                                // 失败时清理遗留的临时文件；原文件已删掉时临时文件是唯一副本，保留
                                if (tmp.exists() && f.exists()) tmp.delete();
                            }
                        } catch (Throwable ignored) {
                            // 单张失败不影响其他照片
                        }
                    }
                }
                if (!revived.isEmpty()) {
                    // 让媒体库重新收录这些文件
                    MediaScannerConnection.scanFile(UVCKit.getAppContext(),
                            revived.toArray(new String[0]), null, null);
                }
                SPUtils.getInstance().put("orphan_revive_done", true);
            }
        } catch (Throwable ignored) {
            // 自愈失败不影响相册正常扫描
        }

        // Runs on this worker thread, and the result may be null or empty.
        final ArrayList<AlbumBean> albums = AlbumRepository.loadAlbums(curDirPath);
        Activity act = fragment.getActivity();
        // If the fragment has been detached by the time loading ends, there is no activity and the
        // loaded list is dropped.
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (fragment.isAdded() && fragment.adapter != null) {
                        // A null or empty result keeps the fragment's previous albumList, but
                        // refresh() still runs.
                        if (albums != null && !albums.isEmpty()) {
                            for (AlbumBean album : albums) {
                                album.setDisplayName(AlbumFragment.buildDisplayName(album.getTime(), album.getName()));
                            }
                            fragment.albumList = albums;
                        }
                        fragment.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
