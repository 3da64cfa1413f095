/*
 * Moves a view through its left and top margins. The fractions cx and cy apply to the root's size,
 * and the view's own width and height are read when this runs, so both need to be measured by
 * then.
 */
package app.camera.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Places the view so its centre sits at the given fractions of the root's size, clamped to stay
 * inside, as ButtonPositionTask does for the rotate button. Does nothing until the root has been
 * laid out.
 */
public final class ViewPositionRestorer implements Runnable {
    public final View view;
    public final ConstraintLayout root;
    public final float cx;
    public final float cy;

    public ViewPositionRestorer(View view, ConstraintLayout root, float cx, float cy) {
        this.view = view;
        this.root = root;
        this.cx = cx;
        this.cy = cy;
    }

    @Override
    public void run() {
        int w = root.getWidth();
        int h = root.getHeight();
        if (w <= 0 || h <= 0) return;
        // The cast assumes margin layout params, which ConstraintLayout children have.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (p instanceof ConstraintLayout.LayoutParams) {
            // A view that was already a child of the root keeps its own constraints; they are
            // replaced by the root's start and top, so the margins below measure from there.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) p;
            // -1 clears a constraint (ConstraintLayout's UNSET), so only start-to-start and
            // top-to-top with the parent remain.
            lp.leftToLeft = lp.leftToRight = lp.rightToLeft = lp.rightToRight = -1;
            lp.startToEnd = lp.endToStart = lp.endToEnd = -1;
            lp.topToBottom = lp.bottomToTop = lp.bottomToBottom = lp.baselineToBaseline = -1;
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        // Example: root width 1000, cx 0.5 and view width 100 give left 450. cx 0.98 gives 930,
        // which is clamped to max 900 so the right edge stays inside.
        int left = (int) (w * cx - view.getWidth() / 2f);
        int max = w - view.getWidth();
        if (left < 0) left = 0; else if (left > max) left = max;
        p.leftMargin = left;
        int top = (int) (h * cy - view.getHeight() / 2f);
        int maxTop = h - view.getHeight();
        if (top < 0) top = 0; else if (top > maxTop) top = maxTop;
        p.topMargin = top;
        // Setting the params again requests a new layout, so the margins take effect.
        view.setLayoutParams(p);
    }
}
