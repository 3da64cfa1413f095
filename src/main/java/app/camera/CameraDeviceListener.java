/*
 * Turns the USB library's device callbacks (attach, permission cancel, connect, detach,
 * disconnect) into changes on one shared UsbCameraManager. It reads and writes that manager's
 * flags (opening, requestingPermission, resizing), its cameras map keyed by device id, its current
 * camera and its pending device and control block. An attach prepares a camera and asks for USB
 * permission. The following connect, which carries the control block, opens the current camera
 * onto previewView once the preview surface is available, with throttling and a failure backoff.
 * Detach and disconnect close cameras, clear the flags and post ST_IDLE.
 */
package app.camera;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.usb.USBMonitor;

/** USB 设备连接/断开回调 */
public final class CameraDeviceListener implements IDeviceConnectCallBack {
    public final UsbCameraManager controller;

    public CameraDeviceListener(UsbCameraManager controller) {
        this.controller = controller;
    }

    @Override
    public void onAttachDev(UsbDevice device) {
        Log.i("V2Cam", "onAttachDev: " + (device == null ? "null" : device.getDeviceName()));
        if (device == null) return;
        // These two resets happen before the resizing check, so an attach during a resize still
        // marks the device as seen and clears the retry count.
        controller.wasOpened = true;
        controller.retryCount = 0;
        // While resizing is set, no camera is created and no permission is requested;
        // ResetFlagTask is what clears the flag.
        if (controller.resizing) return;

        // 同一设备的 camera 正在打开、请求权限或已打开时跳过，否则先关闭；不同设备照常处理
        CameraUVC existing = controller.cameras.get(device.getDeviceId());
        if (existing != null) {
            if (controller.opening || controller.requestingPermission) return;
            // If isCameraOpened throws, the camera is treated as not open and is closed below.
            try { if (existing.isCameraOpened()) return; } catch (Exception ignored) {}
            try { existing.closeCamera(); } catch (Exception ignored) {}
        }

        // The camera returned here is not kept; the camera that is actually opened is created
        // again in onConnectDev.
        controller.createCamera(device);
        controller.appendDiag("ATT: " + device.getDeviceName() + " usb-perm");
        // ST_CONNECTING is posted early only when permission is already held; the permission request is
        // made either way.
        if (controller.hasCameraPermission()) controller.postState(UsbCameraManager.ST_CONNECTING);
        controller.requestPermission(device);
    }

    @Override
    public void onCancelDev(UsbDevice device) {
        controller.appendDiag("CANCEL: " + (device == null ? "null" : device.getDeviceName()));
        Log.i("V2Cam", "onCancelDev");
        // Clearing the flag lets a later attach close and recreate this device's camera instead of
        // skipping it; retryCount counts cancels until the next attach or detach resets it.
        controller.requestingPermission = false;
        controller.retryCount++;
    }

