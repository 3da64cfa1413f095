// Stand-in for the photo viewer's (com.xiaoguang.widget) page index, not served here: "3/10" at
// the top of the viewer.
package com.xiaoguang.widget.style.index;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the zero-based index as one-based over the count, so index 2 of 10 reads "3/10". onShow()
 * before attach() does nothing.
 */
public class NumberIndexIndicator {
    private TextView text;

    public void attach(FrameLayout parent) {
        text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = (int) (24 * parent.getResources().getDisplayMetrics().density);
        parent.addView(text, lp);
    }

    public void onShow(int index, int count) {
        if (text != null) text.setText((index + 1) + "/" + count);
    }
}
