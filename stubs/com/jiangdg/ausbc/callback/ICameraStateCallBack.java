// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) camera state callback; the library is not
// served here.
package com.jiangdg.ausbc.callback;

import com.jiangdg.ausbc.MultiCameraClient;

public interface ICameraStateCallBack {
    enum State { OPENED, CLOSED, ERROR }

    void onCameraState(MultiCameraClient.ICamera self, State code, String msg);
}