    @Override
    public void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock block) {
        Log.i("V2Cam", "onConnectDev: " + (device == null ? "null" : device.getDeviceName()));
        if (device == null || block == null) return;
        controller.requestingPermission = false;
        // Once a camera is open, further connects are ignored, whichever device they come from.
        if (controller.isCameraOpened()) return;  // camera 已打开，忽略
        if (controller.resizing) {
            controller.appendDiag("CONN-SKIP:res-flux");
            return;
        }

        // Only a TextureView needs an availability check; any other preview view counts as ready.
        // A positive check is cached in surfaceReady.
        boolean surfaceOk = controller.surfaceReady
            || !(controller.previewView instanceof android.view.TextureView);
        if (!surfaceOk) {
            surfaceOk = ((android.view.TextureView) controller.previewView).isAvailable();
            if (surfaceOk) controller.surfaceReady = true;
        }
        if (!surfaceOk) {
            // The device and block are kept in pendingDevice and pendingControlBlock; detach and
            // disconnect both clear them.
            controller.pendingDevice = device;
            controller.pendingControlBlock = block;
            controller.appendDiag("CONN-HOLD:no-surf");
            controller.postState(UsbCameraManager.ST_CONNECTING);
            return;
        }

        long now = android.os.SystemClock.elapsedRealtime();
        if (controller.opening) {
            controller.appendDiag("CONN-SKIP:opening");
            return;
        }
        // Throttle: there is no open attempt during a backoff or within 1500 ms of the last
        // attempt's start. For example, a start at 10000 ms blocks a connect at 11000 ms (1000 <
        // 1500), but one at 11600 ms goes ahead. No state is posted in this case.
        if (now < controller.backoffUntil || now - controller.openingStartTime < 1500) {
            return;
        }
        // The start time and the opening flag are set before any close or open, so a second
        // connect arriving meanwhile stops at the opening check above.
        controller.openingStartTime = now;
        controller.opening = true;
        controller.postState(UsbCameraManager.ST_CONNECTING);

        CameraUVC oldSame = controller.cameras.remove(device.getDeviceId());
        if (oldSame != null) { try { oldSame.closeCamera(); } catch (Exception ignored) {} }
        // A current camera that is a different object is closed too; cameras of other devices left
        // in the map are not touched.
        if (controller.camera != null && controller.camera != oldSame) {
            try { controller.camera.closeCamera(); } catch (Exception ignored) {}
        }
        controller.camera = controller.createCamera(device);
        try {
            controller.camera.setUsbControlBlock(block);
            controller.camera.setBandwidthFactor(controller.bandwidthFactor);
            controller.appendDiag("CONN: open " + device.getDeviceName());
            // The preview size comes from controller.width and height, which detach resets to the
            // defaults. Rendering uses OpenGL with raw image capture, and rotation comes from
            // getRotateType.
            controller.camera.openCamera(controller.previewView, new CameraRequest.Builder()
                .setPreviewWidth(controller.width).setPreviewHeight(controller.height)
                .setRenderMode(CameraRequest.RenderMode.OPENGL).setCaptureRawImage(true)
                .setDefaultRotateType(controller.getRotateType()).setAspectRatioShow(true).create());
            controller.appendDiag("CONN: ret-async opened=" + controller.camera.isCameraOpened());
        } catch (Exception e) {
            controller.appendDiag("CONN-ERR: " + e);
            // failCount is not reset in this class, so from the fifth failure on, every failure
            // pushes backoffUntil to 5000 ms from now. For example, a fifth failure at 20000 ms
            // blocks connects until 25000 ms.
            controller.failCount++;
            if (controller.failCount >= 5) {
                controller.backoffUntil = android.os.SystemClock.elapsedRealtime() + 5000;
                Log.e("V2Cam", "open failed x" + controller.failCount + ", backoff 5s");
            }
            Log.e("V2Cam", "openCamera failed: " + e);
            // The state is reset so the next connect can try again, subject to the backoff.
            controller.camera = null;
            controller.opening = false;
            controller.postState(UsbCameraManager.ST_IDLE);
        }
    }

    @Override
    public void onDetachDec(UsbDevice device) {
        controller.appendDiag("DET: " + (device == null ? "null" : device.getDeviceName()));
        Log.i("V2Cam", "onDettachDev: " + (device == null ? "null" : device.getDeviceName()));
        // These transient flags are cleared on any detach, even when the detached device is not
        // the current one.
        controller.requestingPermission = false;
        controller.opening = false;
        controller.pendingDevice = null;
        controller.pendingControlBlock = null;
        // Every per-device value returns to its start: default size, and bandwidth factor 1.0 when
        // autoBandwidth is set. Another device's detach leaves the current camera's values alone.
        if (device == null || controller.camera == null || controller.cameras.get(device.getDeviceId()) == controller.camera) {
            controller.wasOpened = false;
            controller.retryCount = 0;
            controller.recoveryCount = 0;
            controller.lastOpenState = false;
            controller.frameCount = -1; controller.openedTime = 0;
            controller.bandwidthStep = 0; controller.slowSampleCount = 0;
            controller.nextBandwidthUpTime = 0; controller.lastBandwidthUpTime = 0;
            controller.width = controller.defaultWidth; controller.height = controller.defaultHeight;
            if (controller.autoBandwidth) controller.bandwidthFactor = 1.0f;
            controller.resetRecording();
        }
        if (device == null) return;
        // The detached device's camera is always removed and closed. The current camera is cleared
        // and ST_IDLE is posted only if that camera was the current one, or there was none.
        CameraUVC oldSame = controller.cameras.remove(device.getDeviceId());
        if (oldSame != null) { try { oldSame.closeCamera(); } catch (Exception ignored) {} }
        if (controller.camera == oldSame || controller.camera == null) {
            controller.camera = null;
            controller.resetRecording();
            controller.postState(UsbCameraManager.ST_IDLE);
        }
    }

    @Override
    public void onDisConnectDec(UsbDevice device, USBMonitor.UsbControlBlock block) {
        controller.appendDiag("DISC: " + (device == null ? "null" : device.getDeviceName()));
        Log.i("V2Cam", "onDisConnectDec");
        // During a resize, a disconnect is ignored entirely and the flags below keep their values.
        if (controller.resizing) {
            controller.appendDiag("DISC-SKIP:res-flux");
            return;
        }
        controller.requestingPermission = false;
        controller.opening = false;
        controller.pendingDevice = null;
        controller.pendingControlBlock = null;
        controller.resizing = false;
        if (device != null) controller.cameras.remove(device.getDeviceId());
        // Unlike detach, a disconnect closes the current camera whichever device disconnected.
        if (controller.camera != null) {
            try { controller.camera.closeCamera(); } catch (Exception ignored) {}
            controller.camera = null;
        }
        controller.resetRecording();
        controller.postState(UsbCameraManager.ST_IDLE);
    }
}
