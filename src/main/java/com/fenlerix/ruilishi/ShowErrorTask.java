/*
 * A Runnable that writes MainActivity's hint through the host held by uiHost. It touches views, so
 * it has to run on the main thread.
 */
package com.fenlerix.ruilishi;

import android.view.View;

/**
 * State 3 (no camera permission): the hint says a tap opens the app's settings page, as the hint's
 * click handler in startCamera does.
 */
public final class ShowErrorTask implements Runnable {
    public final MainActivity.CameraUiHost uiHost;

    public ShowErrorTask(MainActivity.CameraUiHost uiHost) {
        this.uiHost = uiHost;
    }

    @Override
    public final void run() {
        MainActivity host = uiHost.host;
        host.viewBinding.tvConnectTip.setText("未授予相机权限，点击前往设置授权");
        // Shows the hint box, which earlier states may have hidden.
        host.viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
    }
}
