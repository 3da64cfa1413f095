/*
 * Plays one video file in the player view from its binding. The file path comes from the "path"
 * extra. The lifecycle callbacks pause, resume and finally release the player, so playback follows
 * the screen's visibility.
 */
package com.fenlerix.ruilishi;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerix.ruilishi.databinding.ActivityVedioBinding;

/**
 * 视频播放页：播放 "path" 参数指向的视频文件，顶栏返回键关闭页面。
 */
public class VedioActivity extends AppCompatActivity {

    private ActivityVedioBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVedioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topBar.setTitle("视频播放");
        binding.topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getStringExtra gives null when the extra is absent, and that null is handed to the
        // player as is.
        binding.player.setUrl(getIntent().getStringExtra("path"));
        binding.player.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so resume follows start on the first showing.
        binding.player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs once per instance, so the player is released once, when the screen ends.
        binding.player.release();
    }
}
