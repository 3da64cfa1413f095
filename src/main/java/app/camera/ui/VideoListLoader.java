/*
 * Runs on a worker thread: it lists the videos in a folder and fills each display name. It then
 * posts to the UI thread to hand the list to VideoListFragment and rebuild its rows.
 */
package app.camera.ui;

import android.app.Activity;

import com.fenlerix.ruilishi.util.AlbumRepository;
import com.fenlerix.ruilishi.AlbumBean;

import java.util.ArrayList;

/**
 * 后台扫描视频目录，算好每条的时间显示，再切回主线程填充列表并刷新。
 */
public final class VideoListLoader implements Runnable {
    public final VideoListFragment fragment;
    public final String dirPath;

    public VideoListLoader(VideoListFragment fragment, String dirPath) {
        this.fragment = fragment;
        this.dirPath = dirPath;
    }

    @Override
    public final void run() {
        final ArrayList<AlbumBean> videos = AlbumRepository.listVideos(dirPath);
        if (videos != null) {
            for (AlbumBean video : videos) {
                // Formatting here keeps the per-item work off the UI thread.
                video.setDisplayName(VideoListFragment.formatVideoTime(video.getTime(), video.getName()));
            }
        }
        Activity act = fragment.getActivity();
        // A fragment already detached has no activity, so the result is dropped.
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Checked again on the UI thread, since by now the fragment may have been removed
                // or may not yet have its adapter.
                if (!fragment.isAdded() || fragment.adapter == null) return;
                // 目录不存在时保持空列表，同样刷新以显示「暂无数据」
                if (videos != null) {
                    fragment.albumList = videos;
                }
                fragment.refreshVideoList();
            }
        });
    }
}
