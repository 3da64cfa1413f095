/*
 * Runs the USB camera preview screen on top of the shared UsbCameraManager singleton. It binds the
 * layout and shows a one-time privacy consent dialog, and only after consent does startCamera
 * attach this activity, the preview texture and a UiHost to the manager and request USB and
 * runtime permissions. initView and onResume lay out buttons from saved preferences and load the
 * newest album thumbnail. onStop records the time and frame count that onResume uses to judge
 * whether a covered preview went stale, and onDestroy resets the manager only while it still
 * points here. Two main-thread handlers drive a one-second status line and a half-second recording
 * clock.
 */
package com.fenlerix.ruilishi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.widget.AspectRatioTextureView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.serenegiant.usb.UVCKit;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import pub.devrel.easypermissions.EasyPermissions;

import app.camera.ui.AlbumOpenClickListener;
import app.camera.ui.CameraParamSeekListener;
import app.camera.ui.ControlPanelHideListener;
import app.camera.ui.ControlPanelToggleListener;
import app.camera.ui.MediaSaver;
import app.camera.ui.PhotoModeClickListener;
import app.camera.ui.RecordClickListener;
import app.camera.ui.ResolutionClickListener;
import app.camera.ui.RotateClickListener;
import app.camera.ui.SettingsClickListener;
import app.camera.ui.TakePhotoClickListener;
import app.camera.ui.VideoModeClickListener;
import app.camera.ui.ViewPositionRestorer;
import app.base.BaseActivity;
import app.camera.CameraDeviceListener;
import app.camera.UsbCameraManager;
import com.fenlerix.ruilishi.databinding.MainActivityBinding;
import com.fenlerix.ruilishi.util.AlbumRepository;
import com.fenlerix.ruilishi.util.PermissionHelper;

/**
 * The EasyPermissions callbacks at the end of the class act only on results with request code
 * 10010.
 */
public class MainActivity extends BaseActivity<MainActivityBinding> implements EasyPermissions.PermissionCallbacks {

    /**
     * Full permission list, returned by requiredPermissions only below API 29.
     */
    public final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public AlertDialog alertDialog;

    /**
     * True shows the capture button and false shows the record button. Only setPhotoMode changes
     * it, and it refuses while recording.
     */
    public boolean photoMode = true;
    /**
     * Set by the camera manager's state updates: true once the camera is ready, false when idle.
     */
    public boolean cameraReady;
    /**
     * Guards startCamera so the manager is bound once per activity instance. No shown code clears
     * it. onResume's permission and stale-preview checks run only once it is set.
     */
    public boolean cameraStarted;

    /**
     * Forwards preview surface events to the manager. Events arriving before startCamera assigns
     * camera are ignored. Returning true from the destroyed callback lets the TextureView release
     * the SurfaceTexture itself.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (camera != null) camera.onSurfaceReady();
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (camera != null) camera.onSurfaceReady();
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (camera != null) {
                camera.appendDiag("SURF: destroyed");
                camera.surfaceReady = false;
            }
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Zero used as the initial sound id, the idle elapsed time and the starting value of the
     * newest-thumbnail search.
     */
    public static final int UNSET = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays UNSET if building the SoundPool or loading the sound throws in initView.
     */
    public int shutterSoundId = UNSET;
    public SoundPool shutterSound;
    public AspectRatioTextureView previewView;
    /**
     * Refreshes tvTime every 500 ms while recording. It stops rescheduling itself once recording
     * ends or camera is null, and onDestroy removes any pending run. Example: 125,400 ms since
     * recordStartTime shows "02:05".
     */
    public final Runnable recordTimerTask = new Runnable() {
        @Override
        public final void run() {
            if (camera != null && camera.recording) {
                viewBinding.tvTime.setText(formatTime(camera.recording ? SystemClock.elapsedRealtime() - camera.recordStartTime : UNSET));
                mainHandler.postDelayed(this, 500L);
            }
        }
    };

    public final Handler statusHandler = new Handler(Looper.getMainLooper());
    /**
     * Writes the status line, or "NC" when no camera is open, once a second. It reposts itself
     * unconditionally, so every start first removes pending callbacks to keep a single chain
     * running.
     */
    public final Runnable statusUpdater = new Runnable() {
        @Override
        public final void run() {
            if (camera != null && viewBinding != null) {
                viewBinding.tvDiag.setText(camera.isCameraOpened() ? buildStatusText() : "NC");
                // The connect hint is hidden only once at least one frame has arrived, not merely
                // when the camera is open.
                if (camera.isCameraOpened() && camera.frameCount > 0 && viewBinding.linearConnectTips.getVisibility() == View.VISIBLE) {
                    viewBinding.linearConnectTips.setVisibility(View.GONE);
                }
            }
            statusHandler.postDelayed(this, 1000L);
        }
    };

