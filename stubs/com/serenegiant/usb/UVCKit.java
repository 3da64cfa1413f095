// Stand-in for the UVC library's UVCKit (no registry here serves it): the application context,
// handed on to utilcode's Utils.
package com.serenegiant.usb;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public final class UVCKit {
    private UVCKit() {
    }

    public static Context getAppContext() {
        return Utils.getApp();
    }
}
