// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) photo/video capture callback; the library is
// not served here.
package com.jiangdg.ausbc.callback;

public interface ICaptureCallBack {
    void onBegin();

    void onError(String error);

    void onComplete(String path);
}
