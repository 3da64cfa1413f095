// Stand-in for the photo viewer's (com.xiaoguang.widget) loading indicator, not served here: a
// spinning ProgressBar in the middle of a page.
package com.xiaoguang.widget.style.progress;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressBarIndicator {
    public ProgressBar attach(FrameLayout page) {
        ProgressBar bar = new ProgressBar(page.getContext());
        bar.setIndeterminate(true);
        page.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return bar;
    }
}
