package com.fenlerix.ruilishi;

import android.view.View;

/**
 * State 4 (USB permission refused): the hint says a tap asks for the USB permission again, as the
 * hint's click handler in startCamera does.
 */
public final class ShowRetryTask implements Runnable {
    public final MainActivity.EmptyCameraListener listener;

    public ShowRetryTask(MainActivity.EmptyCameraListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MainActivity host = listener.host;
        host.viewBinding.tvConnectTip.setText("USB权限被拒绝，点击重试");
        host.viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
    }
}
