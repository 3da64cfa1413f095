/*
 * Builds the settings screen from two sources: the shared UsbCameraManager instance for bandwidth
 * and compat mode, and the preferences for photo upscaling. refreshViews draws that state, and
 * three listener classes change it. The suppress flags let refreshViews set a switch without its
 * listener treating the change as a user tap. refreshViews runs before the listeners are attached,
 * so the first draw reaches none of them.
 */
package com.fenlerix.ruilishi;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.UsbCameraManager;
import app.camera.ui.BandwidthChoiceClickListener;
import app.camera.ui.CompatModeCheckedListener;
import app.camera.ui.PhotoUpscaleCheckedListener;
import com.blankj.utilcode.util.SPUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 设置页：带宽因子、兼容模式、低清照片自动放大。
 */
public class SetActivity extends AppCompatActivity {
    /** 带宽因子选项：第 0 项为自动（负数），其余为固定档。 */
    private static final float[] BANDWIDTH_FACTORS = {-1f, 1.0f, 0.75f, 0.5f, 0.3f};
    /**
     * Matches BANDWIDTH_FACTORS index by index, so label i names factor i and both arrays must
     * keep the same length and order. For example, index 2 pairs 0.75f with "0.75".
     */
    private static final String[] BANDWIDTH_LABELS = {"自动", "1.0", "0.75", "0.5", "0.3"};

    /** Set while a switch is turned back in code, so its listener ignores that change. */
    public boolean suppressCompatToggle;
    /**
     * Does the same job for switchUpscale.
     */
    public boolean suppressUpscaleToggle;

    /**
     * The same singleton the listeners receive, so this screen and they read and change one
     * object.
     */
    public UsbCameraManager camera;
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
        camera = UsbCameraManager.getInstance();
        // Called before any change listener is attached, so the setChecked calls inside it trigger
        // nothing here.
        refreshViews();
        // The listener gets this activity, the camera and both parallel arrays.
        relativeBandwidth.setOnClickListener(new BandwidthChoiceClickListener(this, camera,
                BANDWIDTH_FACTORS, BANDWIDTH_LABELS));
        switchCompat.setOnCheckedChangeListener(new CompatModeCheckedListener(this, camera));
        switchUpscale.setOnCheckedChangeListener(new PhotoUpscaleCheckedListener(this));
    }

    /** Shows the camera's bandwidth choice and the saved switch states. */
    public void refreshViews() {
        // In auto mode the auto text is shown whatever bandwidthFactor holds. Otherwise the float
        // is printed as is, so 0.5f shows "0.5".
        if (camera.autoBandwidth) {
            tvBandwidth.setText(R.string.set_bandwidth_auto);
        } else {
            tvBandwidth.setText(String.valueOf(camera.bandwidthFactor));
        }
        // The flag is cleared right after setChecked, which calls the listener synchronously, so a
        // later user tap is handled normally.
        suppressCompatToggle = true;
        switchCompat.setChecked(UsbCameraManager.isCompatMode());
        suppressCompatToggle = false;
        suppressUpscaleToggle = true;
        // A missing "photo_upscale" key reads as false, so the switch starts off.
        switchUpscale.setChecked(SPUtils.getInstance().getBoolean("photo_upscale", false));
        suppressUpscaleToggle = false;
    }
}
