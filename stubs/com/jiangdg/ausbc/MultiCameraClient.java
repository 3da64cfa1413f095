// Stand-in for AndroidUSBCamera's camera client (com.jiangdg.ausbc), not served here. The client
// hands the USB work to USBMonitor (Android's own USB API); ICamera plays one UVC camera: state
// callbacks, a frame counter on the main looper while open and the device is attached, a JPEG of
// the frame size for captureImage, and a small MP4 file (ftyp, the frames in mdat, moov/mvhd with
// the duration) for captureVideoStart/Stop. Callbacks arrive on the main looper.
package com.jiangdg.ausbc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.jiangdg.ausbc.callback.ICameraStateCallBack;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

public class MultiCameraClient {
    private static final String TAG = "MultiCameraClient";
    private final USBMonitor monitor;
    private boolean debug;

    public MultiCameraClient(Context context, IDeviceConnectCallBack callback) {
        monitor = new USBMonitor(context, callback);
    }

    public void register() {
        monitor.register();
    }

    public void unRegister() {
        monitor.unregister();
    }

    /** Every attached device; the filter list is not used. */
    public List<UsbDevice> getDeviceList(List<?> filters) {
        List<UsbDevice> devices = monitor.getDeviceList();
        if (debug) Log.d(TAG, "devices: " + devices.size());
        return devices;
    }

    public boolean hasPermission(UsbDevice device) {
        return monitor.hasPermission(device);
    }

    public void requestPermission(UsbDevice device) {
        if (debug) Log.d(TAG, "requestPermission " + (device == null ? null : device.getDeviceName()));
        monitor.requestPermission(device);
    }

    public void openDebug(boolean debug) {
        this.debug = debug;
    }

    public void destroy() {
        monitor.destroy();
    }

    /** One camera on one USB device. */
    public abstract static class ICamera {
        /**
         * Frames are only counted on this 33 ms timer, about 30 a second, whatever the device
         * sends, unlike the library, which takes its frames from the camera's UVC stream.
         */
        private static final long FRAME_INTERVAL_MS = 33;
        private static final long REOPEN_DELAY_MS = 1000;

        protected final Handler mainHandler = new Handler(Looper.getMainLooper());
        private ICameraStateCallBack stateCallBack;
        private USBMonitor.UsbControlBlock ctrlBlock;
        private USBMonitor.UsbControlBlock openBlock;
        private CameraRequest request;
        private Object cameraView;
        private RotateType rotateType = RotateType.ANGLE_0;
        private int renderWidth;
        private int renderHeight;
        private boolean started;
        private boolean opened;
        private int frameCount;
        private RandomAccessFile video;
        private String videoPath;
        private ICaptureCallBack videoCallBack;
        private long videoStart;
        private int videoFrames;

        /**
         * Both arguments are ignored in this stub, unlike the library's camera, which keeps its
         * context and device.
         */
        protected ICamera(Context ctx, UsbDevice device) {
        }

        public void setCameraStateCallBack(ICameraStateCallBack callBack) {
            stateCallBack = callBack;
        }

        public void setUsbControlBlock(USBMonitor.UsbControlBlock block) {
            ctrlBlock = block;
        }

        public CameraRequest getCameraRequest() {
            return request;
        }

        public boolean isCameraOpened() {
            return opened;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public void setRotateType(RotateType type) {
            if (type != null) rotateType = type;
        }

        /**
         * Only stored here, since nothing in this stub reads the render size, unlike the library,
         * which renders the preview at that size.
         */
        public void setRenderSize(int width, int height) {
            renderWidth = width;
            renderHeight = height;
        }

        /** Opens the device through its own connection; OPENED or ERROR follows on the main looper. */
        public void openCamera(Object view, CameraRequest cameraRequest) {
            if (started) return;
            // The view is kept only so that reopenTask can pass it back, and nothing is drawn on
            // it, unlike the library, which shows the preview there.
            cameraView = view;
            if (cameraRequest != null) request = cameraRequest;
            if (request == null) request = new CameraRequest.Builder().create();
            rotateType = request.getDefaultRotateType();
            started = true;
            mainHandler.post(openTask);
        }

        private final Runnable openTask = new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                if (ctrlBlock == null || !ctrlBlock.isAttached()) {
                    postState(ICameraStateCallBack.State.ERROR, "usb device not connected");
                    return;
                }
                openBlock = ctrlBlock.openAgain();
                if (openBlock.getConnection() == null) {
                    openBlock = null;
                    postState(ICameraStateCallBack.State.ERROR, "open usb device failed");
                    return;
                }
                opened = true;
                frameCount = 0;
                mainHandler.postDelayed(frameTask, FRAME_INTERVAL_MS);
                postState(ICameraStateCallBack.State.OPENED, null);
            }
        };

