/*
 * The counterpart of PhotoModeClickListener: a click handler that forwards to the main activity's
 * mode switch with false and keeps only the activity.
 */
package app.camera.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/** 点击后调用 setPhotoMode(false) */
public final class VideoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public VideoModeClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        // Holds a strong reference to the activity, so this listener must not outlive it.
        activity.setPhotoMode(false);
    }
}
