/*
 * Opens the album screen after setting skipNextResumeProbe on the camera manager, so its next
 * resume probe is skipped when the main screen comes back.
 */
package app.camera.ui;

import android.view.View;

import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.MainActivity;

/**
 * 相册按钮点击：标记正在进入相册后启动相册页。
 */
public final class AlbumOpenClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AlbumOpenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.camera.skipNextResumeProbe = true;
        activity.openActivity(AlbumActivity.class, null);
    }
}
