/*
 * A Runnable that writes the retry text through uiHost's host. It touches views, so it has to run
 * on the main thread.
 */
package com.fenlerix.ruilishi;

import android.view.View;

/**
 * State 4 (USB permission refused): the hint says a tap asks for the USB permission again, as the
 * hint's click handler in startCamera does.
 */
public final class ShowRetryTask implements Runnable {
    public final MainActivity.CameraUiHost uiHost;

    public ShowRetryTask(MainActivity.CameraUiHost uiHost) {
        this.uiHost = uiHost;
    }

    @Override
    public final void run() {
        MainActivity host = uiHost.host;
        host.viewBinding.tvConnectTip.setText("USB权限被拒绝，点击重试");
        // Shows the box in case an earlier state hid it.
        host.viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
    }
}
