/*
 * Places a button at a saved fractional spot inside its parent. The spot is read from
 * "btn_cx_rotate" and "btn_cy_rotate", with defaults 0.87 and 0.82. The button's centre goes to
 * that fraction of the parent size, is clamped so the button stays inside, and is written as left
 * and top margins. Nothing happens until the parent has a nonzero size.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SPUtils;

public final class ButtonPositionTask implements Runnable {
    public final View button;

    public ButtonPositionTask(ImageButton btn) {
        this.button = btn;
    }

    @Override
    public final void run() {
        int w = ((ViewGroup) button.getParent()).getWidth();
        int h = ((ViewGroup) button.getParent()).getHeight();
        if (w > 0 && h > 0) {
            float cx = SPUtils.getInstance().getFloat("btn_cx_rotate", 0.87f);
            float cy = SPUtils.getInstance().getFloat("btn_cy_rotate", 0.82f);
            ViewGroup.MarginLayoutParams p = (ConstraintLayout.LayoutParams) button.getLayoutParams();
            // Example: parent 1000 px wide, button 100 px, cx 0.87 gives left = 870 - 50 = 820.
            // That is within max 900, so it is kept.
            int left = (int) (w * cx - button.getWidth() / 2f);
            int max = w - button.getWidth();

            if (left < 0) left = 0; else if (left > max) left = max;
            p.leftMargin = left;

            int top = (int) (h * cy - button.getHeight() / 2f);
            int maxTop = h - button.getHeight();

            if (top < 0) top = 0; else if (top > maxTop) top = maxTop;

            p.topMargin = top;
            button.setLayoutParams(p);
        }
    }
}
