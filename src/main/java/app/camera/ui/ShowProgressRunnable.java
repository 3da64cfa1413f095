/*
 * Makes the recording time label visible, reaching the activity's view binding through the
 * RecordingFinishListener it holds.
 */
package app.camera.ui;

import android.view.View;

public final class ShowProgressRunnable implements Runnable {
    public final RecordingFinishListener holder;

    public ShowProgressRunnable(RecordingFinishListener holder) { this.holder = holder; }

    @Override
    public void run() {
        holder.activity.viewBinding.tvTime.setVisibility(View.VISIBLE);
    }
}
