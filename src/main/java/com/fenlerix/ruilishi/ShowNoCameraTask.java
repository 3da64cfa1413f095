/*
 * A Runnable that resets MainActivity's hint views through uiHost's host. It touches views, so it
 * has to run on the main thread.
 */
package com.fenlerix.ruilishi;

import android.view.View;

/**
 * State 0 (no camera): shows the connect hint again and hides the record time. lost says a ready
 * camera went away, which the hint says.
 */
public final class ShowNoCameraTask implements Runnable {
    public final MainActivity.CameraUiHost uiHost;
    public final boolean lost;

    public ShowNoCameraTask(MainActivity.CameraUiHost uiHost, boolean lost) {
        this.uiHost = uiHost;
        this.lost = lost;
    }

    @Override
    public final void run() {
        MainActivity host = uiHost.host;
        // With lost true the text says the camera was disconnected; with false it only asks the
        // user to connect one.
        host.viewBinding.tvConnectTip.setText(lost ? "摄像头已断开，请重新连接USB摄像头" : "请连接USB摄像头");
        host.viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the time view takes no space while no camera is present.
        host.viewBinding.tvTime.setVisibility(View.GONE);
    }
}