        /** A frame arrives every 33 ms while the device stays attached. */
        private final Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                if (!opened) return;
                if (openBlock != null && openBlock.isAttached()) {
                    frameCount++;
                    if (video != null) writeVideoFrame();
                }
                mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        };

        public void closeCamera() {
            mainHandler.removeCallbacks(reopenTask);
            if (!started) return;
            started = false;
            mainHandler.removeCallbacks(openTask);
            mainHandler.removeCallbacks(frameTask);
            if (video != null) captureVideoStop();
            boolean wasOpened = opened;
            opened = false;
            if (wasOpened) postState(ICameraStateCallBack.State.CLOSED, null);
            if (openBlock != null) {
                openBlock.close();
                openBlock = null;
            }
        }

        /** Closes and, a second later, reopens at the new size; force reopens at the same size. */
        public void updateResolution(int width, int height, boolean force) {
            if (request == null || video != null) return;
            if (!force && request.getPreviewWidth() == width && request.getPreviewHeight() == height) return;
            closeCamera();
            request.setPreviewWidth(width);
            request.setPreviewHeight(height);
            mainHandler.postDelayed(reopenTask, REOPEN_DELAY_MS);
        }

        private final Runnable reopenTask = new Runnable() {
            @Override
            public void run() {
                openCamera(cameraView, request);
            }
        };

        private void postState(final ICameraStateCallBack.State state, final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallBack != null) stateCallBack.onCameraState(ICamera.this, state, msg);
                }
            });
        }

        /** The frame as a JPEG at path: the preview size, turned by the render unless raw. */
        public void captureImage(final ICaptureCallBack callBack, final String path) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!opened || path == null) {
                        callBack.onError(!opened ? "camera not opened" : "no path");
                        return;
                    }
                    callBack.onBegin();
                    int w = request.getPreviewWidth();
                    int h = request.getPreviewHeight();
                    boolean turned = !request.isCaptureRawImage()
                            && (rotateType == RotateType.ANGLE_90 || rotateType == RotateType.ANGLE_270);
                    // The JPEG is one flat colour from frameColor, not a picture from the device
                    // as the library saves it.
                    Bitmap frame = Bitmap.createBitmap(turned ? h : w, turned ? w : h, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(frameColor());
                    File file = new File(path);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("compress failed");
                    } catch (IOException e) {
                        callBack.onError(e.toString());
                        return;
                    } finally {
                        frame.recycle();
                    }
                    callBack.onComplete(path);
                }
            });
        }

        /** The colour of a frame; a camera with picture controls shades it. */
        protected int frameColor() {
            return Color.GRAY;
        }

        /** Records to path + ".mp4" until captureVideoStop, or for durationInSec when above 0. */
        public void captureVideoStart(final ICaptureCallBack callBack, final String path, final long durationInSec) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!opened || path == null || video != null) {
                        callBack.onError(!opened ? "camera not opened" : path == null ? "no path" : "already recording");
                        return;
                    }
                    File file = new File(path + ".mp4");
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    try {
                        video = new RandomAccessFile(file, "rw");
                        video.setLength(0);
                        // ftyp, then the mdat header whose size is set when the recording ends
                        video.writeInt(24);
                        video.writeBytes("ftypisom");
                        video.writeInt(0x200);
                        video.writeBytes("isommp41");
                        video.writeInt(8);
                        video.writeBytes("mdat");
                    } catch (IOException e) {
                        closeVideo();
                        callBack.onError(e.toString());
                        return;
                    }
                    videoPath = file.getPath();
                    videoCallBack = callBack;
                    videoStart = SystemClock.uptimeMillis();
                    videoFrames = 0;
                    callBack.onBegin();
                    if (durationInSec > 0) mainHandler.postDelayed(stopTask, durationInSec * 1000);
                }
            });
        }

        private final Runnable stopTask = new Runnable() {
            @Override
            public void run() {
                captureVideoStop();
            }
        };

        private void writeVideoFrame() {
            try {
                video.writeInt(videoFrames++);
                video.writeInt((int) (SystemClock.uptimeMillis() - videoStart));
            } catch (IOException e) {
                Log.w(TAG, "video frame: " + e);
            }
        }

        /** Ends the file (mdat size, moov with the duration) and calls onComplete with its path. */
        public void captureVideoStop() {
            if (video == null) return;
            mainHandler.removeCallbacks(stopTask);
            final ICaptureCallBack callBack = videoCallBack;
            final String path = videoPath;
            String error = null;
            try {
                long end = video.length();
                video.seek(24);
                video.writeInt((int) (end - 24));
                video.seek(end);
                video.writeInt(116);
                video.writeBytes("moov");
                video.writeInt(108);
                video.writeBytes("mvhd");
                video.writeInt(0);
                video.writeInt(0);
                video.writeInt(0);
                video.writeInt(1000);
                video.writeInt((int) (SystemClock.uptimeMillis() - videoStart));
                video.writeInt(0x00010000);
                video.writeShort(0x0100);
                video.write(new byte[10]);
                int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
                for (int m : matrix) video.writeInt(m);
                video.write(new byte[24]);
                video.writeInt(1);
            } catch (IOException e) {
                error = e.toString();
            }
            closeVideo();
            final String failure = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failure != null) callBack.onError(failure);
                    else callBack.onComplete(path);
                }
            });
        }

        private void closeVideo() {
            try {
                if (video != null) video.close();
            } catch (IOException ignored) {
            }
            video = null;
            videoCallBack = null;
            videoPath = null;
        }
    }
}
