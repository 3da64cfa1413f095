package com.fenlerix.ruilishi;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 设置页：带宽因子、兼容模式、低清照片自动放大。
 */
public class SetActivity extends AppCompatActivity {
    /** Set while a switch is turned back in code, so its listener ignores that change. */
    public boolean suppressCompatToggle;
    public boolean suppressUpscaleToggle;

    public QMUITopBarLayout topBar;
    public RelativeLayout relativeBandwidth;
    public TextView tvBandwidth;
    public CompoundButton switchCompat;
    public CompoundButton switchUpscale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        topBar = findViewById(R.id.topBar);
        relativeBandwidth = findViewById(R.id.relative_bandwidth);
        tvBandwidth = findViewById(R.id.tv_bandwidth);
        switchCompat = findViewById(R.id.switch_compat);
        switchUpscale = findViewById(R.id.switch_upscale);
        topBar.setTitle(getString(R.string.set_title));
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshViews();
    }

    /** Shows the current bandwidth choice and the saved switch states. */
    public void refreshViews() {
        SPUtils prefs = SPUtils.getInstance();
        if (prefs.getBoolean("bw_auto", true)) {
            tvBandwidth.setText(R.string.set_bandwidth_auto);
        } else {
            tvBandwidth.setText(String.valueOf(prefs.getFloat("bandwidth_factor", 1.0f)));
        }
        suppressCompatToggle = true;
        switchCompat.setChecked(prefs.getBoolean("compat_mode", false));
        suppressCompatToggle = false;
        suppressUpscaleToggle = true;
        switchUpscale.setChecked(prefs.getBoolean("photo_upscale", false));
        suppressUpscaleToggle = false;
    }
}
