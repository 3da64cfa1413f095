/*
 * Connects an Android activity to one USB UVC camera through the AUSBC MultiCameraClient, exposed
 * as a process-wide singleton. init registers the client with a device callback that handles
 * attach, USB permission, connect, disconnect and detach, and opens a fresh CameraUVC for each
 * connect. A watchdog repeats every 800 ms on the main looper. It clears stuck flags, replays
 * connects that were held back, and requests permission again when idle. It also runs
 * heartbeatTick, which measures frames and fps and then either raises bandwidth or lowers
 * resolution, or reopens a stalled stream. UI state is one int, and each change reaches the
 * Listener as one posted callback. release, or a later init, tears everything down.
 */
package com.fenlerix.ruilishi.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.callback.ICameraStateCallBack;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.camera.bean.PreviewSize;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2CameraBridge {

    /**
     * Each UI-state change produces one of these calls, posted to the main looper by setUiState;
     * onCameraClosed gets true only when the state left was UI_OPEN.
     */
    public interface Listener {
        void onCameraConnecting();
        void onCameraOpened();
        void onCameraClosed(boolean wasOpen);
        void onCameraNeedPerms();
        void onCameraUsbDenied();
    }

    private static final String TAG = "V2Cam";

    /**
     * Keys accepted by getModelValue and setModelValue: brightness is the base value, contrast the
     * base plus 1, saturation the base plus 7; any other key reads as 50 and writes nothing.
     */
    private static final int KIND_BASE = 0x80000001;
    public static final int KIND_BRIGHTNESS = KIND_BASE;
    public static final int KIND_CONTRAST = KIND_BASE + 1;
    public static final int KIND_SATURATION = KIND_BASE + 7;

    /**
     * onRecordEnd receives null when recording is refused, fails, or never reports a begin in
     * time, and the saved path when the library completes.
     */
    public interface RecordListener {
        void onRecordBegin();
        void onRecordEnd(String path);
    }

    /**
     * onResult receives null when no camera is open or the library reports a capture error.
     */
    public interface CaptureCallback {
        void onResult(String savePath);
    }

    /**
     * Values of mUiState; setUiState maps each to one Listener method, with UI_OPEN reaching
     * onCameraOpened through the final else branch.
     */
    private static final int UI_NO_DEVICE = 0;
    private static final int UI_CONNECTING = 1;
    private static final int UI_OPEN = 2;
    private static final int UI_NEED_PERMS = 3;
    private static final int UI_USB_DENIED = 4;

    private static volatile V2CameraBridge sInstance;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create exactly
     * one instance.
     */
    public static V2CameraBridge getInstance() {
        if (sInstance == null) {
            synchronized (V2CameraBridge.class) {
                if (sInstance == null) {
                    sInstance = new V2CameraBridge();
                }
            }
        }
        return sInstance;
    }

    private V2CameraBridge() {}

    /**
     * mCameraMap is keyed by UsbDevice.getDeviceId and newCamera always stores its result there,
     * replacing any earlier entry for that id; mCurrentCamera is the camera being opened or
     * already open, and state callbacks from any other camera are ignored.
     */
    private MultiCameraClient mClient;
    private final Map<Integer, CameraUVC> mCameraMap = new HashMap<>();
    private CameraUVC mCurrentCamera;

    private Activity mActivity;
    private View mPreviewView;
    private Listener mListener;

    /**
     * Requested preview size used by buildRequest on every open; compat mode and rocketStep can
     * lower it, and mBwOrigW/mBwOrigH hold the baseline that detach, rollback and release restore.
     */
    private int mDefaultWidth = 1280;
    private int mDefaultHeight = 720;

    private int mUiState = UI_NO_DEVICE;
    /**
     * mRequesting is true while a USB permission request is outstanding and blocks further
     * requests; mOpening is true from openCamera until the first state callback, and blocks new
     * connects; the watchdog clears both if they stay set too long.
     */
    private boolean mRequesting;
    private volatile boolean mOpening;
    private volatile boolean mDevicePresent;
    private volatile boolean mSurfaceReady;
    /**
     * A connect that arrived before the preview surface was ready; the watchdog or
     * onSurfaceAvailable replays it through the device callback.
     */
    private UsbDevice mPendingDevice;
    private USBMonitor.UsbControlBlock mPendingCtrl;
    /**
     * elapsedRealtime stamps used for throttling: the last permission request, the init call, and
     * the last open attempt.
     */
    private long mRequestAt;
    private long mInitAt;
    private long mLastAttemptAt;
    private IDeviceConnectCallBack mDeviceCallback;

    /**
     * Counts cancelled permission dialogs; at 2 the watchdog shows UI_USB_DENIED and stops its own
     * requests until attach, detach, a successful open or retryUsbPermission resets it.
     */
    private int mUsbDenyCount;

    /**
     * Open failures; from the fifth onward each failure pushes mBackoffUntil 5 s ahead, and both
     * reset once the watchdog sees the camera open.
     */
    private int mFailCount;
    private long mBackoffUntil;

    /**
     * Caller-set override; while false, runtimePermsOk falls back to checking the CAMERA
     * permission on the activity.
     */
    private boolean mRuntimePermsReady;

    /**
     * Main-looper handler that runs the watchdog, the record timers, planned-reopen expiry and
     * every Listener callback.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    // Periodic watchdog: tracks open state, clears stuck flags and retries permission/open when idle.
    private final Runnable mWatchRunnable = new Runnable() {
        @Override
        public void run() {
            boolean opened = isCameraOpened();
            diag("watch: opened=" + opened + " requesting=" + mRequesting +
                    " fail=" + mFailCount + " cams=" + mCameraMap.size() +
                    " frames=" + mLastFrameCount + " fps=" + (int)(mFps + 0.5f) + " backoffLeft=" + Math.max(0, mBackoffUntil - SystemClock.elapsedRealtime()) +
                    " perms=" + runtimePermsOk());
            if (opened) {
                // While open, the failure, backoff and denial counters are cleared each tick.
                setUiState(UI_OPEN); mFailCount = 0; mBackoffUntil = 0L; mUsbDenyCount = 0;
                // On the first tick after a closed-to-open change, the heartbeat metrics restart,
                // so the 2.5 s grace period, the fps average and the dead-stream timers all
                // measure the new session from mOpenedAt.
                if (!mPrevOpened) {
                    mOpenedAt = SystemClock.elapsedRealtime(); mLastFrameCount = -1; mLastFrameAt = 0L; mFps = 0f; mFpsBaseAt = 0L; mFpsBaseCount = 0; mHealthySince = 0L; mBwSlowTicks = 0;
                }
                heartbeatTick();
            } else if (mDevicePresent && !runtimePermsOk()) {
                setUiState(UI_NEED_PERMS);
            } else if (mDevicePresent && mUsbDenyCount >= 2) {
                setUiState(UI_USB_DENIED);
            }
            mPrevOpened = opened;
            // 12 hours is 43,200,000 ms; a recording flag older than that is cleared through
            // endRecordingSilently.
            if (mRecording && mRecordStartAt > 0 &&
                    SystemClock.elapsedRealtime() - mRecordStartAt > 12 * 60 * 60 * 1000L) {
                diag("录像标志兜底复位"); endRecordingSilently();
            }
            // An open still pending after 6 s is dropped. The half-open camera is closed and
            // mCurrentCamera is nulled, because the idle-retry branch below needs mCurrentCamera
            // to be null.
            if (mOpening && SystemClock.elapsedRealtime() - mLastAttemptAt > 6000L) {
                mOpening = false;
                if (mCurrentCamera != null) { try { mCurrentCamera.closeCamera(); } catch (Exception ignore) {} mCurrentCamera = null; }
                diag("opening超时复位");
            }
            // A permission request with no callback after 1 s is treated as lost, so
            // requestPermissionIfIdle can send another.
            if (mRequesting && SystemClock.elapsedRealtime() - mRequestAt > 1000L) {
                mRequesting = false;
                diag("reqPerm超时复位(弹窗被吃?)");
            }
            // The pending fields are cleared before the replay, so if handleConnect holds the
            // connect back again it stores it afresh instead of replaying it twice.
            if (mPendingDevice != null && mPendingCtrl != null && surfaceIsReady()) {
                UsbDevice d = mPendingDevice; USBMonitor.UsbControlBlock c = mPendingCtrl;
                mPendingDevice = null; mPendingCtrl = null;
                diag("watch兑付挂起open");
                if (mDeviceCallback != null) mDeviceCallback.onConnectDev(d, c);
            }
            // The watchdog makes no attempts of its own during the first 2 s after init, which
            // leaves room for the requests init itself sent.
            boolean settled = SystemClock.elapsedRealtime() - mInitAt > 2000L;
            // Idle retry runs only with no open, request or camera in progress, permission
            // granted, fewer than 2 denials, backoff elapsed and 1.5 s since the last open
            // attempt; only the first listed device is tried.
            if (!opened && !mRequesting && !mOpening && mCurrentCamera == null && settled && runtimePermsOk() && mUsbDenyCount < 2 && mClient != null && mActivity != null && !mActivity.isFinishing()
                    && SystemClock.elapsedRealtime() >= mBackoffUntil
                    && SystemClock.elapsedRealtime() - mLastAttemptAt > 1500L) {
                try {
                    List<UsbDevice> list = mClient.getDeviceList(new ArrayList<>());
                    if (list != null && !list.isEmpty()) {
                        UsbDevice d = list.get(0);
                        if (d != null && !mCameraMap.containsKey(d.getDeviceId())) {
                            mCameraMap.put(d.getDeviceId(), newCamera(d));
                        }
                        boolean hasPerm = false;
                        try { hasPerm = mClient.hasPermission(d); } catch (Exception ignore) {}
                        // Example: if USB permission is already held, a new request is sent once
                        // the last one is over 1.2 s old; without permission the gap is 8 s.
                        long permTimeout = hasPerm ? 1200L : 8000L;
                        if (SystemClock.elapsedRealtime() - mRequestAt > permTimeout) {
                            requestPermissionIfIdle(d);
                        }
                    }
                } catch (Exception ignore) {}
            }
            // Reschedules itself; only the removeCallbacks in init and releaseClient stop the
            // loop.
            mMain.postDelayed(this, 800L);
        }
    };
    /**
     * Whether the previous watchdog tick saw the camera open, for detecting a new session.
     */
    private boolean mPrevOpened;
    /**
     * Latches true once a TextureView reports isAvailable; any other preview view counts as ready
     * at once, and onSurfaceDestroyed clears the latch.
     */
    private boolean surfaceIsReady() {
        if (mSurfaceReady) return true;
        if (mPreviewView instanceof TextureView) {
            boolean ok = ((TextureView) mPreviewView).isAvailable();
            if (ok) mSurfaceReady = true;
            return ok;
        }
        return true;
    }

    /**
     * Replays a held-back connect at once, without waiting for the next watchdog tick.
     */
    public void onSurfaceAvailable() {
        diag("surface事件: ready");
        mSurfaceReady = true;
        if (mPendingDevice != null && mPendingCtrl != null) {
            UsbDevice d = mPendingDevice; USBMonitor.UsbControlBlock c = mPendingCtrl;
            mPendingDevice = null; mPendingCtrl = null;
            diag("surface就绪: 补开挂起的openCamera");
            if (mDeviceCallback != null) mDeviceCallback.onConnectDev(d, c);
        }
    }
    public void onSurfaceDestroyed() {
        diag("surface事件: destroyed");
        mSurfaceReady = false;
    }
    /**
     * Runs 1.5 s after endRecordingSilently. If onBegin was seen it does nothing and leaves the
     * listener for onComplete or onError; otherwise it takes the listener and reports
     * onRecordEnd(null), unless the activity is gone or finishing.
     */
    private final Runnable mRecordSalvageRunnable = new Runnable() {
        @Override public void run() {
            if (mRecordBeginSeen) return;
            RecordListener l = mRecordListener; mRecordListener = null; mRecordBeginSeen = false;
            if (l != null && mActivity != null && !mActivity.isFinishing()) l.onRecordEnd(null);
        }
    };
    /**
     * Runs 2 s after startRecord. If no begin arrived and nothing is recording, it schedules the
     * salvage, so a start that fails silently is reported about 3.5 s after the call.
     */
    private final Runnable mRecordTimeoutRunnable = new Runnable() {
        @Override public void run() {
            if (!mRecordBeginSeen && mRecordListener != null && !mRecording) {
                diag("录像启动无回调(静默失败),补发onRecordEnd");
                endRecordingSilently();
            }
        }
    };
    /**
     * Set by startRecord and cleared when its end is reported; onBegin treats a null listener as
     * an orphaned start.
     */
    private RecordListener mRecordListener;
    private boolean mRecordBeginSeen;
    private boolean mRecording;

    private long mRecordStartAt;
    /**
     * Cached RotateType, loaded from preferences on first use by getRotateType.
     */
    private RotateType mPreviewRotateType = null;

    /**
     * Both windows last 10 s, self-healing stops after 3 reopens in a row, fps below 12 counts as
     * slow, and there are at most 3 bandwidth steps.
     */
    private static final long FIRST_FRAME_PATIENCE_MS = 10000L;
    private static final long DEAD_STREAM_TIMEOUT_MS = 10000L;
    private static final int MAX_DEAD_REOPENS = 3;
    private static final float BW_FPS_THRESHOLD = 12.0f;
    private static final int BW_MAX_STEPS = 3;

    private long mOpenedAt;
    /**
     * -1 means no frame count has been read in this session; heartbeatTick treats 0 or less as no
     * frames yet.
     */
    private int mLastFrameCount = -1;
    private long mLastFrameAt;
    private float mFps;
    private long mFpsBaseAt;
    private int mFpsBaseCount;
    /**
     * Above MAX_DEAD_REOPENS means self-healing has given up.
     */
    private int mDeadReopens;
    private long mLastDeadReopenAt;
    private long mHealthySince;
    private boolean mBwAuto;
    /**
     * Bandwidth steps taken; the value BW_MAX_STEPS + 1 marks a rollback and stops heartbeatTick
     * from stepping again.
     */
    private int mBwSteps;
    private int mBwSlowTicks;
    private long mBwCooldownUntil;
    private long mLastBwStepAt;
    private int mBwOrigW = 1280, mBwOrigH = 720;

    // Drops the stalled camera so the watchdog reopens it; gives up after MAX_DEAD_REOPENS in a row.
    private void safeReopen(String reason) {
        // Reopens are at least 5 s apart; the counter reset by 30 s of healthy frames, detach or
        // release restarts the sequence.
        long now = SystemClock.elapsedRealtime();
        if (now - mLastDeadReopenAt < 5000L) return;
        if (mDeadReopens >= MAX_DEAD_REOPENS) {
            // At the limit, the counter is pushed once to MAX_DEAD_REOPENS + 1, so the give-up
            // line is logged once and getDiagnostics can show it.
            if (mDeadReopens == MAX_DEAD_REOPENS) {
                mDeadReopens++;
                diag("自愈放弃(连续" + MAX_DEAD_REOPENS + "次): " + reason + "，等拔插/手动");
            }
            return;
        }
        mDeadReopens++; mLastDeadReopenAt = now;
        diag("安全重开#" + mDeadReopens + ": " + reason);
        // A stall within 15 s of a bandwidth step rolls back to the baseline settings and resets
        // the reopen counter, so this reopen does not count toward giving up.
        if (mBwSteps > 0 && mBwSteps <= BW_MAX_STEPS && now - mLastBwStepAt < 15000L) {
            rocketRollback("升档后" + reason); mDeadReopens = 0; mLastDeadReopenAt = 0L;
        }
        // Recording is stopped before the camera is dropped, and any listener still waiting is
        // then reported through the salvage path.
        if (mRecording) { try { if (mCurrentCamera != null) mCurrentCamera.captureVideoStop(); } catch (Exception ignore) {} }
        endRecordingSilently();
        setUiState(UI_CONNECTING);
        // Removing the camera from the map and nulling mCurrentCamera lets the watchdog's idle
        // branch build a new camera and request permission after its usual waits.
        CameraUVC dead = mCurrentCamera; mCurrentCamera = null; mOpening = false;
        if (dead != null) { mCameraMap.values().remove(dead); try { dead.closeCamera(); } catch (Exception ignore) {} }
        // Heartbeat fields are reset so the next open starts a clean session.
        mPrevOpened = false; mLastFrameCount = -1; mLastFrameAt = 0L; mOpenedAt = 0L; mFps = 0f; mFpsBaseAt = 0L; mFpsBaseCount = 0; mHealthySince = 0L;
    }
    /**
     * The preference stores degrees; any value other than 90, 180 or 270 maps to ANGLE_0.
     */
    private RotateType getRotateType() {
        if (mPreviewRotateType == null) {
            mPreviewRotateType = angleToType(SPUtils.getInstance().getInt("image_rotate_angle", 0));
        }
        return mPreviewRotateType;
    }

    /**
     * Cycles through 0, 90, 180, 270 and back to 0, saving the degrees and applying the angle live
     * when a camera exists; later opens pick it up through buildRequest.
     */
    public void rotateImage90() {
        RotateType next;
        switch (getRotateType()) {
            case ANGLE_0: next = RotateType.ANGLE_90; break;
            case ANGLE_90: next = RotateType.ANGLE_180; break;
            case ANGLE_180: next = RotateType.ANGLE_270; break;
            default: next = RotateType.ANGLE_0; break;
        }
        mPreviewRotateType = next;
        SPUtils.getInstance().put("image_rotate_angle", typeToAngle(next));
        diag("旋转=" + angleName(next) + "°");
        try { if (mCurrentCamera != null) mCurrentCamera.setRotateType(next); } catch (Exception e) { Log.w(TAG, "rotateImage90: " + e); }
    }

    private static int typeToAngle(RotateType t) {
        switch (t) {
            case ANGLE_90: return 90;
            case ANGLE_180: return 180;
            case ANGLE_270: return 270;
            default: return 0;
        }
    }

    /**
     * The raw angle is saved as given, but only 90, 180 and 270 rotate. For example, 45 is stored
     * and returned by getImageRotateAngle, while the preview uses ANGLE_0.
     */
    public void setImageRotateAngle(int angle) {
        mPreviewRotateType = angleToType(angle);
        SPUtils.getInstance().put("image_rotate_angle", angle);
        diag("图像方向=" + angle + "°");
        try { if (mCurrentCamera != null) mCurrentCamera.setRotateType(mPreviewRotateType); }
        catch (Exception e) { Log.w(TAG, "setImageRotateAngle: " + e); }
    }

    public int getImageRotateAngle() {
        return SPUtils.getInstance().getInt("image_rotate_angle", 0);
    }

    private static RotateType angleToType(int angle) {
        switch (angle) {
            case 90: return RotateType.ANGLE_90;
            case 180: return RotateType.ANGLE_180;
            case 270: return RotateType.ANGLE_270;
            default: return RotateType.ANGLE_0;
        }
    }

    private static String angleName(RotateType t) {
        switch (t) {
            case ANGLE_90: return "90";
            case ANGLE_180: return "180";
            case ANGLE_270: return "270";
            default: return "0";
        }
    }

    /**
     * Built anew for every open from the current default size and rotation, with OpenGL rendering
     * and aspect-ratio display.
     */
    private CameraRequest buildRequest() {
        return new CameraRequest.Builder()
                .setPreviewWidth(mDefaultWidth)
                .setPreviewHeight(mDefaultHeight)
                .setRenderMode(CameraRequest.RenderMode.OPENGL)
                .setDefaultRotateType(getRotateType())
                .setAspectRatioShow(true)
                .create();
    }

    /**
     * init can be called again: releaseClient first removes the previous client, the cameras and
     * the watchdog loop. In auto mode the bandwidth factor starts at 1.0; in manual mode the saved
     * factor is restored. The baseline size is taken after the compat-mode adjustment.
     */
    public void init(Activity activity, View previewView, Listener listener) {
            mActivity = activity;
            mPreviewView = previewView;
            mListener = listener;
            mInitAt = SystemClock.elapsedRealtime();
            mBwAuto = SPUtils.getInstance().getBoolean("bw_auto", true);
            mBandwidthFactor = mBwAuto ? 1.0f : SPUtils.getInstance().getFloat("bandwidth_factor", 1.0f);
            if (isCompatMode()) { mDefaultWidth = 640; mDefaultHeight = 480; }
            mBwOrigW = mDefaultWidth; mBwOrigH = mDefaultHeight;
            releaseClient();

            mDeviceCallback = new IDeviceConnectCallBack() {
                @Override
                public void onAttachDev(UsbDevice device) {
                    Log.i(TAG, "onAttachDev: " + (device == null ? "null" : device.getDeviceName()));
                    // Any attach marks a device as present and clears the denial count, before the
                    // other guards run.
                    if (device == null) return;
                    mDevicePresent = true;
                    mUsbDenyCount = 0;
                    // Attach events during a planned resolution or bandwidth reopen are ignored,
                    // so that reopen goes undisturbed.
                    if (mResUpdateInFlight) return;
                    CameraUVC existing = mCameraMap.get(device.getDeviceId());
                    // An existing camera for this id is left alone while an open or request is in
                    // progress or while it is open; otherwise it is closed and replaced by
                    // newCamera.
                    if (existing != null) {
                        if (mOpening || mRequesting) return;
                        boolean existingOpened = false;
                        try { existingOpened = existing.isCameraOpened(); } catch (Exception ignore) {}
                        if (existingOpened) return;
                        try { existing.closeCamera(); } catch (Exception ignore) {}
                    }
                    newCamera(device);
                    diag("onAttach: " + device.getDeviceName() + " -> 请求USB权限");
                    if (runtimePermsOk()) setUiState(UI_CONNECTING);
                    requestPermissionIfIdle(device);
                }

                @Override
                public void onDetachDec(UsbDevice device) {
                    diag("onDetach: " + (device == null ? "null" : device.getDeviceName()));
                    Log.i(TAG, "onDettachDev: " + (device != null ? device.getDeviceName() : "null"));
                    // Detach resets the session, bandwidth and self-heal state and returns the
                    // size to baseline; a manual bandwidth factor is kept, and only auto mode goes
                    // back to 1.0.
                    mRequesting = false; mOpening = false; mPendingDevice = null; mPendingCtrl = null; mDevicePresent = false; mUsbDenyCount = 0; mDeadReopens = 0; mPrevOpened = false; mLastFrameCount = -1; mOpenedAt = 0L; mBwSteps = 0; mBwSlowTicks = 0; mBwCooldownUntil = 0L; mLastBwStepAt = 0L; mDefaultWidth = mBwOrigW; mDefaultHeight = mBwOrigH; if (mBwAuto) mBandwidthFactor = 1.0f;
                    endRecordingSilently();
                    if (device == null) return;
                    CameraUVC dead = mCameraMap.remove(device.getDeviceId());
                    if (dead != null) {
                        try { dead.closeCamera(); } catch (Exception ignore) {}
                    }
                    // UI goes to UI_NO_DEVICE only when the detached device's camera was current,
                    // or no camera is current.
                    if (mCurrentCamera == dead || mCurrentCamera == null) {
                        mCurrentCamera = null;
                        endRecordingSilently();
                        setUiState(UI_NO_DEVICE);
                    }
                }

                @Override
                public void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                    Log.i(TAG, "onConnectDev: " + (device == null ? "null" : device.getDeviceName()));
                    handleConnect(device, ctrlBlock);
                }

                // Guards run in order: missing arguments, already open, planned reopen, surface
                // not ready (held back), open in progress, then backoff and the 1.5 s throttle.
                // mRequesting is cleared first, so the permission flow ends even when the connect
                // is skipped.
                private void handleConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                    if (device == null || ctrlBlock == null) return;
                    mRequesting = false;
                    if (isCameraOpened()) return;
                    if (mResUpdateInFlight) {
                        diag("onConnect跳过:换档重开中");
                        return;
                    }
                    if (!surfaceIsReady()) { mPendingDevice = device; mPendingCtrl = ctrlBlock; diag("onConnect挂起:surface未就绪"); setUiState(UI_CONNECTING); return; }
                    long now = SystemClock.elapsedRealtime();
                    if (mOpening) { diag("onConnect跳过:打开中"); return; }
                    // Example: a connect arriving 1 s after the previous attempt is dropped; a
                    // later watchdog retry requests permission again.
                    if (now < mBackoffUntil || now - mLastAttemptAt < 1500L) return;
                    mLastAttemptAt = now; mOpening = true;
                    setUiState(UI_CONNECTING);

                    // Each open uses a new CameraUVC. The old camera for this id, and any other
                    // current camera, are closed first.
                    CameraUVC oldPending = mCameraMap.remove(device.getDeviceId());
                    if (oldPending != null) { try { oldPending.closeCamera(); } catch (Exception ignore) {} }
                    if (mCurrentCamera != null && mCurrentCamera != oldPending) {
                        try { mCurrentCamera.closeCamera(); } catch (Exception ignore) {}
                    }
                    CameraUVC fresh = newCamera(device);
                    mCurrentCamera = fresh;

                    try {
                        // The control block and bandwidth factor must be set before openCamera.
                        // The open is asynchronous, and its result arrives through the state
                        // callback installed by newCamera.
                        fresh.setUsbControlBlock(ctrlBlock);
                        fresh.setBandwidthFactor(mBandwidthFactor);
                        diag("onConnect: 准备openCamera " + device.getDeviceName());
                        fresh.openCamera(mPreviewView, buildRequest());
                        diag("onConnect: openCamera返回(异步) opened=" + fresh.isCameraOpened());
                    } catch (Exception e) {
                        diag("onConnect: openCamera异常 " + e);
                        mFailCount++;
                        if (mFailCount >= 5) {
                            mBackoffUntil = SystemClock.elapsedRealtime() + 5000L;
                            Log.e(TAG, "open failed x" + mFailCount + ", backoff 5s");
                        }
                        Log.e(TAG, "openCamera failed: " + e);
                        mCurrentCamera = null;
                        mOpening = false;
                        setUiState(UI_NO_DEVICE);
                    }
                }

                @Override
                public void onDisConnectDec(UsbDevice device, USBMonitor.UsbControlBlock ctrl) {
                    diag("onDisConnect: " + (device == null ? "null" : device.getDeviceName()));
                    Log.i(TAG, "onDisConnectDec");
                    mRequesting = false;
                    mOpening = false; mPendingDevice = null; mPendingCtrl = null; mResUpdateInFlight = false;
                    if (device != null) mCameraMap.remove(device.getDeviceId());
                    if (mCurrentCamera != null) {
                        try { mCurrentCamera.closeCamera(); } catch (Exception ignore) {}
                        mCurrentCamera = null;
                    }
                    endRecordingSilently();
                    setUiState(UI_NO_DEVICE);
                }

                @Override
                public void onCancelDev(UsbDevice device) {
                    diag("onCancel(弹窗被拒/取消): " + (device == null ? "null" : device.getDeviceName()));
                    Log.i(TAG, "onCancelDev");
                    mRequesting = false;
                    mUsbDenyCount++;
                }
            };

            // Devices already attached at init get cameras and a permission request;
            // requestPermissionIfIdle skips while mRequesting is set, so only the first device's
            // request goes out.
            mClient = new MultiCameraClient(activity, mDeviceCallback);
            mClient.register();
            mClient.openDebug(true);
            List<UsbDevice> devs = mClient.getDeviceList(new ArrayList<>());
            if (devs != null && !devs.isEmpty()) {
                mDevicePresent = true;
                for (UsbDevice d : devs) {
                    if (d == null) continue;
                    if (!mCameraMap.containsKey(d.getDeviceId())) {
                        newCamera(d);
                        setUiState(UI_CONNECTING);
                        requestPermissionIfIdle(d);
                    }
                }
            }
            // Removing before posting means repeated init calls never run two watchdog loops.
            mMain.removeCallbacks(mWatchRunnable);
            mMain.postDelayed(mWatchRunnable, 800L);
        }
    /**
     * At most one permission request is outstanding, and none is sent without runtime camera
     * permission.
     */
    private void requestPermissionIfIdle(UsbDevice device) {
        if (!mRequesting && runtimePermsOk()) {
            mRequesting = true; mRequestAt = SystemClock.elapsedRealtime();
            diag("reqPerm: " + (device == null ? "null" : device.getDeviceName()));
            if (mClient != null) mClient.requestPermission(device);
            return;
        }
        diag("reqPerm跳过: requesting=" + mRequesting + " perms=" + runtimePermsOk());
    }
    public void setRuntimePermsReady(boolean ready) { mRuntimePermsReady = ready; }
    private boolean runtimePermsOk() {
        if (mRuntimePermsReady) return true;
        try {
            return mActivity != null && mActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) { return false; }
    }

    /**
     * Appends a timestamped line with the thread name to diag.txt in the app's external files
     * directory, opening and closing the file for each message; before init, or without that
     * directory, nothing is written and errors are swallowed.
     */
    void diag(String msg) {
        try {
            File dir = (mActivity == null) ? null : mActivity.getExternalFilesDir(null);
            if (dir == null) return;
            File f = new File(dir, "diag.txt");
            try (FileWriter fw = new FileWriter(f, true)) {
                fw.write(DateFormat.format("MM-dd HH:mm:ss", System.currentTimeMillis())
                        + " [" + Thread.currentThread().getName() + "] " + msg + "\n");
            }
        } catch (Exception ignore) {}
    }
    /**
     * The new camera is stored in mCameraMap and replaces any earlier entry for the same id; that
     * earlier camera is not closed here.
     */
    private CameraUVC newCamera(UsbDevice device) {
        CameraUVC camera = new CameraUVC(mActivity, device);
        camera.setCameraStateCallBack(new ICameraStateCallBack() {
            @Override
            public void onCameraState(MultiCameraClient.ICamera cam, ICameraStateCallBack.State state, String msg) {
                // Events from cameras other than the current one are dropped; a null cam is still
                // handled.
                if (cam != null && cam != mCurrentCamera) return;
                diag("AUSBC状态: " + state + (msg == null ? "" : " - " + msg));
                // Any state ends the open in progress, and OPENED also ends a planned reopen.
                mOpening = false;
                if (state == ICameraStateCallBack.State.OPENED) { mResUpdateInFlight = false;
                    try {
                        if (mCurrentCamera != null && mCurrentCamera.getCameraRequest() != null) {
                            diag("OPENED: 请求" + mDefaultWidth + "x" + mDefaultHeight +
                                    " 实际" + mCurrentCamera.getCameraRequest().getPreviewWidth() + "x" + mCurrentCamera.getCameraRequest().getPreviewHeight() +
                                    " bw" + mBandwidthFactor);
                        }
                    } catch (Exception ignore) {}
                }
                // A CLOSED event while open, outside a planned reopen, reports the camera as
                // closed.
                if (state == ICameraStateCallBack.State.CLOSED && mUiState == UI_OPEN && !mResUpdateInFlight) { setUiState(UI_NO_DEVICE); }
                // ERROR, or CLOSED while still connecting, drops the current camera so the
                // watchdog retries with a new one.
                if (state == ICameraStateCallBack.State.ERROR || (state == ICameraStateCallBack.State.CLOSED && mUiState == UI_CONNECTING)) {
                    if (state == ICameraStateCallBack.State.ERROR) { endRecordingSilently(); boolean wasFlight = mResUpdateInFlight; mResUpdateInFlight = false;
                        // An error during a planned reopen that followed a bandwidth step rolls
                        // back to the baseline; the failure counts toward the 5 s backoff at five
                        // or more.
                        if (mBwSteps > 0 && mBwSteps <= BW_MAX_STEPS && wasFlight) rocketRollback("升档协商失败");
                        mFailCount++;
                        if (mFailCount >= 5) mBackoffUntil = SystemClock.elapsedRealtime() + 5000L;
                    }
                    if (mCurrentCamera != null) { try { mCurrentCamera.closeCamera(); } catch (Exception ignore) {} mCameraMap.values().remove(mCurrentCamera); mCurrentCamera = null; }
                }
            }
        });
        mCameraMap.put(device.getDeviceId(), camera);
        return camera;
    }

    /**
     * Repeated states are ignored. mUiState changes at once, while the Listener is called later on
     * the main thread; for example, OPEN to NO_DEVICE calls onCameraClosed(true) and CONNECTING to
     * NO_DEVICE calls onCameraClosed(false).
     */
    private void setUiState(int state) {
        if (mUiState == state) return;
        final int old = mUiState;
        mUiState = state;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (state == UI_NO_DEVICE) mListener.onCameraClosed(old == UI_OPEN);
                else if (state == UI_CONNECTING) mListener.onCameraConnecting();
                else if (state == UI_NEED_PERMS) mListener.onCameraNeedPerms();
                else if (state == UI_USB_DENIED) mListener.onCameraUsbDenied();
                else mListener.onCameraOpened();
            }
        });
    }

    public int getUiState() { return mUiState; }

    /**
     * Clears the denial count so the watchdog may request again, and asks for the first listed
     * device now; with no device the state becomes UI_NO_DEVICE.
     */
    public void retryUsbPermission() {
        mUsbDenyCount = 0;
        diag("手动重试USB权限");
        try {
            List<UsbDevice> devs = mClient != null ? mClient.getDeviceList(new ArrayList<>()) : null;
            if (devs != null && !devs.isEmpty()) { setUiState(UI_CONNECTING); requestPermissionIfIdle(devs.get(0)); }
            else setUiState(UI_NO_DEVICE);
        } catch (Exception ignore) {}
    }

    /**
     * Any exception from the library counts as not opened.
     */
    public boolean isCameraOpened() {
        try {
            return mCurrentCamera != null && mCurrentCamera.isCameraOpened();
        } catch (Exception e) { return false; }
    }

    /**
     * Does nothing while a camera is current. Otherwise it makes sure every listed device has a
     * camera and requests permission for the first one, so onConnectDev then performs the open.
     */
    public void reopen() {
        try {
            if (mCurrentCamera != null) {
                return;
            }
            if (mClient != null) {
                List<UsbDevice> devs = mClient.getDeviceList(new ArrayList<>());
                if (devs != null && !devs.isEmpty()) {
                    for (UsbDevice d : devs) {
                        if (d == null) continue;
                        if (!mCameraMap.containsKey(d.getDeviceId())) {
                            mCameraMap.put(d.getDeviceId(), newCamera(d));
                        }
                    }
                    requestPermissionIfIdle(devs.get(0));
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * Reports null at once when no camera is open; otherwise the library's error or completion
     * callback reports the result.
     */
    public void capture(String savePath, CaptureCallback callback) {
        if (!isCameraOpened()) {
            if (callback != null) callback.onResult(null);
            return;
        }
        mCurrentCamera.captureImage(new ICaptureCallBack() {
            @Override
            public void onBegin() { }

            @Override
            public void onError(String error) {
                Log.e(TAG, "capture error: " + error);
                if (callback != null) callback.onResult(null);
            }

            @Override
            public void onComplete(String path) {
                if (callback != null) callback.onResult(path);
            }
        }, savePath);
    }

    public boolean isRecording() { return mRecording; }
    /**
     * Milliseconds since onBegin, or 0 when not recording.
     */
    public long recordElapsedMs() { return mRecording ? (SystemClock.elapsedRealtime() - mRecordStartAt) : 0; }

    /**
     * Refused with onRecordEnd(null) when no camera is open or a recording is running. Otherwise
     * it arms the 2 s start timeout before asking the library to record.
     */
    public void startRecord(String savePath, RecordListener listener) {
            if (!isCameraOpened() || mRecording) {
                if (listener != null) listener.onRecordEnd(null);
                return;
            }
            mRecordListener = listener;
            mRecordBeginSeen = false;
            mMain.removeCallbacks(mRecordTimeoutRunnable); mMain.removeCallbacks(mRecordSalvageRunnable);
            mMain.postDelayed(mRecordTimeoutRunnable, 2000L);
            mCurrentCamera.captureVideoStart(new ICaptureCallBack() {
                @Override
                public void onBegin() {
                    // A begin that arrives after the timeout and salvage have already reported the
                    // end is stopped at once, with no listener call.
                    if (mRecordListener == null) {
                        diag("onBegin孤儿态: 超时已收尾, 立即停录");
                        mRecording = false;
                        try { if (mCurrentCamera != null) mCurrentCamera.captureVideoStop(); } catch (Exception ignore) {}
                        return;
                    }
                    // A seen begin cancels the salvage, so the listener now waits for onComplete
                    // or onError.
                    mRecordBeginSeen = true; mMain.removeCallbacks(mRecordSalvageRunnable); mRecording = true; mRecordStartAt = SystemClock.elapsedRealtime(); if (mRecordListener != null) mRecordListener.onRecordBegin();
                }
                @Override public void onError(String err) {
                    // Errors are handled on the main looper; completion clears the same state
                    // directly on the thread that delivers it.
                    mMain.post(new Runnable() { @Override public void run() {
                        mRecording = false; Log.e(TAG, "record error: " + err);
                        RecordListener l = mRecordListener; mRecordListener = null; mRecordBeginSeen = false; mMain.removeCallbacks(mRecordTimeoutRunnable); mMain.removeCallbacks(mRecordSalvageRunnable); if (l != null) l.onRecordEnd(null);
                    } });
                }
                @Override public void onComplete(String path) {
                    mRecording = false; RecordListener l = mRecordListener; mRecordListener = null; mRecordBeginSeen = false; mMain.removeCallbacks(mRecordTimeoutRunnable); mMain.removeCallbacks(mRecordSalvageRunnable); if (l != null) l.onRecordEnd(path);
                }
            }, savePath, 0L);
        }

    /**
     * The end is normally reported by onComplete; with no camera but the recording flag still set,
     * the flag is cleared through endRecordingSilently.
     */
    public void stopRecord() {
        try {
            if (mCurrentCamera != null) mCurrentCamera.captureVideoStop();
        } catch (Exception e) { Log.w(TAG, "stopRecord: " + e); endRecordingSilently(); }
        if (mCurrentCamera == null && mRecording) { endRecordingSilently(); }
    }

    // Clears the recording flag; if a listener is still waiting, schedules a delayed onRecordEnd(null).
    private void endRecordingSilently() {
        mMain.removeCallbacks(mRecordTimeoutRunnable);
        mRecording = false;
        if (mRecordListener == null) return;
        mMain.removeCallbacks(mRecordSalvageRunnable);
        mMain.postDelayed(mRecordSalvageRunnable, 1500L);
    }

    /**
     * Non-positive sizes, or no current camera, are ignored.
     */
    public void updateRenderSize(int width, int height) {
            if (width <= 0 || height <= 0 || mCurrentCamera == null) return;
            try {
                mCurrentCamera.setRenderSize(width, height);
                diag("renderSize更新: " + width + "x" + height);
            } catch (Exception ignore) {}
        }

    /**
     * Each size appears once, as "WxH" in the library's order; the list is empty when no camera is
     * current.
     */
    public List<String> getResolutionList() {
        List<String> out = new ArrayList<>();
        try {
            List<PreviewSize> sizes = mCurrentCamera != null ? mCurrentCamera.getAllPreviewSizes(null) : null;
            if (sizes != null) for (PreviewSize s : sizes) {
                if (s == null) continue;
                String r = s.getWidth() + "x" + s.getHeight();
                if (!out.contains(r)) out.add(r);
            }
        } catch (Exception e) { Log.w(TAG, "getResolutionList: " + e); }
        return out;
    }

    /**
     * Skipped while recording or when the camera already runs at the requested size. The new size
     * becomes the default for later opens, and the planned-reopen flag is set first so events
     * during the change are ignored.
     */
    public void updateResolution(int width, int height) {
        if (mRecording) { diag("录像中不换分辨率"); return; }
        try {
            if (mCurrentCamera != null) {
                try {
                    if (mCurrentCamera.getCameraRequest() != null
                            && mCurrentCamera.getCameraRequest().getPreviewWidth() == width
                            && mCurrentCamera.getCameraRequest().getPreviewHeight() == height) return;
                } catch (Exception ignore) {}
                mDefaultWidth = width; mDefaultHeight = height;
                mBwSlowTicks = 0; reopenPlanned();
                mCurrentCamera.updateResolution(width, height, false);
            }
        } catch (Exception e) { Log.w(TAG, "updateResolution: " + e); mResUpdateInFlight = false; }
    }

    /**
     * 50 is returned when there is no camera, the key is unknown, the value is null, or the
     * library throws.
     */
    public int getModelValue(int key) {
        if (mCurrentCamera == null) return 50;
        try {
            Integer v = null;
            if (key == KIND_BRIGHTNESS) v = mCurrentCamera.getBrightness();
            else if (key == KIND_CONTRAST) v = mCurrentCamera.getContrast();
            else if (key == KIND_SATURATION) v = mCurrentCamera.getSaturation();
            return v == null ? 50 : v;
        } catch (Exception e) { return 50; }
    }

    public void setModelValue(int key, int value) {
        if (mCurrentCamera == null) return;
        try {
            if (key == KIND_BRIGHTNESS) mCurrentCamera.setBrightness(value);
            else if (key == KIND_CONTRAST) mCurrentCamera.setContrast(value);
            else if (key == KIND_SATURATION) mCurrentCamera.setSaturation(value);
        } catch (Exception e) { Log.w(TAG, "setModelValue: " + e); }
    }

    /**
     * Bandwidth factor passed to each new camera; the flag is set during a planned reopen so
     * attach, connect and close handling leave it alone.
     */
    private float mBandwidthFactor = 1.0f;
    private volatile boolean mResUpdateInFlight;
    // Marks a planned resolution/bandwidth reopen; the flag self-clears after 8s.
    private void reopenPlanned() {
        mResUpdateInFlight = true;
        mMain.postDelayed(new Runnable() { @Override public void run() { mResUpdateInFlight = false; } }, 8000L);
    }
    public float getBandwidthFactor() { return mBandwidthFactor; }
    public boolean isBandwidthAuto() { return mBwAuto; }
    /**
     * The step count is inferred from the current factor: 1.95 or more gives 2, 1.45 or more gives
     * 1, otherwise 0. A 640x480 default outside compat mode means the size step already happened,
     * so it gives 3. For example, factor 1.5 resumes at step 1, with a 5 s cooldown.
     */
    public void setBandwidthAuto() {
        mBwAuto = true;
        SPUtils.getInstance().put("bw_auto", true);
        mBwSteps = mBandwidthFactor >= 1.95f ? 2 : (mBandwidthFactor >= 1.45f ? 1 : 0);
        if (mDefaultWidth == 640 && mDefaultHeight == 480 && !isCompatMode()) mBwSteps = BW_MAX_STEPS;
        mBwSlowTicks = 0; mBwCooldownUntil = SystemClock.elapsedRealtime() + 5000L;
        diag("带宽因子=自动（当前bw" + mBandwidthFactor + "，从台阶#" + mBwSteps + "接管）");
    }
    /**
     * Values below 1.0 are raised to 1.0, so 0.8 becomes 1.0. The factor is saved, auto mode is
     * turned off, and the factor is applied live through a planned reopen at the camera's current
     * negotiated size.
     */
    public void setBandwidthFactor(float factor) {
        if (factor < 1.0f) factor = 1.0f;
        mBandwidthFactor = factor;
        mBwAuto = false;
        SPUtils.getInstance().put("bw_auto", false);
        SPUtils.getInstance().put("bandwidth_factor", factor);
        diag("setBandwidthFactor=" + factor + "(手动，火箭停用)");
        try {
            if (isCameraOpened() && mCurrentCamera != null) {
                mCurrentCamera.setBandwidthFactor(factor);
                reopenPlanned(); mCurrentCamera.updateResolution(mCurrentCamera.getCameraRequest().getPreviewWidth(), mCurrentCamera.getCameraRequest().getPreviewHeight(), true);
            }
        } catch (Exception e) { Log.w(TAG, "setBandwidthFactor live: " + e); mResUpdateInFlight = false; }
    }

    /**
     * Compat mode is a saved preference, false by default, that fixes the default and baseline
     * size at 640x480.
     */
    public static boolean isCompatMode() { return SPUtils.getInstance().getBoolean("compat_mode", false); }
    /**
     * Resets the default and baseline size for the current mode; while recording it waits for the
     * next open, and otherwise it applies the size live through updateResolution.
     */
    public void applyCompatMode() {
        if (isCompatMode()) { mDefaultWidth = 640; mDefaultHeight = 480; }
        else { mDefaultWidth = 1280; mDefaultHeight = 720; }
        mBwOrigW = mDefaultWidth; mBwOrigH = mDefaultHeight;
        if (mRecording) { diag("录像中不切兼容模式（重插/下次打开生效）"); return; }
        if (isCameraOpened()) updateResolution(mDefaultWidth, mDefaultHeight);
    }

    // Tracks frame count and fps, steps bandwidth up on sustained low fps, and reopens on stalled streams.
    private void heartbeatTick() {
        long now = SystemClock.elapsedRealtime();
        int fc = 0;
        try { if (mCurrentCamera != null) fc = mCurrentCamera.getFrameCount(); } catch (Exception ignore) {}
        // A lower count than last time means a new stream session, so all heartbeat metrics
        // restart.
        if (mLastFrameCount > 0 && fc < mLastFrameCount) { diag("帧计数回落(" + mLastFrameCount + "→" + fc + "),会话重置"); mLastFrameCount = -1; mLastFrameAt = 0L; mOpenedAt = now; mFps = 0f; mFpsBaseAt = 0L; mFpsBaseCount = 0; mHealthySince = 0L; mBwSlowTicks = 0; }
        // The first frames start the health timer. Each further 30 s of advancing frames restarts
        // it and clears the self-heal counter.
        if (fc > mLastFrameCount) { if (mLastFrameCount <= 0 && fc > 0) mHealthySince = now; else if (mHealthySince > 0 && now - mHealthySince >= 30000L) { mHealthySince = now; if (mDeadReopens > 0) { mDeadReopens = 0; diag("帧流健康30s，自愈计数清零"); } } mLastFrameCount = fc; mLastFrameAt = now; }
        // fps is measured over windows of at least 2 s and averaged half-and-half with the
        // previous value. For example, 60 frames in 2000 ms gives 30, and a previous value of 20
        // makes it 25.
        if (mFpsBaseAt == 0L) { mFpsBaseAt = now; mFpsBaseCount = fc; }
        else { long dt = now - mFpsBaseAt; if (dt >= 2000L) { float inst = (fc - mFpsBaseCount) * 1000f / dt; mFps = (mFps <= 0) ? inst : (mFps * 0.5f + inst * 0.5f); mFpsBaseAt = now; mFpsBaseCount = fc; } }
        // No judgement is made while an open is in progress or within 2.5 s of the camera opening.
        if (!mOpening && mOpenedAt != 0L && now - mOpenedAt >= 2500L) {
            // Auto stepping needs auto mode, no compat mode, no recording and no planned reopen,
            // frames within the last 10 s, more than 6 s since open, and the cooldown elapsed.
            // Five slow ticks in a row, about 4 s at 800 ms per tick, trigger one step.
            if (mBwAuto && !isCompatMode() && !mRecording && !mResUpdateInFlight && mBwSteps <= BW_MAX_STEPS && mLastFrameCount > 0 && now - mLastFrameAt < DEAD_STREAM_TIMEOUT_MS && now - mOpenedAt > 6000L && now >= mBwCooldownUntil
                    && mFps > 0) {
                if (mFps < BW_FPS_THRESHOLD) { if (++mBwSlowTicks >= 5) { mBwSlowTicks = 0; rocketStep("fps=" + (int)(mFps + 0.5f) + "<12"); } }
                else mBwSlowTicks = 0;
            }
            // No frame within 10 s of opening, or no new frame for 10 s after frames have arrived,
            // leads to a reopen.
            if (mLastFrameCount <= 0) { if (now - mOpenedAt > FIRST_FRAME_PATIENCE_MS) safeReopen("首帧耐心窗超时(10s无帧)——疑似假OPENED"); }
            else if (mLastFrameAt > 0 && now - mLastFrameAt > DEAD_STREAM_TIMEOUT_MS) safeReopen("死流(10s无新帧) fps=" + (int)(mFps + 0.5f));
        }
    }

    // Raises bandwidth factor 1.0 -> 1.5 -> 2.0, then drops to 640x480.
    private void rocketStep(String reason) {
        // The camera's negotiated size is compared with 640x480, which may differ from the
        // requested default.
        long now = SystemClock.elapsedRealtime();
        int negW = mDefaultWidth, negH = mDefaultHeight;
        try {
            if (mCurrentCamera != null && mCurrentCamera.getCameraRequest() != null) {
                negW = mCurrentCamera.getCameraRequest().getPreviewWidth();
                negH = mCurrentCamera.getCameraRequest().getPreviewHeight();
            }
        } catch (Exception ignore) {}
        // Example: factor 1.0 becomes 1.5 at step 1 and 2.0 at step 2, then step 3 drops to
        // 640x480. If the camera already runs at 640x480, the count is pinned at the maximum and
        // nothing reopens.
        if (mBandwidthFactor < 1.45f) { mBandwidthFactor = 1.5f; }
        else if (mBandwidthFactor < 1.95f) { mBandwidthFactor = 2.0f; }
        else {
            if (negW == 640 && negH == 480) { mBwSteps = BW_MAX_STEPS; return; }
            mDefaultWidth = 640; mDefaultHeight = 480;
        }
        // Each step sets a 12 s cooldown and reopens, planned, at the new factor and default size.
        mBwSteps++; mLastBwStepAt = now; mBwCooldownUntil = now + 12000L;
        mBwSlowTicks = 0;
        diag("火箭升档#" + mBwSteps + ": bw" + mBandwidthFactor + " " + mDefaultWidth + "x" + mDefaultHeight + " (协商实况" + negW + "x" + negH + ", " + reason + ")");
        try {
            if (mCurrentCamera != null) { mCurrentCamera.setBandwidthFactor(mBandwidthFactor); reopenPlanned(); mCurrentCamera.updateResolution(mDefaultWidth, mDefaultHeight, true); }
        } catch (Exception e) { Log.w(TAG, "rocketStep: " + e); mResUpdateInFlight = false; }
    }

    /**
     * Restores factor 1.0 and the baseline size without touching the camera; the values take
     * effect when the next open reads them. A count of BW_MAX_STEPS + 1 stops auto stepping until
     * detach, release or setBandwidthAuto.
     */
    private void rocketRollback(String reason) {
        diag("火箭回滚(" + reason + "): 退回bw1.0 " + mBwOrigW + "x" + mBwOrigH);
        mBandwidthFactor = 1.0f; mDefaultWidth = mBwOrigW; mDefaultHeight = mBwOrigH;
        mBwSteps = BW_MAX_STEPS + 1;
        mBwSlowTicks = 0;
    }

    /**
     * Builds a status line: connection, negotiated size, rounded fps, bandwidth mode and factor,
     * recording, then one health note. The closing hint appears only when auto mode is at the last
     * step and fps is still below 12.
     */
    public String getDiagnostics() {
        if (!isCameraOpened()) return "未连接";
        StringBuilder sb = new StringBuilder("已连接");
        try {
            if (mCurrentCamera != null && mCurrentCamera.getCameraRequest() != null) {
                sb.append(" · ").append(mCurrentCamera.getCameraRequest().getPreviewWidth()).append("x").append(mCurrentCamera.getCameraRequest().getPreviewHeight());
            }
        } catch (Exception ignore) {}
        sb.append(" · ").append((int)(mFps + 0.5f)).append("fps · ");
        sb.append(mBwAuto ? "bw自动" : "bw").append(mBandwidthFactor);
        if (mRecording) sb.append(" · 录像中");
        if (mLastFrameCount <= 0) sb.append(" · 等待首帧");
        else if (mDeadReopens > MAX_DEAD_REOPENS) sb.append(" · 自动恢复已停，请重新插拔");
        else if (mDeadReopens > 0) sb.append(" · 已自愈x").append(mDeadReopens);
        if (mBwAuto && mBwSteps == BW_MAX_STEPS && mFps > 0 && mFps < BW_FPS_THRESHOLD) sb.append(" · 画质已到底，可到设置手动调");
        return sb.toString();
    }

    /**
     * Stops the watchdog, discards any waiting record listener without notifying it, closes every
     * camera, and unregisters and destroys the client. Rotation, bandwidth and size settings are
     * kept.
     */
    private void releaseClient() {
        mMain.removeCallbacks(mWatchRunnable);
        endRecordingSilently();
        mMain.removeCallbacks(mRecordSalvageRunnable); mMain.removeCallbacks(mRecordTimeoutRunnable); mRecordListener = null;
        for (CameraUVC cam : mCameraMap.values()) {
            try { cam.closeCamera(); } catch (Exception ignore) {}
        }
        mCameraMap.clear();
        if (mClient != null) {
            try {
                mClient.unRegister();
                mClient.destroy();
            } catch (Exception ignore) {}
        }
        mClient = null;
        mCurrentCamera = null;
        mRecording = false;
        mOpening = false; mRequesting = false; mPendingDevice = null; mPendingCtrl = null;
    }

    /**
     * Full teardown, including the activity, view and listener references and every counter. The
     * auto flag and bandwidth factor are left as they are; init reads them from preferences again.
     */
    public void release() {
        releaseClient();
        mListener = null;
        mActivity = null;
        mPreviewView = null;
        mUiState = UI_NO_DEVICE; mDevicePresent = false; mSurfaceReady = false; mDeviceCallback = null;
        mUsbDenyCount = 0; mFailCount = 0; mBackoffUntil = 0L; mLastAttemptAt = 0L; mRuntimePermsReady = false;
        // A size left by a bandwidth step goes back to the baseline, so the next init does not take
        // it as its own.
        if (mBwSteps > 0 && mBwSteps <= BW_MAX_STEPS) { mDefaultWidth = mBwOrigW; mDefaultHeight = mBwOrigH; }
        mPrevOpened = false; mOpenedAt = 0L; mLastFrameCount = -1; mLastFrameAt = 0L; mFps = 0f; mFpsBaseAt = 0L; mFpsBaseCount = 0; mDeadReopens = 0; mLastDeadReopenAt = 0L; mHealthySince = 0L; mBwSteps = 0; mBwSlowTicks = 0; mBwCooldownUntil = 0L; mLastBwStepAt = 0L; mResUpdateInFlight = false;
    }
    }
