// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) preview view, not served here: a plain
// TextureView that keeps its cover-aspect flag.
package com.jiangdg.ausbc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
    private boolean coverAspect;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCoverAspect(boolean cover) {
        coverAspect = cover;
    }
}
