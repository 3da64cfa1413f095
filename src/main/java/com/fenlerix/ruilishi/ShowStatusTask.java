/*
 * A Runnable that sets the connecting text and shows the hint box, through uiHost's host, on the
 * main thread.
 */
package com.fenlerix.ruilishi;

import android.view.View;

/**
 * State 1 (connecting): the hint says the camera is being opened.
 */
public final class ShowStatusTask implements Runnable {
    public final MainActivity.CameraUiHost uiHost;

    public ShowStatusTask(MainActivity.CameraUiHost uiHost) {
        this.uiHost = uiHost;
    }

    @Override
    public final void run() {
        MainActivity host = uiHost.host;
        host.viewBinding.tvConnectTip.setText("正在连接摄像头…");
        // Makes the box visible whatever state came before.
        host.viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
    }
}
