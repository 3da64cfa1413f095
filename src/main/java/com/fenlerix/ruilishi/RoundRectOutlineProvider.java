/*
 * Clips a view to a rounded rectangle over its full bounds with 18 dp corners. For example,
 * density 3 gives a 54 px radius.
 */
package com.fenlerix.ruilishi;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
        @Override public final void getOutline(View view, Outline outline) {
            float radiusPx = 18f * view.getResources().getDisplayMetrics().density;
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
        }
    }
