/*
 * Opens the settings screen with a slide-in transition. It first raises the camera manager's
 * skipNextResumeProbe flag, so activity.camera must already be set when this runs.
 */
package app.camera.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.R;
import com.fenlerix.ruilishi.SetActivity;

/** 打开设置页面 */
public final class SettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SettingsClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.camera.skipNextResumeProbe = true;
        activity.openActivity(SetActivity.class, null);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }
}
