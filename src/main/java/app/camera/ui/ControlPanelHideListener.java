/*
 * Hides the adjustment panel at once with no animation, unlike ControlPanelToggleListener, which
 * fades the panel in.
 */
package app.camera.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * 隐藏按钮点击：收起控制面板。
 */
public final class ControlPanelHideListener implements View.OnClickListener {
    public final MainActivity activity;

    public ControlPanelHideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.viewBinding.panelAdjust.setVisibility(View.GONE);
    }
}