    // Binds the views of activity_main; the first missing view is named in the error.
    @Override
    public final MainActivityBinding createBinding() {
        // Inflated with a null parent, so the root gets layout params only when it is attached as
        // content. Each id is assigned before its lookup, so a break leaves id naming the first
        // missing view. iv_connect, preview_container and relative_alb are only checked for
        // presence and are not passed to the binding.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        int id;
        missingId:
        {
            id = R.id.album_thumb_box;
            FrameLayout albumThumbBox = ViewBindings.findChildViewById(view, id);
            if (albumThumbBox == null) break missingId;
            id = R.id.camera_view;
            AspectRatioTextureView cameraView = ViewBindings.findChildViewById(view, id);
            if (cameraView == null) break missingId;
            id = R.id.filter_image;
            ImageView filterImage = ViewBindings.findChildViewById(view, id);
            if (filterImage == null) break missingId;
            id = R.id.ibtn_capture;
            ImageButton ibtnCapture = ViewBindings.findChildViewById(view, id);
            if (ibtnCapture == null) break missingId;
            id = R.id.ibtn_recording;
            ImageButton ibtnRecording = ViewBindings.findChildViewById(view, id);
            if (ibtnRecording == null) break missingId;
            id = R.id.iv_adjust;
            ImageButton ivAdjust = ViewBindings.findChildViewById(view, id);
            if (ivAdjust == null) break missingId;
            id = R.id.iv_connect;
            if (ViewBindings.findChildViewById(view, id) == null) break missingId;
            id = R.id.iv_resolution_ratio;
            ImageButton ivResolutionRatio = ViewBindings.findChildViewById(view, id);
            if (ivResolutionRatio == null) break missingId;
            id = R.id.iv_screen_ratio;
            ImageButton ivScreenRatio = ViewBindings.findChildViewById(view, id);
            if (ivScreenRatio == null) break missingId;
            id = R.id.iv_set;
            ImageButton ivSet = ViewBindings.findChildViewById(view, id);
            if (ivSet == null) break missingId;
            id = R.id.linear_connect_tips;
            LinearLayout linearConnectTips = ViewBindings.findChildViewById(view, id);
            if (linearConnectTips == null) break missingId;
            id = R.id.panel_adjust;
            LinearLayout panelAdjust = ViewBindings.findChildViewById(view, id);
            if (panelAdjust == null) break missingId;
            id = R.id.preview_container;
            if (ViewBindings.findChildViewById(view, id) == null) break missingId;
            id = R.id.relative_alb;
            if (ViewBindings.findChildViewById(view, id) == null) break missingId;
            id = R.id.relative_set;
            LinearLayout relativeSet = ViewBindings.findChildViewById(view, id);
            if (relativeSet == null) break missingId;
            id = R.id.sb_brightness;
            SeekBar sbBrightness = ViewBindings.findChildViewById(view, id);
            if (sbBrightness == null) break missingId;
            id = R.id.sb_contrast;
            SeekBar sbContrast = ViewBindings.findChildViewById(view, id);
            if (sbContrast == null) break missingId;
            id = R.id.sb_saturation;
            SeekBar sbSaturation = ViewBindings.findChildViewById(view, id);
            if (sbSaturation == null) break missingId;
            id = R.id.seg_mode;
            LinearLayout segMode = ViewBindings.findChildViewById(view, id);
            if (segMode == null) break missingId;
            id = R.id.tv_adjust_close;
            TextView tvAdjustClose = ViewBindings.findChildViewById(view, id);
            if (tvAdjustClose == null) break missingId;
            id = R.id.tv_connect_tip;
            TextView tvConnectTip = ViewBindings.findChildViewById(view, id);
            if (tvConnectTip == null) break missingId;
            id = R.id.tv_diag;
            TextView tvDiag = ViewBindings.findChildViewById(view, id);
            if (tvDiag == null) break missingId;
            id = R.id.tv_mode_photo;
            TextView tvModePhoto = ViewBindings.findChildViewById(view, id);
            if (tvModePhoto == null) break missingId;
            id = R.id.tv_mode_video;
            TextView tvModeVideo = ViewBindings.findChildViewById(view, id);
            if (tvModeVideo == null) break missingId;
            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(view, id);
            if (tvTime == null) break missingId;
            id = R.id.view_flash;
            View viewFlash = ViewBindings.findChildViewById(view, id);
            if (viewFlash == null) break missingId;
            return new MainActivityBinding((ConstraintLayout) view, albumThumbBox, cameraView, filterImage,
                    ibtnCapture, ibtnRecording, ivAdjust, ivResolutionRatio, ivScreenRatio, ivSet,
                    linearConnectTips, panelAdjust, relativeSet, sbBrightness, sbContrast, sbSaturation,
                    segMode, tvAdjustClose, tvConnectTip, tvDiag, tvModePhoto, tvModeVideo, tvTime, viewFlash);
        }
        // The exception message carries the full resource name of the missing view.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * On ACTION_DOWN, a touch outside a visible adjust panel hides the panel 100 ms later. The
     * touch is still dispatched normally, so it also reaches whatever view is under it. Other
     * actions go to the window first, then to onTouchEvent when the window does not consume them.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = viewBinding.panelAdjust;
            boolean hideView = false;
            if (view.getVisibility() != View.GONE) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                float left = location[0],
                        top = location[1];
                // Touches exactly on an edge count as outside. Example: a panel at x 100 that is
                // 400 px wide treats taps at x 100 and x 500 as outside.
                hideView = event.getX() <= left || event.getX() >= left + view.getWidth() || event.getY() <= top
                        || event.getY() >= top + view.getHeight();
            }
            if (hideView) {
                ThreadUtils.runOnUiThreadDelayed(() -> viewBinding.panelAdjust.setVisibility(View.GONE), 100L);
            }
            return super.dispatchTouchEvent(event);
        }
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }

    @Override
    public final void initView() {
        // Pushes the top panel below the status bar plus a 30 px gap. The gap is raw pixels, not
        // dp.
        topPanel = viewBinding.relativeSet;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topPanel.getLayoutParams();
        topPanelParams = lp;
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        int margin = 30;
        lp.setMargins(0, statusBarHeight + margin, 0, 0);
        topPanel.setLayoutParams(topPanelParams);
        previewView = viewBinding.cameraView;
        previewView.setCoverAspect(true);
        viewBinding.filterImage.setClipToOutline(true);
        viewBinding.filterImage.setOutlineProvider(new RoundRectOutlineProvider());
        // On every layout pass the diag text is re-placed and the zoom re-applied, because the
        // zoom depends on whether the current size is landscape. Only a real size change is
        // forwarded to the open camera as its render size, logged as "RS: WxH". Failures there are
        // swallowed.
        previewView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left, height = bottom - top;
            if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                if (camera != null && width > 0 && height > 0) {
                    MultiCameraClient.ICamera current = camera.camera;
                    if (current != null) {
                        try {
                            current.setRenderSize(width, height);
                            camera.appendDiag("RS: " + width + "x" + height);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
            repositionDiagText();
            applyPreviewZoom();
        });
        updateModeTabs();
        // With no stored "private" consent, the camera waits for the dialog's agree button, which
        // goes through ConsentCallback. Otherwise it starts immediately.
        if (!SPUtils.getInstance().getBoolean("private", false)) {
            Function0<Unit> callback = new ConsentCallback();
            Dialog dialog = new Dialog(ActivityUtils.getTopActivity(), R.style.NormalDialogStyle);
            View view = View.inflate(ActivityUtils.getTopActivity(), R.layout.dialog_privace, null);
            TextView tvContent = view.findViewById(R.id.tv_content);
            String content = tvContent.getText().toString();

            TextView tvAgree = view.findViewById(R.id.tv_agreee);
            TextView tvUnAgree = view.findViewById(R.id.tv_unAgree);

            tvAgree.setOnClickListener(new PrivacyAgreeListener(dialog, callback));

            tvUnAgree.setOnClickListener(new PrivacyDisagreeListener(dialog));

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString spanService = new SpannableString(content);
            ssb.append(spanService);
            // Characters 55 up to 61 of the dialog text become the coloured link. The layout
            // string must be at least 61 characters long or setSpan throws, and these offsets must
            // move if the text changes.
            ssb.setSpan(new PrivacyLinkSpan(this), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getColor(R.color.color_3965F8)), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod routes taps to clickable spans in the text. The transparent
            // highlight hides the tint on the tapped span.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setText(ssb);
            dialog.setContentView(view);
            // The dialog can only be closed through its agree or disagree buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            Intrinsics.checkNotNull(window);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog is 65% of the screen width and as tall as its content.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * .65f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            dialog.show();
        } else {
            startCamera();
        }
        RequestManager requestManager = Glide.with((Context) context);
        String thumb = "";
        ArrayList<AlbumBean> videoList, imageList;
        // From API 29, media lives in the public Movies and Pictures folders. Below that it lives
        // in the "vedio" and "pic" folders under the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
            String picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            videoList = AlbumRepository.listVideos(videoPath);
            imageList = AlbumRepository.listPhotos(picPath);
        } else {
            File dataPath = UVCKit.getAppContext().getExternalFilesDir(null);
            String videoPath = dataPath + File.separator + "vedio";
            String picProfile = dataPath + File.separator + "pic";
            videoList = AlbumRepository.listVideos(videoPath);
            imageList = AlbumRepository.listPhotos(picProfile);
        }
        // The entry with the newest time, photo or video, gives the thumbnail.
        long newest = UNSET;
        // Photos are scanned before videos with a strict greater-than, so on a tie the photo wins.
        // Example: photo time 1000 and video time 1000 keeps the photo. Because newest starts at
        // 0, only entries with a positive time can be chosen.
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                AlbumBean albumBean = imageList.get(i);
                long lastModified = albumBean.getTime();
                String path = albumBean.getPath();
                if (lastModified > newest) {
                    newest = lastModified;
                    thumb = path;
                }
            }
        }
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                AlbumBean albumBean = videoList.get(i);
                long lastModified = albumBean.getTime();
                String path = albumBean.getPath();
                if (lastModified > newest) {
                    newest = lastModified;
                    thumb = path;
                }
            }
        }
        requestManager.load(thumb).placeholder(R.drawable.ic_empty_photo).error(R.drawable.ic_empty_photo).into(viewBinding.filterImage);
        // The rotate button is placed first, and the saved positions may then move other buttons
        // into the root layout.
        applyRotateButtonPosition();
        applyButtonPositions();
        viewBinding.ivScreenRatio.setOnClickListener(new RotateClickListener(this));
        viewBinding.ibtnCapture.setOnClickListener(new TakePhotoClickListener(this));
        viewBinding.ibtnRecording.setOnClickListener(new RecordClickListener(this));
        viewBinding.filterImage.setOnClickListener(new AlbumOpenClickListener(this));
        viewBinding.ivAdjust.setOnClickListener(new ControlPanelToggleListener(this));
        viewBinding.tvAdjustClose.setOnClickListener(new ControlPanelHideListener(this));
        viewBinding.sbBrightness.setOnSeekBarChangeListener(new CameraParamSeekListener(this, UsbCameraManager.PARAM_BRIGHTNESS));
        viewBinding.sbContrast.setOnSeekBarChangeListener(new CameraParamSeekListener(this, UsbCameraManager.PARAM_CONTRAST));
        viewBinding.sbSaturation.setOnSeekBarChangeListener(new CameraParamSeekListener(this, UsbCameraManager.PARAM_SATURATION));
        viewBinding.tvModePhoto.setOnClickListener(new PhotoModeClickListener(this));
        viewBinding.tvModeVideo.setOnClickListener(new VideoModeClickListener(this));
        viewBinding.ivSet.setOnClickListener(new SettingsClickListener(this));
        viewBinding.ivResolutionRatio.setOnClickListener(new ResolutionClickListener(this));
        // The "show_diag" preference is read again on every onResume, so a change made in settings
        // shows up on return.
        boolean show = SPUtils.getInstance().getBoolean("show_diag", false);
        viewBinding.tvDiag.setVisibility(show ? View.VISIBLE : View.GONE);
        // restart the periodic status refresh
        statusHandler.removeCallbacks(statusUpdater);
        // The first status refresh runs one second after setup.
        statusHandler.postDelayed(statusUpdater, 1000L);
        // 快门音
        try {
            // A SoundPool with a single stream, so one shutter sound plays at a time. Any failure
            // is only logged and leaves the sound unavailable.
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            shutterSound = new SoundPool.Builder()
                    .setMaxStreams(1).setAudioAttributes(attrs).build();
            shutterSoundId = shutterSound.load(this, R.raw.shutter, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared manager singleton. It is null until startCamera runs, which is why listeners and
     * callbacks check it first.
     */
    public UsbCameraManager camera;

    /**
     * Invoked after consent. It schedules startCamera 200 ms later on the UI thread and returns
     * Unit as Function0 requires.
     */
    public final class ConsentCallback implements Function0<Unit> {
        @Override
        public final Unit invoke() {
            ThreadUtils.runOnUiThreadDelayed(new ConsentRunnable(this), 200L);
            return Unit.INSTANCE;
        }
    }

    /**
     * Starts the camera once the privacy dialog has been agreed to.
     */
    public final class ConsentRunnable implements Runnable {
        /** ConsentCallback passes itself; the run needs nothing from it. */
        public ConsentRunnable(ConsentCallback callback) {
        }

        @Override
        public final void run() {
            startCamera();
        }
    }

    /**
     * UiHost whose only member is the activity it belongs to.
     */
    public final class CameraUiHost implements UsbCameraManager.UiHost {
        public final MainActivity host = MainActivity.this;
    }

    /**
     * The order of steps matters. The surface listener is attached first, but it ignores events
     * until camera is assigned. The manager is then bound to this activity and configured before
     * release and the new client, and afterwards devices already attached get a camera and a USB
     * permission request. The watchdog is restarted and the runtime permissions are checked last.
     */
    public final void startCamera() {
        if (cameraStarted) return;
        cameraStarted = true;
        previewView.setSurfaceTextureListener(surfaceListener);
        camera = UsbCameraManager.getInstance();
        CameraUiHost uiHost = new CameraUiHost();
        camera.activity = this;
        camera.previewView = previewView;
        camera.uiHost = uiHost;
        camera.lastScanTime = SystemClock.elapsedRealtime();
        SPUtils prefs = SPUtils.getInstance();
        // Auto bandwidth forces factor 1.0. Manual mode reads the saved factor and caps it at 1.0,
        // with no lower bound. Example: a saved 1.5 becomes 1.0, while 0.6 stays 0.6.
        if (prefs.getBoolean("bw_auto", true)) {
            camera.bandwidthFactor = 1.0f;
            camera.autoBandwidth = true;
        } else {
            camera.bandwidthFactor = prefs.getFloat("bandwidth_factor", 1.0f);
            camera.autoBandwidth = false;
            if (camera.bandwidthFactor > 1.0f) camera.bandwidthFactor = 1.0f;
        }
        if (UsbCameraManager.isCompatMode()) {
            camera.width = 640;
            camera.height = 480;
        }
        // Defaults are captured after the compat override, so onDestroy's restore after a
        // bandwidth step returns to 640x480 in compat mode.
        camera.defaultWidth = camera.width;
        camera.defaultHeight = camera.height;
        // release runs on the manager before a new MultiCameraClient replaces cameraClient and is
        // registered.
        camera.release();
        camera.connectListener = new CameraDeviceListener(camera);
        camera.cameraClient = new MultiCameraClient(this, camera.connectListener);
        camera.cameraClient.register();
        camera.cameraClient.openDebug(true);
        List<UsbDevice> existing = camera.cameraClient.getDeviceList(new ArrayList<>());
        if (existing != null && !existing.isEmpty()) {
            // wasOpened is set whenever at least one device is already attached at start.
            camera.wasOpened = true;
            for (UsbDevice device : existing) {
                // Null entries and device ids already in the cameras map are skipped, so a device
                // is never created twice.
                if (device == null || camera.cameras.containsKey(device.getDeviceId())) continue;
                camera.createCamera(device);
                camera.postState(UsbCameraManager.ST_CONNECTING);
                camera.requestPermission(device);
            }
        }
        // The watchdog is removed before it is posted, so only one run is pending, 800 ms out.
        camera.mainHandler.removeCallbacks(camera.watchdogTask);
        camera.mainHandler.postDelayed(camera.watchdogTask, 800L);
        camera.permissionGranted = EasyPermissions.hasPermissions(this, requiredPermissions());
        if (!camera.permissionGranted) requestCameraPermission();
        // In ST_NO_PERMISSION the hint opens this app's settings page, with a toast if no activity
        // handles that intent. In ST_ERROR it resets the retry count and asks USB permission for the
        // first listed device, or posts ST_IDLE when none is attached. Other states ignore the tap.
        viewBinding.linearConnectTips.setOnClickListener(v -> {
            if (camera == null) return;
            if (camera.state == UsbCameraManager.ST_NO_PERMISSION) {
                try {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())));
                } catch (Exception ignore) {
                    // The toast asks the user to grant camera permission in system settings when
                    // the settings page cannot be opened.
                    Toasty.normal(context, "请到系统设置授予相机权限").show();
                }
            } else if (camera.state == UsbCameraManager.ST_ERROR) {
                camera.retryCount = 0;
                camera.appendDiag("RETRY:usb-perm");
                try {
                    List<UsbDevice> list = camera.cameraClient != null ? camera.cameraClient.getDeviceList(new ArrayList<>()) : null;
                    if (list != null && !list.isEmpty()) {
                        camera.postState(UsbCameraManager.ST_CONNECTING);
                        camera.requestPermission(list.get(0));
                    } else camera.postState(UsbCameraManager.ST_IDLE);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * API 30 and above needs camera, audio and read storage. API 29 needs camera, audio and write
     * storage. Older versions need all four from permissions.
     */
    public final String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= 30) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            return Build.VERSION.SDK_INT == 29 ? new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            } : permissions;
        }
    }

    public final void requestCameraPermission() {
        // The callbacks below ignore any result whose request code is not 10010.
        requestPermissions(1, requiredPermissions(), 10010);
    }

    /**
     * They allow at most one permission prompt and one settings redirect from onResume. Both are
     * cleared once the permissions are held.
     */
    public boolean permissionRequested, rationaleShown;

    /**
     * While recording, the switch is refused with a "recording in progress" toast. Choosing the
     * mode already active does nothing.
     */
    public final void setPhotoMode(boolean photo) {
        if (camera != null && camera.recording) {
            Toasty.normal(context, "正在录制").show();
            return;
        }
        if (photoMode == photo) return;
        photoMode = photo;
        updateModeTabs();
    }

    public final void updateModeTabs() {
        MainActivityBinding bind = viewBinding;
        if (bind == null) return;
        boolean photo = photoMode;
        // Opaque black marks the selected tab. 0x99FFFFFF, white at alpha 0x99, marks the other
        // tab.
        int onColor = 0xFF000000, offColor = 0x99FFFFFF;
        bind.tvModePhoto.setTextColor(photo ? onColor : offColor);
        bind.tvModePhoto.setTypeface(null, photo ? Typeface.BOLD : Typeface.NORMAL);
        bind.tvModePhoto.setBackgroundResource(photo ? R.drawable.bg_mode_selected
                : android.R.color.transparent);
        bind.tvModeVideo.setTextColor(photo ? offColor : onColor);
        bind.tvModeVideo.setTypeface(null, photo ? Typeface.NORMAL : Typeface.BOLD);
        bind.tvModeVideo.setBackgroundResource(photo ? android.R.color.transparent
                : R.drawable.bg_mode_selected);
        // INVISIBLE rather than GONE keeps each button's layout slot, so swapping modes does not
        // move constraints that depend on them.
        bind.ibtnCapture.setVisibility(photo ? View.VISIBLE : View.INVISIBLE);
        bind.ibtnRecording.setVisibility(photo ? View.INVISIBLE : View.VISIBLE);
    }

    public LinearLayout topPanel;
    public ConstraintLayout.LayoutParams topPanelParams;

    /**
     * Positions come from "btn_cx_<kind>" and "btn_cy_<kind>". The tag keyed by
     * R.id.iv_screen_ratio stores the view's original parent and params. With no saved position, a
     * moved view is put back into its original parent and the tag is cleared. With a saved
     * position, the view is moved into root once, anchored top-left, and a ViewPositionRestorer is
     * posted with the fractions.
     */
    public static void applySavedPosition(View btn, ConstraintLayout root, String kind) {
        float cx = SPUtils.getInstance().getFloat("btn_cx_".concat(kind), -1f);
        float cy = SPUtils.getInstance().getFloat("btn_cy_".concat(kind), -1f);
        // A negative value in either coordinate, including the default -1, means no saved
        // position.
        if (cx < 0 || cy < 0) {
            Object tag = btn.getTag(R.id.iv_screen_ratio);
            if (tag != null) {
                Object[] orig = (Object[]) tag;
                ViewGroup origParent = (ViewGroup) orig[0];
                ViewGroup.LayoutParams origLp = (ViewGroup.LayoutParams) orig[1];
                ViewGroup current = (ViewGroup) btn.getParent();
                if (current != null) current.removeView(btn);
                if (origParent != null) origParent.addView(btn, origLp);
                btn.setTag(R.id.iv_screen_ratio, null);
            }
            return;
        }
        // The tag check keeps a second call from recording root as the original parent. A view
        // already in root is never tagged, so resetting leaves it where it is.
        if (btn.getTag(R.id.iv_screen_ratio) == null && btn.getParent() != root) {
            ViewGroup originalParent = (ViewGroup) btn.getParent();
            btn.setTag(R.id.iv_screen_ratio, new Object[]{originalParent, btn.getLayoutParams()});
            originalParent.removeView(btn);
            ConstraintLayout.LayoutParams flp = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 0 is ConstraintLayout's parent id, so the view is pinned to the root's top-left and
            // the restorer positions it from there.
            flp.startToStart = 0;
            flp.topToTop = 0;
            root.addView(btn, flp);
        }
        // Posting defers the restorer until after the next layout pass, when the sizes are known.
        btn.post(new ViewPositionRestorer(btn, root, cx, cy));
    }

    /**
     * Seven views are positioned, each read from the "btn_cx_"/"btn_cy_" keys for its kind.
     */
    public final void applyButtonPositions() {
        MainActivityBinding bind = viewBinding;
        ConstraintLayout root = bind.rootView;
        applySavedPosition(bind.ivAdjust, root, "adjust");
        applySavedPosition(bind.ivResolutionRatio, root, "res");
        applySavedPosition(bind.ivSet, root, "set");
        applySavedPosition(bind.segMode, root, "mode");
        // capture and record buttons share one saved position ("capture")
        applySavedPosition(bind.ibtnCapture, root, "capture");
        applySavedPosition(bind.ibtnRecording, root, "capture");
        applySavedPosition(bind.albumThumbBox, root, "album");
    }

    /**
     * Apply the saved preview zoom to the preview view.
     * Only zooms in landscape; portrait stays 1x.
     */
    public final void applyPreviewZoom() {
        if (previewView == null) return;
        float zoom = SPUtils.getInstance().getFloat("preview_zoom", 1.0f);
        // Saved zoom values below 1 are clamped up to 1.
        if (zoom < 1.0f) zoom = 1.0f;
        // A zero width, before layout, counts as portrait, and a square view counts as landscape.
        // Example: zoom 1.5 gives 1.5 at 1920x1080 and 1 at 1080x1920.
        boolean isLandscape = previewView.getWidth() > 0
                && previewView.getWidth() >= previewView.getHeight();
        float applied = isLandscape ? zoom : 1.0f;
        previewView.setScaleX(applied);
        previewView.setScaleY(applied);
    }


    /**
     * Places the rotate button by the "rotate_pos" preference, which defaults to "rb", and moves
     * the album box to the opposite bottom side.
     */
    public final void applyRotateButtonPosition() {
        String pos = SPUtils.getInstance().getString("rotate_pos", "rb");
        ImageButton btn = viewBinding.ivScreenRatio;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The density is rounded to a whole multiplier. Example: density 2.75 gives 3, so m24 is
        // 72 px rather than 66.
        int dp = (int) (dm.density + 0.5f);
        int m24 = 24 * dp, m12 = 12 * dp, m16 = 16 * dp,
                m30 = 30 * dp;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
        // -1 clears each constraint. Every anchor is reset because the params object is reused,
        // and leftover constraints from a previous position would otherwise combine with the new
        // ones.
        lp.baselineToBaseline = -1;
        lp.endToEnd = -1;
        lp.endToStart = -1;
        lp.startToEnd = -1;
        lp.startToStart = -1;
        lp.bottomToBottom = -1;
        lp.bottomToTop = -1;
        lp.topToBottom = -1;
        lp.topToTop = -1;
        lp.rightToRight = -1;
        lp.rightToLeft = -1;
        lp.leftToRight = -1;
        lp.leftToLeft = -1;
        lp.setMargins(0, 0, 0, 0);
        // "lb" is bottom-left. "rt" and "lt" sit below relative_set. "rm" and "lm" are centred
        // vertically on preview_container. "custom" anchors top-left and lets ButtonPositionTask
        // set the margins after layout. Any other value, including "rb", is bottom-right.
        if ("lb".equals(pos)) {
            lp.startToStart = 0;
            lp.bottomToBottom = 0;
            lp.leftMargin = m24;
            lp.bottomMargin = m30;
        } else if ("rt".equals(pos)) {
            lp.endToEnd = 0;
            lp.topToBottom = R.id.relative_set;
            lp.rightMargin = m12;
            lp.topMargin = m12;
        } else if ("lt".equals(pos)) {
            lp.startToStart = 0;
            lp.topToBottom = R.id.relative_set;
            lp.leftMargin = m16;
            lp.topMargin = m12;
        } else if ("rm".equals(pos)) {
            lp.endToEnd = 0;
            lp.topToTop = R.id.preview_container;
            lp.bottomToBottom = R.id.preview_container;
            lp.rightMargin = m24;
        } else if ("lm".equals(pos)) {
            lp.startToStart = 0;
            lp.topToTop = R.id.preview_container;
            lp.bottomToBottom = R.id.preview_container;
            lp.leftMargin = m24;
        } else if ("custom".equals(pos)) {
            lp.startToStart = 0;
            lp.topToTop = 0;
            btn.post(new ButtonPositionTask(btn));
        } else {
            lp.endToEnd = 0;
            lp.bottomToBottom = 0;
            lp.rightMargin = m24;
            lp.bottomMargin = m30;
        }
        btn.setLayoutParams(lp);
        View albumBox = viewBinding.albumThumbBox;
        ConstraintLayout.LayoutParams albLp = (ConstraintLayout.LayoutParams) albumBox.getLayoutParams();
        albLp.endToEnd = -1;
        albLp.startToStart = -1;
        // The album box goes to the right edge only when the button is at bottom-left, and to the
        // left edge in every other case.
        if ("lb".equals(pos)) {
            albLp.endToEnd = 0;
            albLp.setMarginEnd(m24);
            albLp.leftMargin = 0;
        } else {
            albLp.startToStart = 0;
            albLp.leftMargin = m24;
            albLp.rightMargin = 0;
        }
        albumBox.setLayoutParams(albLp);
    }

    /**
     * Keeps tvDiag 10 dp inside the preview's top-left corner. This only happens when both views
     * share a parent, and that parent's params must be FrameLayout params. Example: preview at
     * (0,120) with density 3 gives margins 30 and 150.
     */
    private void repositionDiagText() {
        if (viewBinding == null || previewView == null) return;
        View tv = viewBinding.tvDiag;
        if (tv.getParent() != previewView.getParent()) return;
        int px = previewView.getLeft(), py = previewView.getTop();
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.leftMargin = px + margin;
        lp.topMargin = py + margin;
        tv.setLayoutParams(lp);
    }

    /**
     * From API 29 the saved JPEG is handed to the media scanner with no completion callback. Below
     * that it is decoded and passed to MediaSaver. The UI work is posted to the main handler: it
     * loads the new thumbnail, shows a toast, and bumps the thumbnail to 1.35x for 110 ms before
     * ScaleResetTask returns it to 1x.
     */
    public final void showPhotoSaved(String imagePath, boolean heavyScale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MediaScannerConnection.scanFile(context, new String[]{imagePath}, new String[]{"image/jpeg"}, null);
            } catch (Exception ignore) {
            }
        } else {
            Log.d("SaveUtils", "saveImgToAlbum() imageFile = [" + imagePath + "]");
            try {
                MediaSaver.saveToAlbum(context, BitmapFactory.decodeFile(imagePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainHandler.post(() -> {
            Glide.with((Context) context)
                    .load(imagePath)
                    .placeholder(R.drawable.ic_empty_photo)
                    .error(R.drawable.ic_empty_photo)
                    .into(viewBinding.filterImage);
            // heavyScale selects the longer success message, which says a low-resolution shot was
            // enlarged to 1280 wide.
            String msg = heavyScale ? "拍照成功（低清已放大至1280宽）" : "拍照成功";
            Toasty.normal(context, msg).show();
            try { ImageView thumb = viewBinding.filterImage;
                  thumb.animate().scaleX(1.35f).scaleY(1.35f).setDuration(110)
                       .withEndAction(new ScaleResetTask(thumb)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Layout and zoom are reapplied from preferences on every resume. Once the camera has started,
     * this also handles permission checks, the stale-preview probe and the connect hint.
     */
    @Override
    public final void onResume() {
        super.onResume();
        applyRotateButtonPosition();
        applyPreviewZoom();
        applyButtonPositions();
        if (camera != null && cameraStarted) {
            if (!EasyPermissions.hasPermissions(this, requiredPermissions())) {
                camera.permissionGranted = false;
                boolean permanentlyDenied = false;
                try {
                    // A false rationale answer for CAMERA is treated as permanently denied, which
                    // sends the user to app settings once. Otherwise the permissions are requested
                    // once.
                    permanentlyDenied = !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                } catch (Exception ignore) {
                }
                if (permanentlyDenied) {
                    if (!rationaleShown) {
                        rationaleShown = true;
                        PermissionHelper.openAppSettings(this);
                    }
                } else if (!permissionRequested) {
                    permissionRequested = true;
                    requestCameraPermission();
                }
            } else {
                camera.permissionGranted = true;
                permissionRequested = false;
                rationaleShown = false;
            }
            // skipNextResumeProbe lasts for a single resume. It is cleared here whether or not it
            // was set.
            boolean ownUi = camera.skipNextResumeProbe;
            camera.skipNextResumeProbe = false;
            if (ownUi) {
                camera.appendDiag("RSM: own-ui skip");
            } else if (!camera.recording && camera.isCameraOpened() && camera.camera != null && !camera.resizing && camera.stopTime > 0) {
                long coverStuck = System.currentTimeMillis() - camera.stopTime;
                long frameGain;
                if (camera.stopFrameCount >= 0) {
                    try {
                        frameGain = camera.camera.getFrameCount() - camera.stopFrameCount;
                    } catch (Exception e) {
                        frameGain = -1;
                    }
                } else {
                    frameGain = -1;
                }
                // stopTime and stopFrameCount are reset so each stop is probed at most once.
                camera.stopTime = 0;
                camera.stopFrameCount = -1;
                // Frames per second gained while stopped must be at least 8. Example: covered 5000
                // ms with +50 frames gives 10, so the camera is healthy and skipped. +30 frames
                // gives 6, so recoverCamera runs. An unknown gain of -1 counts as stale. Stops of
                // 1000 ms or less do nothing. Math.max guards the division.
                boolean hasActivity = frameGain >= 0 && (frameGain * 1000 / Math.max(coverStuck, 1)) >= 8;
                if (coverStuck > 1000L && hasActivity) {
                    camera.appendDiag("RSM-PROBE: cover" + (coverStuck / 1000) + "s healthy(+" + frameGain + "f) skip");
                } else if (coverStuck > 1000L) {
                    long sec = coverStuck / 1000;
                    camera.appendDiag("RSM-PROBE: cover" + sec + "s stale(+" + frameGain + "f) rw");
                    camera.recoverCamera("cover-stale(" + sec + "s," + frameGain + "f)");
                }
            }
            if (camera.isCameraOpened()) {
                viewBinding.linearConnectTips.setVisibility(View.GONE);
            } else {
                viewBinding.linearConnectTips.setVisibility(View.VISIBLE);
                // The recording clock is hidden while no camera is open.
                viewBinding.tvTime.setVisibility(View.GONE);
            }
        }
        if (viewBinding != null) {
            boolean diag = SPUtils.getInstance().getBoolean("show_diag", false);
            viewBinding.tvDiag.setVisibility(diag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The status refresh runs only between onStart and onStop, and removing first avoids a second
     * chain.
     */
    @Override
    public final void onStart() {
        super.onStart();
        statusHandler.removeCallbacks(statusUpdater);
        statusHandler.postDelayed(statusUpdater, 1000L);
    }

    /**
     * Records when the screen was covered and the camera's frame count at that moment, for
     * onResume's probe. The count is -1 when there is no camera or reading it fails.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (camera != null) {
            camera.stopTime = System.currentTimeMillis();
            try {
                camera.stopFrameCount = camera.camera != null ? camera.camera.getFrameCount() : -1;
            } catch (Exception e) {
                camera.stopFrameCount = -1;
            }
        }
        statusHandler.removeCallbacks(statusUpdater);
    }

    /**
     * Minutes are not wrapped at 60. Example: 3,725,000 ms gives "62:05".
     */
    private static String formatTime(long millis) {
        int total = (int) (millis / 1000),
                minutes = total / 60,
                seconds = total % 60;
        return new DecimalFormat("00").format(minutes) + ":" + new DecimalFormat("00").format(seconds);
    }

    /**
     * When set, onNewIntent skips reconnecting to the first device.
     */
    public boolean ignoreIntents;

    /**
     * Example: a 1280x720 preview at 29.6 fps in auto bandwidth reads "CONN · 1280x720 · 30fps ·
     * bw-auto1.0". The fps is rounded by adding 0.5 before truncating.
     */
    private String buildStatusText() {
        StringBuilder sb = new StringBuilder();
        sb.append("CONN");
        // resolution
        try {
            if (camera.camera != null && camera.camera.getCameraRequest() != null) {
                sb.append(" · ").append(camera.camera.getCameraRequest().getPreviewWidth())
                        .append("x").append(camera.camera.getCameraRequest().getPreviewHeight());
            }
        } catch (Exception ignore) {
        }
        sb.append(" · ").append((int) (camera.fps + 0.5f)).append("fps");
        sb.append(camera.autoBandwidth ? " · bw-auto" : " · bw");
        sb.append(camera.bandwidthFactor);
        if (camera.recording) sb.append(" · REC");
        // Waiting for the first frame takes precedence over recovery notes. More than 3 recoveries
        // asks the user to replug.
        if (camera.frameCount <= 0) {
            sb.append(" · wait-ff");
        } else if (camera.recoveryCount > 3) {
            sb.append(" · heal-stop: replug");
        } else if (camera.recoveryCount > 0) {
            sb.append(" · healed-x").append(camera.recoveryCount);
        }
        // Shown when auto bandwidth has reached step 3 and the frame rate is still between 0 and
        // 12 fps.
        if (camera.autoBandwidth && camera.bandwidthStep == 3
                && camera.fps > 0f && camera.fps < 12f) {
            sb.append(" · bw-floor: manual");
        }
        return sb.toString();
    }

    /**
     * The manager outlives this activity, so its references to this activity and its views are
     * dropped and its counters are reset. The next startCamera then starts from the initial
     * values, with frameCount back at -1. A manager already bound to a newer screen is left to
     * that screen. A size left by a bandwidth step goes back to the default.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pending status and timer runs are dropped so they do not touch this destroyed activity's
        // views.
        statusHandler.removeCallbacks(statusUpdater);
        try {
            if (shutterSound != null) {
                shutterSound.release();
                shutterSound = null;
            }
        } catch (Exception ignore) {
        }
        mainHandler.removeCallbacks(recordTimerTask);
        if (camera != null && camera.activity == this) {
            camera.release();
            camera.uiHost = null;
            camera.activity = null;
            camera.previewView = null;
            camera.state = UsbCameraManager.ST_IDLE;
            camera.wasOpened = false;
            camera.surfaceReady = false;
            camera.connectListener = null;
            camera.retryCount = 0;
            camera.failCount = 0;
            camera.backoffUntil = 0;
            camera.openingStartTime = 0;
            camera.permissionGranted = false;
            camera.lastOpenState = false;
            camera.openedTime = 0;
            camera.frameCount = -1;
            camera.lastFrameTime = 0;
            camera.fps = 0;
            camera.fpsSampleTime = 0;
            camera.fpsSampleFrames = 0;
            camera.recoveryCount = 0;
            camera.lastRecoveryTime = 0;
            camera.healthyStartTime = 0;
            if (camera.bandwidthStep > 0 && camera.bandwidthStep <= 3) {
                camera.width = camera.defaultWidth;
                camera.height = camera.defaultHeight;
            }
            camera.bandwidthStep = 0;
            camera.slowSampleCount = 0;
            camera.nextBandwidthUpTime = 0;
            camera.lastBandwidthUpTime = 0;
            camera.resizing = false;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ignoreIntents) return;
        if (camera != null) camera.tryConnectFirstDevice();
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request from requestCameraPermission is handled here, and only when the
        // camera itself is among the granted permissions.
        if (requestCode != 10010) return;
        if (camera != null && perms.contains(Manifest.permission.CAMERA)) {
            camera.permissionGranted = true;
            camera.tryConnectFirstDevice();
        }
    }

    /**
     * A denied camera permission sends the user to app settings. Otherwise a denied microphone
     * permission warns that video narration is unavailable, ahead of the storage warning.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode != 10010) return;
        if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
            PermissionHelper.openAppSettings(this);
        } else if (perms != null && !perms.isEmpty()) {
            if (perms.contains(Manifest.permission.RECORD_AUDIO)) {
                Toasty.normal(context, "未授予麦克风权限，录像解说不可用").show();
            } else {
                Toasty.normal(context, "未授予存储权限，部分功能不可用").show();
            }
        }
    }

}
