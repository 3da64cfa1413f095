/*
 * A Runnable that changes only the hint text, through uiHost's host, and has to run on the main
 * thread.
 */
package com.fenlerix.ruilishi;

/**
 * State 2 (camera open): the hint says the picture is on its way. It stays up until the status
 * refresh sees the first frame and hides it.
 */
public final class ShowReadyTask implements Runnable {
    public final MainActivity.CameraUiHost uiHost;

    public ShowReadyTask(MainActivity.CameraUiHost uiHost) {
        this.uiHost = uiHost;
    }

    @Override
    public final void run() {
        MainActivity host = uiHost.host;
        // Visibility is left alone, so the hint box stays as the earlier state left it.
        host.viewBinding.tvConnectTip.setText("摄像头已连接，等待画面…");
    }
}
