// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) camera request and its builder; the library
// is not served here.
package com.jiangdg.ausbc.camera.bean;

import com.jiangdg.ausbc.render.env.RotateType;

/**
 * Keeps only the preview size, raw capture and default rotation. Builder fills one request, and
 * each create() returns that same object, so builder calls made after create() still change it.
 */
public final class CameraRequest {
    public enum RenderMode { NORMAL, OPENGL }

    private int previewWidth = 640;
    private int previewHeight = 480;
    private boolean captureRawImage;
    private RotateType defaultRotateType = RotateType.ANGLE_0;

    private CameraRequest() {
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    public boolean isCaptureRawImage() {
        return captureRawImage;
    }

    public RotateType getDefaultRotateType() {
        return defaultRotateType;
    }

    public void setDefaultRotateType(RotateType type) {
        defaultRotateType = type == null ? RotateType.ANGLE_0 : type;
    }

    public static final class Builder {
        private final CameraRequest request = new CameraRequest();

        public Builder setPreviewWidth(int width) {
            request.previewWidth = width;
            return this;
        }

        public Builder setPreviewHeight(int height) {
            request.previewHeight = height;
            return this;
        }

        /** The stand-in renders nothing, so the mode is not kept. */
        public Builder setRenderMode(RenderMode mode) {
            return this;
        }

        public Builder setCaptureRawImage(boolean raw) {
            request.captureRawImage = raw;
            return this;
        }

        public Builder setDefaultRotateType(RotateType type) {
            request.setDefaultRotateType(type);
            return this;
        }

        /** Not kept either: the preview view keeps no aspect (see AspectRatioTextureView). */
        public Builder setAspectRatioShow(boolean show) {
            return this;
        }

        public CameraRequest create() {
            return request;
        }
    }
}
