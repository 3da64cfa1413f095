// Stand-in for AndroidUSBCamera's UVC camera (com.jiangdg.ausbc), not served here: an ICamera
// (see MultiCameraClient) with the picture controls, the bandwidth factor and the preview sizes.
package com.jiangdg.ausbc.camera;

import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;

import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.camera.bean.PreviewSize;

import java.util.ArrayList;
import java.util.List;

public class CameraUVC extends MultiCameraClient.ICamera {
    private int brightness = 50;
    private int contrast = 50;
    private int saturation = 50;
    private float bandwidthFactor = 1f;
    private final List<PreviewSize> sizes = new ArrayList<>();

    public CameraUVC(Context ctx, UsbDevice device) {
        super(ctx, device);
    }

    /** The first open fixes the sizes the device offers: the size it was asked for and 640x480. */
    @Override
    public void openCamera(Object view, CameraRequest cameraRequest) {
        super.openCamera(view, cameraRequest);
        CameraRequest request = getCameraRequest();
        if (!sizes.isEmpty() || request == null) return;
        // This stub offers only these one or two sizes, unlike the library, which lists the sizes
        // the UVC device reports.
        sizes.add(new PreviewSize(request.getPreviewWidth(), request.getPreviewHeight()));
        if (request.getPreviewWidth() != 640 || request.getPreviewHeight() != 480) {
            sizes.add(new PreviewSize(640, 480));
        }
    }

    /** The sizes the device offers, whatever size it runs at, of the given aspect if any. */
    public List<PreviewSize> getAllPreviewSizes(Double aspectRatio) {
        List<PreviewSize> offered = new ArrayList<>(sizes);
        if (aspectRatio != null) {
            for (int i = offered.size() - 1; i >= 0; i--) {
                PreviewSize s = offered.get(i);
                if (Math.abs((double) s.getWidth() / s.getHeight() - aspectRatio) > 0.01) offered.remove(i);
            }
        }
        return offered;
    }

    public void setBandwidthFactor(float factor) {
        // This stub stores the factor but never reads it, unlike the library, which applies it to
        // the camera's USB bandwidth when opening.
        bandwidthFactor = factor;
    }

    /** Picture controls in percent; read as null while the camera is closed. */
    public Integer getBrightness() {
        return isCameraOpened() ? brightness : null;
    }

    public void setBrightness(int value) {
        if (isCameraOpened()) brightness = clamp(value);
    }

    public Integer getContrast() {
        return isCameraOpened() ? contrast : null;
    }

    public void setContrast(int value) {
        if (isCameraOpened()) contrast = clamp(value);
    }

    public Integer getSaturation() {
        return isCameraOpened() ? saturation : null;
    }

    public void setSaturation(int value) {
        if (isCameraOpened()) saturation = clamp(value);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    @Override
    protected int frameColor() {
        int level = brightness * 255 / 100;
        return Color.rgb(level, level, level);
    }
}
