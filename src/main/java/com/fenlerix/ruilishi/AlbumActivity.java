/*
 * Runs the album screen, where two fragments share one container and a tab tap shows one and hides
 * the other in a synchronous transaction. The tab views' selected state and the filter button
 * follow the tab that is shown. On a fresh start both fragments are added under the tags "photo"
 * and "video", with the video one hidden. After recreation they are found again by those tags, so
 * the fields always point at the fragments the manager holds. The video list calls
 * onVideoListUpdated to refresh the count on its tab.
 */
package com.fenlerix.ruilishi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.camera.ui.AlbumFragment;
import app.camera.ui.VideoListFragment;

/**
 * 相册页：照片（AlbumFragment）和视频（VideoListFragment）两个标签，照片标签上可按日期筛选。
 */
public class AlbumActivity extends AppCompatActivity {

    /**
     * Public so code outside this activity can reach the fragments; both are assigned in onCreate
     * before any tab or filter click can run.
     */
    public AlbumFragment albumFragment;
    public VideoListFragment videoListFragment;
    private TextView tvPhoto;
    private TextView tvVideo;
    private TextView tvFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        tvPhoto = findViewById(R.id.tv_tab_photo);
        tvVideo = findViewById(R.id.tv_tab_video);
        tvFilter = findViewById(R.id.tv_filter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            albumFragment = new AlbumFragment();
            videoListFragment = new VideoListFragment();
            // commitNow rather than commit, so both fragments are attached and the video one is
            // already hidden when showTab below reads isHidden.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_album_container, albumFragment, "photo")
                    .add(R.id.fl_album_container, videoListFragment, "video")
                    .hide(videoListFragment)
                    .commitNow();
        } else {
            // The fragment manager restores both fragments itself after recreation; adding new
            // ones here would put extra copies into the container.
            albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag("photo");
            videoListFragment = (VideoListFragment) getSupportFragmentManager().findFragmentByTag("video");
        }
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // 日期筛选只作用于照片
        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumFragment.showFilterDialog();
            }
        });
        // Restores whichever tab was showing. On a fresh start the video fragment is hidden, so
        // isHidden is true and the photo tab opens.
        showTab(videoListFragment.isHidden());
    }

    private void showTab(boolean photo) {
        Fragment shown = photo ? albumFragment : videoListFragment;
        Fragment hidden = photo ? videoListFragment : albumFragment;
        // Runs synchronously, so the views below change in the same step as the fragments.
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
        tvPhoto.setSelected(photo);
        tvVideo.setSelected(!photo);
        tvFilter.setVisibility(photo ? View.VISIBLE : View.GONE);
    }

    /** 视频列表刷新后：视频标签显示当前条数 */
    public void onVideoListUpdated() {
        int count = 0;
        // Counts only AlbumBean entries and skips every other object in the adapter's items. For
        // example, 3 beans among 5 items gives "视频(3)".
        for (Object item : videoListFragment.adapter.items) {
            if (item instanceof AlbumBean) count++;
        }
        tvVideo.setText("视频(" + count + ")");
    }
}
