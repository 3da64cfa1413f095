/*
 * Manages one current USB UVC camera at a time: it finds a device, requests USB permission,
 * watches the stream's health and reopens a camera that stalls. The watchdog runnable re-posts
 * itself on the main thread every 800 ms. On each tick it scans for a device and hands any device
 * held back until the preview surface exists to connectListener. It also measures frame rate from
 * the camera's frame counter, steps bandwidth and resolution down while the stream is slow, and
 * calls recoverCamera when frames stop. CameraStateCallBack and the watchdog both change the
 * coarse state only through postState, which forwards each change to the MainActivity UI host.
 * Counters, flags and timeouts are plain fields shared across these paths, timed with
 * elapsedRealtime.
 */
package app.camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.callback.ICameraStateCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.ShowErrorTask;
import com.fenlerix.ruilishi.ShowNoCameraTask;
import com.fenlerix.ruilishi.ShowReadyTask;
import com.fenlerix.ruilishi.ShowRetryTask;
import com.fenlerix.ruilishi.ShowStatusTask;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsbCameraManager {

    private static final String TAG = "V2Cam";
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance never
     * hands out a partly built object.
     */
    public static volatile UsbCameraManager instance;

    /**
     * Values of the state field. In this class, state changes only inside postState, which drops a
     * repeated value.
     */
    public static final int ST_IDLE = 0;
    public static final int ST_CONNECTING = 1;
    public static final int ST_READY = 2;
    public static final int ST_NO_PERMISSION = 3;
    public static final int ST_ERROR = 4;

    // Parameter selectors for getImageParam
    public static final int PARAM_BRIGHTNESS = -2147483647;
    public static final int PARAM_CONTRAST = -2147483646;
    public static final int PARAM_SATURATION = -2147483640;

    public interface PhotoCaptureListener {
        void onPhotoCaptured(String path);
    }

    public interface UiHost {}

    public interface RecordingFinishCallback {
        void onRecordingFinished(String path);
    }

    public Activity activity;
    public View previewView;
    public MultiCameraClient cameraClient;
    public CameraUVC camera;
    public final HashMap<Integer, CameraUVC> cameras = new HashMap<>();
    public UiHost uiHost;

    public int state = ST_IDLE;
    /**
     * True while a camera open is in flight. Any state callback clears it, and the watchdog also
     * clears it after OPENING_TIMEOUT_MS.
     */
    public volatile boolean opening;

    public volatile boolean wasOpened;
    /**
     * Reset to 0 on each watchdog tick that sees the camera open. Once it reaches MAX_RETRIES, the
     * scan stops, and a camera that had once opened is reported as ST_ERROR.
     */
    public int retryCount;
    private static final int MAX_RETRIES = 2;

    public boolean requestingPermission;
    public boolean permissionGranted;

    public boolean recording;
    public long recordStartTime;

    public int width = 1280;
    public int height = 720;
    /**
     * Scale passed to setBandwidthFactor. Automatic stepping lowers it 1.0 → 0.75 → 0.5, and
     * resetBandwidth restores 1.0.
     */
    public float bandwidthFactor = 1f;
    /**
     * -1 means no frame count has been sampled in the current session. The watchdog compares this
     * against the camera's counter to detect progress, stalls and counter restarts.
     */
    public int frameCount = -1;
    public long openedTime;
    public long lastFrameTime;

    public float fps;
    public long fpsSampleTime;
    public int fpsSampleFrames;

    public boolean autoBandwidth;
    /**
     * Counts automatic down-steps. Auto stepping runs only while it is at most 3, so
     * resetBandwidth's value of 4 turns it off until something lowers it again.
     */
    public int bandwidthStep = 0;
    public long lastBandwidthUpTime;
    public long nextBandwidthUpTime;
    public int slowSampleCount;
    private static final float FPS_MIN_OK = 12f;
    /**
     * Set while a resolution change is in flight. It suppresses the IDLE transition on CLOSED,
     * further resizes and auto stepping, and is cleared on OPENED, on ERROR, or when the resize
     * call throws.
     */
    public volatile boolean resizing;

    public long lastRecoveryTime;
    /**
     * Recoveries since the last healthy stretch. It is zeroed after 30 s of advancing frames, or
     * when a recovery rolls back a recent bandwidth step.
     */
    public int recoveryCount;

    public int failCount;
    /**
     * elapsedRealtime before which the scan does nothing. It is set 5 s ahead once failCount
     * reaches 5.
     */
    public long backoffUntil;
    public long healthyStartTime;
    public long openingStartTime;
    public long permissionRequestTime;

    public int defaultWidth = 1280;
    public int defaultHeight = 720;

    private static final long PERMISSION_HARD_TIMEOUT_MS = 8000;
    private static final long PERMISSION_FAST_TIMEOUT_MS = 1200;
    private static final long OPENING_TIMEOUT_MS = 6000;
    private static final long REQUESTING_TIMEOUT_MS = 1000;
    private static final long RECORDING_MAX_MS = 12 * 60 * 60 * 1000L;
    private static final long STREAM_TIMEOUT_MS = 10000;

    private static final long SCAN_INTERVAL_MS = 2000;
    public long lastScanTime;

    /**
     * A device and control block held until the preview surface is available. Both onSurfaceReady
     * and the watchdog pass them to connectListener and then clear them, so each pair is delivered
     * at most once.
     */
    public UsbDevice pendingDevice;
    public USBMonitor.UsbControlBlock pendingControlBlock;
    public CameraDeviceListener connectListener;
    public volatile boolean surfaceReady;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RotateType rotateType = null;

    public static UsbCameraManager getInstance() {
        if (instance == null) {
            synchronized (UsbCameraManager.class) {
                if (instance == null) {
                    instance = new UsbCameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the surface usable and immediately delivers any held device. The fields are cleared
     * before the listener runs, so a re-entrant connect attempt cannot deliver the same pair
     * twice.
     */
    public final void onSurfaceReady() {
        surfaceReady = true;
        appendDiag("SURF: ready");
        if (pendingDevice != null && pendingControlBlock != null) {
            UsbDevice dev = pendingDevice;
            USBMonitor.UsbControlBlock ctrl = pendingControlBlock;
            pendingDevice = null;
            pendingControlBlock = null;
            appendDiag("SURF: flush-pending");
            if (connectListener != null) {
                connectListener.onConnectDev(dev, ctrl);
            }
        }
    }

    /**
     * Health loop run on the main looper. It ends by re-posting itself 800 ms later, and only
     * release stops it by removing the callback. It reads and writes the shared fields without
     * locks, so it relies on running on the main thread.
     */
    public final Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            boolean isOpen = isCameraOpened();
            appendDiag("watch: opened=" + isOpen + " requesting=" + requestingPermission + " fail=" + failCount + " cams=" + cameras.size() + " frames=" + frameCount + " fps=" + (int) (fps + 0.5f) + " backoffLeft=" + Math.max(0L, backoffUntil - SystemClock.elapsedRealtime()) + " perms=" + hasCameraPermission());
            if (isOpen) {
                // postState ignores a repeat, so posting READY on every open tick only notifies
                // the UI once per transition.
                postState(ST_READY);
                failCount = 0;
                backoffUntil = 0;
                retryCount = 0;
                // First tick after the camera became open: the previous tick saw it closed (or
                // recoverCamera reset lastOpenState). All per-session frame and fps statistics
                // restart here.
                if (!lastOpenState) {
                    if (state == ST_READY && uiHost != null) {
                        final UiHost ui = uiHost;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.CameraUiHost cameraUi = (MainActivity.CameraUiHost) ui;
                                MainActivity host = cameraUi.host;
                                host.cameraReady = true;
                                host.runOnUiThread(new ShowReadyTask(cameraUi));
                            }
                        });
                    }
                    openedTime = SystemClock.elapsedRealtime();
                    frameCount = -1;
                    lastFrameTime = 0;
                    fps = 0;
                    fpsSampleTime = 0;
                    fpsSampleFrames = 0;
                    healthyStartTime = 0;
                    slowSampleCount = 0;
                }
                long now = SystemClock.elapsedRealtime();
                // A missing camera or an exception from getFrameCount counts as 0 frames, which
                // the checks below treat as no progress.
                int fc = 0;
                try {
                    CameraUVC cam = camera;
                    fc = cam != null ? cam.getFrameCount() : 0;
                } catch (Exception e) {
                    fc = 0;
                }
                // A counter that went backwards means the camera restarted its count, for example
                // after reopening. The session is then treated as new; otherwise the stall check
                // would wait for fc to exceed the old, higher value.
                if (frameCount > 0 && fc < frameCount) {
                    appendDiag("FC-fall(" + frameCount + "→" + fc + ") session-rst");
                    frameCount = -1;
                    lastFrameTime = 0;
                    openedTime = now;
                    fps = 0;
                    fpsSampleTime = 0;
                    fpsSampleFrames = 0;
                    healthyStartTime = 0;
                    slowSampleCount = 0;
                }
                if (fc > frameCount) {
                    // The first frames of a session start the healthy timer. Every further 30 s of
                    // advancing frames restarts it and forgives earlier recoveries.
                    if (frameCount <= 0 && fc > 0) {
                        healthyStartTime = now;
                    } else if (healthyStartTime > 0 && now - healthyStartTime >= 30000L) {
                        healthyStartTime = now;
                        if (recoveryCount > 0) {
                            recoveryCount = 0;
                            appendDiag("HEALTHY-30s: heal-rst");
                        }
                    }
                    frameCount = fc;
                    lastFrameTime = now;
                }
                if (fpsSampleTime == 0) {
                    fpsSampleTime = now;
                    fpsSampleFrames = fc;
                } else {
                    // Frame rate is sampled over spans of at least 2 s and smoothed 50/50 with the
                    // previous value. Example: fc goes from 100 to 160 in 2000 ms, so inst = 30;
                    // with fps 20 before, fps becomes 25.
                    long span = now - fpsSampleTime;
                    if (span >= 2000L) {
                        float inst = (fc - fpsSampleFrames) * 1000f / span;
                        fps = (fps <= 0) ? inst : 0.5f * fps + 0.5f * inst;
                        fpsSampleTime = now;
                        fpsSampleFrames = fc;
                    }
                }
                // Stream checks wait 2.5 s after the session opened and skip ticks while a new
                // open is still in progress.
                if (!opening && openedTime != 0 && (now - openedTime) >= 2500L) {
                    // Step bandwidth / resolution down while the stream stays slow
                    bandwidth:
                    if (autoBandwidth && !isCompatMode() && !recording && !resizing && bandwidthStep <= 3 && frameCount > 0 && (now - lastFrameTime) < STREAM_TIMEOUT_MS && (now - openedTime) > 6000L && now >= nextBandwidthUpTime) {
                        if (fps > 0) {
                            if (fps < FPS_MIN_OK) {
                                // Five consecutive slow samples are needed before stepping; any
                                // sample at or above FPS_MIN_OK restarts the count.
                                if (++slowSampleCount >= 5) {
                                    slowSampleCount = 0;
                                    String why = "fps=" + (int) (fps + 0.5f) + "<" + (int) FPS_MIN_OK;
                                    long nowRk = SystemClock.elapsedRealtime();
                                    // The size actually negotiated is read from the camera
                                    // request, falling back to the requested width and height when
                                    // it is unavailable.
                                    int w0 = width, h0 = height;
                                    try {
                                        CameraUVC cam = camera;
                                        if (cam != null && cam.getCameraRequest() != null) {
                                            w0 = camera.getCameraRequest().getPreviewWidth();
                                            h0 = camera.getCameraRequest().getPreviewHeight();
                                        }
                                    } catch (Exception ignore) {
                                    }
                                    // Each step lowers one thing: factor 1.0 → 0.75, then 0.75 →
                                    // 0.5, then 640x480 at 0.5. If the camera already runs at
                                    // 640x480, the step is not counted and nothing is sent.
                                    if (bandwidthFactor > 0.8f) {
                                        bandwidthFactor = 0.75f;
                                    } else if (bandwidthFactor > 0.55f) {
                                        bandwidthFactor = 0.5f;
                                    } else {
                                        if (w0 == 640 && h0 == 480) {
                                            bandwidthStep = 3;
                                            break bandwidth;
                                        }
                                        width = 640;
                                        height = 480;
                                    }
                                    bandwidthStep++;
                                    lastBandwidthUpTime = nowRk;
                                    // Blocks the next step for 12 s, leaving the new setting time
                                    // to reopen and produce a fresh fps reading.
                                    nextBandwidthUpTime = nowRk + 12000L;
                                    slowSampleCount = 0;
                                    appendDiag("BW-UP#" + bandwidthStep + ": bw" + bandwidthFactor + " " + width + "x" + height + " (cur" + w0 + "x" + h0 + ", " + why + ")");
                                    try {
                                        CameraUVC cam = camera;
                                        if (cam != null) {
                                            cam.setBandwidthFactor(bandwidthFactor);
                                            resizing = true;
                                            // resizing is set before updateResolution runs, so the
                                            // CLOSED callback from the reopen does not drop the
                                            // state to IDLE.
                                            mainHandler.postDelayed(new ResetFlagTask(UsbCameraManager.this), 8000L);
                                            camera.updateResolution(width, height, true);
                                        }
                                    } catch (Exception e) {
                                        Log.w(TAG, "rocketStep: " + e);
                                        resizing = false;
                                    }
                                }
                            } else {
                                slowSampleCount = 0;
                            }
                        }
                    }
                    if (frameCount <= 0) {
                        // Open for over 10 s without a single frame: the camera reports open but
                        // streams nothing, so it is recovered.
                        if (now - openedTime > 10000L) {
                            recoverCamera("ff-tmo(10s) fake-opened");
                        }
                    } else {
                        // Frames did flow, but none arrived in the last 10 s.
                        if (lastFrameTime > 0 && now - lastFrameTime > 10000L) {
                            recoverCamera("dead-stream(10s) fps=" + (int) (fps + 0.5f));
                        }
                    }
                }
            } else if (wasOpened && !hasCameraPermission()) {
                postState(ST_NO_PERMISSION);
            } else if (wasOpened && retryCount >= MAX_RETRIES) {
                postState(ST_ERROR);
            }
            lastOpenState = isOpen;
            // A recording flag left set for over 12 hours is cleared through resetRecording.
            if (recording && recordStartTime > 0) {
                long nowR = SystemClock.elapsedRealtime();
                if (nowR - recordStartTime > RECORDING_MAX_MS) {
                    appendDiag("RST:rec-flag");
                    resetRecording();
                }
            }
            if (opening) {
                long nowO = SystemClock.elapsedRealtime();
                // An open still pending after 6 s is abandoned. Clearing camera lets the scan
                // below start over.
                if (nowO - openingStartTime > OPENING_TIMEOUT_MS) {
                    opening = false;
                    if (camera != null) {
                        try {
                            camera.closeCamera();
                        } catch (Exception ignored) {
                        }
                        camera = null;
                    }
                    appendDiag("RST:opening-tmo");
                }
            }
            if (requestingPermission) {
                long nowP = SystemClock.elapsedRealtime();
                // Clears the in-flight permission flag after 1 s, so a request with no answer does
                // not block later requests.
                if (nowP - permissionRequestTime > REQUESTING_TIMEOUT_MS) {
                    requestingPermission = false;
                    appendDiag("RST:reqPerm-tmo");
                }
            }
            if (pendingDevice != null && pendingControlBlock != null) {
                boolean surfaceOk = surfaceReady;
                if (!surfaceOk) {
                    // A TextureView preview counts as ready once it reports itself available,
                    // which covers a surface that became ready without onSurfaceReady. Any other
                    // preview view type is treated as ready at once.
                    if (previewView instanceof android.view.TextureView) {
                        surfaceOk = ((android.view.TextureView) previewView).isAvailable();
                        if (surfaceOk) {
                            surfaceReady = true;
                        }
                    } else {
                        surfaceOk = true;
                    }
                }
                if (surfaceOk) {
                    UsbDevice dev = pendingDevice;
                    USBMonitor.UsbControlBlock ctrl = pendingControlBlock;
                    pendingDevice = null;
                    pendingControlBlock = null;
                    appendDiag("watch:flush-pending");
                    if (connectListener != null) {
                        connectListener.onConnectDev(dev, ctrl);
                    }
                }
            }
            long nowAll = SystemClock.elapsedRealtime();
            boolean scanDue = (nowAll - lastScanTime) > SCAN_INTERVAL_MS;
            // Scans only when idle: nothing open, opening or requesting, and no current camera.
            // The 2 s scan interval must have passed, permission must be held and retries left,
            // the activity alive, and any failure backoff over.
            if (!isOpen && !requestingPermission && !opening && camera == null && scanDue && hasCameraPermission() && retryCount < MAX_RETRIES && cameraClient != null && activity != null && !activity.isFinishing() && SystemClock.elapsedRealtime() >= backoffUntil) {
                // Also waits 1.5 s after the last open attempt started.
                if (SystemClock.elapsedRealtime() - openingStartTime > 1500L) {
                    try {
                        List<UsbDevice> devs = cameraClient.getDeviceList(new ArrayList<>());
                        if (devs != null && !devs.isEmpty()) {
                            // Only the first listed device is used. A camera object is created for
                            // it once, keyed by device id.
                            UsbDevice d = devs.get(0);
                            if (d != null && !cameras.containsKey(d.getDeviceId())) {
                                cameras.put(d.getDeviceId(), createCamera(d));
                            }
                            boolean already = false;
                            try {
                                already = cameraClient.hasPermission(d);
                            } catch (Exception ignore) {
                            }
                            // The re-request wait is longer when the device lacks USB permission,
                            // presumably so a system dialog is not raised again at once. Example:
                            // no permission and a request 5 s ago means waiting, since 5000 <
                            // 8000.
                            long waitMs = already ? PERMISSION_FAST_TIMEOUT_MS : PERMISSION_HARD_TIMEOUT_MS;
                            if (SystemClock.elapsedRealtime() - permissionRequestTime > waitMs) {
                                requestPermission(d);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            mainHandler.postDelayed(this, 800L);
        }
    };

    /**
     * isOpen from the previous watchdog tick, used to spot the closed-to-open transition.
     */
    public boolean lastOpenState;

    /**
     * Appends one timestamped line, tagged with the thread name, to diag.txt under the activity's
     * external files directory. It does nothing without an activity or directory, and swallows
     * every I/O error so logging never disturbs camera handling.
     */
    public final void appendDiag(String msg) {
        try {
            File dir = null;
            if (activity != null) {
                dir = activity.getExternalFilesDir(null);
            }
            if (dir == null) {
                return;
            }
            try (Writer w = new FileWriter(new File(dir, "diag.txt"), true)) {
                w.write(DateFormat.format("MM-dd HH:mm:ss", System.currentTimeMillis()) + " [" + Thread.currentThread().getName() + "] " + msg + "\n");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns to full bandwidth and the default size, and sets bandwidthStep to 4 so automatic
     * stepping stays off afterwards. It only changes fields; the camera is not reconfigured here.
     */
    public final void resetBandwidth(String why) {
        appendDiag("BW-RB(" + why + "): to-1.0 " + defaultWidth + "x" + defaultHeight);
        bandwidthFactor = 1f;
        width = defaultWidth;
        height = defaultHeight;
        bandwidthStep = 4;
        slowSampleCount = 0;
    }

    /**
     * Clears the recording flag. If a finish callback is waiting, releaseTask is rescheduled
     * STOP_FLUSH_DELAY_MS later, so repeated calls push delivery back rather than stacking it.
     */
    public final void resetRecording() {
        mainHandler.removeCallbacks(flushEndTask);
        recording = false;
        if (pendingStopCallback == null) {
            return;
        }
        mainHandler.removeCallbacks(releaseTask);
        mainHandler.postDelayed(releaseTask, STOP_FLUSH_DELAY_MS);
    }

    /**
     * Reads brightness, contrast or saturation from the current camera. It returns 50 when there
     * is no camera, the selector is unknown, the camera returns null, or the read throws.
     */
    public final int getImageParam(int type) {
        CameraUVC cam = camera;
        int value = 50;
        if (cam == null) {
            return 50;
        }
        try {
            Integer current;
            if (type == PARAM_BRIGHTNESS) {
                current = cam.getBrightness();
            } else if (type == PARAM_CONTRAST) {
                current = cam.getContrast();
            } else if (type == PARAM_SATURATION) {
                current = cam.getSaturation();
            } else {
                current = null;
            }
            if (current != null) {
                value = current;
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Reads image_rotate_angle from SPUtils preferences once and caches the mapping. Values other
     * than 90, 180 or 270 become ANGLE_0, and later preference changes apply only after rotateType
     * is set back to null.
     */
    public final RotateType getRotateType() {
        if (rotateType == null) {
            int angle = SPUtils.getInstance().getInt("image_rotate_angle", 0);
            switch (angle) {
                case 90:
                    rotateType = RotateType.ANGLE_90;
                    break;
                case 180:
                    rotateType = RotateType.ANGLE_180;
                    break;
                case 270:
                    rotateType = RotateType.ANGLE_270;
                    break;
                default:
                    rotateType = RotateType.ANGLE_0;
                    break;
            }
        }
        return rotateType;
    }

    /**
     * Compat mode also disables automatic bandwidth stepping in the watchdog.
     */
    public static boolean isCompatMode() {
        return SPUtils.getInstance().getBoolean("compat_mode", false);
    }

    public static boolean supportsLowResolution() {
        // 320x240 is offered only in compat mode, the setting for USB hosts that cannot carry the
        // camera's larger sizes.
        return isCompatMode();
    }

    /**
     * Any exception from the camera query is reported as not opened.
     */
    public final boolean isCameraOpened() {
        boolean opened = false;
        try {
            MultiCameraClient.ICamera cam = camera;
            if (cam != null && cam.isCameraOpened()) {
                opened = true;
            }
        } catch (Exception ignored) {
        }
        return opened;
    }

    /**
     * Receives open/close/error events for cameras made by createCamera and turns them into state,
     * failure and cleanup actions.
     */
    private final class CameraStateCallBack implements ICameraStateCallBack {
        private CameraStateCallBack() {
        }

        @Override
        public void onCameraState(MultiCameraClient.ICamera source, ICameraStateCallBack.State cameraState, String msg) {
            // Events from a camera that is no longer current are dropped. recoverCamera clears the
            // field before closing, for this reason.
            if (source != null && source != camera) {
                return;
            }
            appendDiag("ST: " + cameraState + (msg != null ? " - " + msg : ""));
            opening = false;
            if (cameraState == ICameraStateCallBack.State.OPENED) {
                resizing = false;
                if (state == ST_CONNECTING) {
                    postState(ST_READY);
                }
                try {
                    if (camera != null && camera.getCameraRequest() != null) {
                        appendDiag("OPENED: req" + width + "x" + height + " got" + camera.getCameraRequest().getPreviewWidth() + "x" + camera.getCameraRequest().getPreviewHeight() + " bw" + bandwidthFactor);
                    }
                } catch (Exception ignored) {
                }
            }
            // A close during a resize is part of the reopen, so the state is left at READY.
            if (cameraState == ICameraStateCallBack.State.CLOSED && state == ST_READY && !resizing) {
                postState(ST_IDLE);
            }
            // Java precedence makes this ERROR, or CLOSED while still CONNECTING. In both cases
            // the failed camera is closed and forgotten so the scan can try again.
            if (cameraState == ICameraStateCallBack.State.ERROR || cameraState == ICameraStateCallBack.State.CLOSED && state == ST_CONNECTING) {
                if (cameraState == ICameraStateCallBack.State.ERROR) {
                    resetRecording();
                    boolean wasResizing = resizing;
                    resizing = false;
                    // An error during an automatic step's resize rolls back to full defaults and
                    // ends auto stepping.
                    if (bandwidthStep > 0 && bandwidthStep <= 3 && wasResizing) {
                        resetBandwidth("negotiate-fail");
                    }
                    failCount++;
                    // From the fifth consecutive failure, each error pushes the scan back by 5 s.
                    // An open tick in the watchdog zeroes failCount.
                    if (failCount >= 5) {
                        backoffUntil = SystemClock.elapsedRealtime() + 5000L;
                    }
                }
                if (camera != null) {
                    try {
                        camera.closeCamera();
                    } catch (Exception ignored) {
                    }
                    cameras.values().remove(camera);
                    camera = null;
                }
            }
        }
    }

    /**
     * Builds a camera for the device, attaches a fresh state callback and registers it by device
     * id, replacing any earlier entry for that id.
     */
    public final CameraUVC createCamera(UsbDevice dev) {
        CameraUVC cam = new CameraUVC(activity, dev);
        cam.setCameraStateCallBack(new CameraStateCallBack());
        cameras.put(dev.getDeviceId(), cam);
        return cam;
    }

    /**
     * Tears everything down: stops the watchdog and recording timers, drops the finish callback so
     * it is never delivered, closes every known camera, unregisters and destroys the client, and
     * clears the pending and in-flight flags.
     */
    public final void release() {
        mainHandler.removeCallbacks(watchdogTask);
        resetRecording();
        mainHandler.removeCallbacks(releaseTask);
        mainHandler.removeCallbacks(flushEndTask);
        pendingStopCallback = null;
        for (CameraUVC cam : cameras.values()) {
            try {
                cam.closeCamera();
            } catch (Exception ignored) {
            }
        }
        cameras.clear();
        if (cameraClient != null) {
            try {
                cameraClient.unRegister();
                cameraClient.destroy();
            } catch (Exception ignored) {
            }
        }
        cameraClient = null;
        camera = null;
        recording = false;
        opening = false;
        requestingPermission = false;
        pendingDevice = null;
        pendingControlBlock = null;
    }

    /**
     * Only acts when there is no current camera. It registers a camera for every listed device not
     * yet known, but requests permission for the first one only.
     */
    public final void tryConnectFirstDevice() {
        try {
            if (camera != null || cameraClient == null) {
                return;
            }
            List<UsbDevice> devs = cameraClient.getDeviceList(new ArrayList<>());
            if (devs == null || devs.isEmpty()) {
                return;
            }
            for (UsbDevice dev : devs) {
                if (dev != null && !cameras.containsKey(dev.getDeviceId())) {
                    createCamera(dev);
                }
            }
            requestPermission(devs.get(0));
        } catch (Exception ignored) {
        }
    }

    public final void requestPermission(UsbDevice dev) {
        // Skips if a request is already in flight or the app lacks camera permission. The
        // in-flight flag expires after REQUESTING_TIMEOUT_MS in the watchdog.
        if (requestingPermission || !hasCameraPermission()) {
            appendDiag("reqPerm-SKIP: requesting=" + requestingPermission + " perms=" + hasCameraPermission());
            return;
        }
        requestingPermission = true;
        permissionRequestTime = SystemClock.elapsedRealtime();
        appendDiag("reqPerm: " + (dev == null ? "null" : dev.getDeviceName()));
        if (cameraClient != null) {
            cameraClient.requestPermission(dev);
        }
    }

    /**
     * permissionGranted short-circuits the check; otherwise the Android CAMERA runtime permission
     * of the activity decides, and false is returned if there is no activity or the check throws.
     */
    public final boolean hasCameraPermission() {
        if (permissionGranted) {
            return true;
        }
        try {
            Activity host = activity;
            return host != null && host.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignored) {
            return false;
        }
    }

    public final void postState(int s) {
        // Repeated states are dropped, so the watchdog can post ST_READY every tick without
        // flooding the UI.
        if (state == s) {
            return;
        }
        // The previous state is captured so the IDLE screen can tell whether the camera was lost
        // from READY.
        final int previous = state;
        state = s;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uiHost == null) {
                    return;
                }
                // Any UiHost that is not MainActivity.CameraUiHost throws
                // ClassCastException here.
                MainActivity.CameraUiHost ui = (MainActivity.CameraUiHost) uiHost;
                switch (s) {
                    case ST_IDLE: {
                        MainActivity host = ui.host;
                        host.cameraReady = false;
                        host.runOnUiThread(new ShowNoCameraTask(ui, previous == ST_READY));
                        break;
                    }
                    case ST_CONNECTING:
                        ui.host.runOnUiThread(new ShowStatusTask(ui));
                        break;
                    case ST_NO_PERMISSION:
                        ui.host.runOnUiThread(new ShowErrorTask(ui));
                        break;
                    case ST_ERROR:
                        ui.host.runOnUiThread(new ShowRetryTask(ui));
                        break;
                    // ST_READY and any unlisted value both show the ready screen.
                    default: {
                        MainActivity host = ui.host;
                        host.cameraReady = true;
                        host.runOnUiThread(new ShowReadyTask(ui));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Recording-stop bookkeeping. pendingStopCallback waits for a finish result, and releaseTask
     * delivers null to it after the flush delay unless stopPending is set.
     */
    public boolean stopPending;
    public RecordingFinishCallback pendingStopCallback;
    private static final long STOP_FLUSH_DELAY_MS = 1500;
    /**
     * Takes and clears the callback before calling it, so it fires at most once. It is skipped if
     * the activity is gone.
     */
    public final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            if (stopPending) {
                return;
            }
            final RecordingFinishCallback cb = pendingStopCallback;
            pendingStopCallback = null;
            stopPending = false;
            if (cb != null && activity != null && !activity.isFinishing()) {
                cb.onRecordingFinished(null);
            }
        }
    };
    /**
     * Ends a stop that has stopped recording but still holds a callback, by routing it through
     * resetRecording's delayed release.
     */
    public final Runnable flushEndTask = new Runnable() {
        @Override
        public void run() {
            if (stopPending || pendingStopCallback == null || recording) {
                return;
            }
            appendDiag("REC-NOCB: flush-end");
            resetRecording();
        }
    };

    /**
     * Asks the camera to stop capture. If that throws, or there is no camera but the flag is still
     * set, the flag is cleared directly instead.
     */
    public final void stopRecord() {
        try {
            if (camera != null) {
                camera.captureVideoStop();
            }
        } catch (Exception e) {
            Log.w(TAG, "stopRecord: " + e);
            resetRecording();
        }
        if (camera == null && recording) {
            resetRecording();
        }
    }

    /**
     * Manual resolution change. It is refused during recording or another resize, and is a no-op
     * when the camera already runs at the requested size.
     */
    public final void updateResolution(int newWidth, int newHeight) {
        if (recording) {
            appendDiag("SKIP: rec-res");
            return;
        }
        if (resizing) {
            appendDiag("SKIP: res-flux");
            return;
        }
        try {
            MultiCameraClient.ICamera cam = camera;
            if (cam != null) {
                try {
                    if (cam.getCameraRequest() != null && camera.getCameraRequest().getPreviewWidth() == newWidth
                            && camera.getCameraRequest().getPreviewHeight() == newHeight) {
                        return;
                    }
                } catch (Exception ignored) {
                }
                width = newWidth;
                height = newHeight;
                slowSampleCount = 0;
                resizing = true;
                // A ResetFlagTask is posted 8 s ahead; the OPENED callback also clears resizing
                // when the reopen finishes.
                mainHandler.postDelayed(new ResetFlagTask(this), 8000L);
                camera.updateResolution(newWidth, newHeight, false);
            }
        } catch (Exception e) {
            Log.w(TAG, "updateResolution: " + e);
            resizing = false;
        }
    }

    /**
     * Closes a stalled camera so the watchdog scan can reopen it. Calls are spaced at least 5 s
     * apart, and after 3 recoveries it stops, logging GIVE-UP once because the count moves to 4,
     * until a healthy stretch zeroes it.
     */
    public final void recoverCamera(String why) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastRecoveryTime < 5000L) {
            return;
        }
        if (recoveryCount >= 3) {
            if (recoveryCount == 3) {
                recoveryCount++;
                appendDiag("GIVE-UP(x" + 3 + "): " + why + " wait-replug");
            }
            return;
        }
        recoveryCount++;
        lastRecoveryTime = now;
        appendDiag("RW#" + recoveryCount + ": " + why);
        // A stall within 15 s of an automatic step is blamed on that step: settings return to
        // defaults, and the attempt is not counted against the recovery limit.
        if (bandwidthStep > 0 && bandwidthStep <= 3 && now - lastBandwidthUpTime < 15000L) {
            resetBandwidth("post-up:" + why);
            recoveryCount = 0;
            lastRecoveryTime = 0;
        }
        if (recording) {
            try {
                if (camera != null) {
                    camera.captureVideoStop();
                }
            } catch (Exception ignored) {
            }
        }
        resetRecording();
        postState(ST_CONNECTING);
        // The field is cleared before close, so state callbacks from the closing camera fail the
        // source != camera check in CameraStateCallBack and are ignored.
        MultiCameraClient.ICamera dead = camera;
        camera = null;
        opening = false;
        if (dead != null) {
            cameras.values().remove(dead);
            try {
                dead.closeCamera();
            } catch (Exception ignored) {
            }
        }
        // Forces the next open to be seen as a new session and re-announced as ready.
        lastOpenState = false;
        frameCount = -1;
        lastFrameTime = 0;
        openedTime = 0;
        fps = 0;
        fpsSampleTime = 0;
        fpsSampleFrames = 0;
        healthyStartTime = 0;
    }

    public long stopTime = 0L;
    public long stopFrameCount = -1L;
    public boolean skipNextResumeProbe = false;
}
