// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) preview view, not served here: a plain
// TextureView, inflated from the layout.
package com.jiangdg.ausbc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no frames, so there is no aspect to keep. */
    public void setCoverAspect(boolean cover) {
    }
}
