// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) preview size; the library is not served here.
package com.jiangdg.ausbc.camera.bean;

public final class PreviewSize {
    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
