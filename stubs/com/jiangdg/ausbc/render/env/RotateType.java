// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) render rotation; the library is not served
// here.
package com.jiangdg.ausbc.render.env;

public enum RotateType { ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270 }
