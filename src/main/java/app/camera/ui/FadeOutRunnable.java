/*
 * Fades a view to full transparency over 220 ms, then sets it INVISIBLE so it keeps its layout
 * space but is no longer drawn.
 */
package app.camera.ui;

import android.view.View;

public final class FadeOutRunnable implements Runnable {
    public final View view;

    public FadeOutRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().alpha(0f).setDuration(220)
            .withEndAction(new Runnable() {
                @Override public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            })
            .start();
    }
}
