/*
 * Animates a view's scale back to 1.0 on both axes over 120 ms.
 */
package app.camera.ui;

import android.view.View;

/** 放大回原尺寸的动画 */
public final class ScaleUpRunnable implements Runnable {
    public final View view;

    public ScaleUpRunnable(View view) { this.view = view; }

    @Override
    public void run() {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
    }
}
