/*
 * Animates the target back to normal scale over 150 ms, after showPhotoSaved has enlarged the
 * thumbnail to 1.35x.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.ImageView;

public final class ScaleResetTask implements Runnable {
    public final View target;
    public ScaleResetTask(ImageView target) { this.target = target; }
    @Override public final void run() {
        target.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
