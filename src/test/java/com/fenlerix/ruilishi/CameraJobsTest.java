/*
 * Tests the camera screen's controls on Robolectric's USB layer. Each test resets the preferences
 * and the UsbCameraManager singleton, registers a UsbDevice built by the shadow layer, launches
 * MainActivity and hands the preview a surface, after which the manager opens the camera if the
 * device is listed. Tests press buttons through the view binding and check files in Pictures and
 * Movies, toasts, the manager's fields and the camera's request and rotation. Time moves by idling
 * the main looper for exact durations, so the flash, the recording clock, failure delays and
 * reopen waits are checked to the millisecond. Where work runs off the main thread, the tests also
 * sleep real time.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenlerix.ruilishi.util.AlbumRepository;
import app.camera.UsbCameraManager;
import app.camera.ui.PhotoUpscaleTask;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.render.env.RotateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The camera screen's photo, video, mode, adjust, resolution and rotate buttons. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow.newInstanceOf skips the constructor, so the device's name is filled in by reflection
     * in setUp.
     */
    final UsbDevice dev = Shadow.newInstanceOf(UsbDevice.class);
    ActivityController<MainActivity> screen;
    MainActivity a;
    UsbCameraManager mgr;

    @Before
    public void setUp() {
        Utils.init(app);
        // clear(true) commits synchronously, so values such as photo_upscale, compat_mode or the
        // rotation angle from an earlier test are gone before this launch.
        SPUtils.getInstance().clear(true);
        UsbCameraManager.instance = null;
        idle(60_000);
        ReflectionHelpers.setField(dev, "mName", "/dev/bus/usb/001/002");
        shadowOf(app).grantPermissions(PERMS);
        // The consent flag is written after the clear, so the launch goes straight to the camera.
        SPUtils.getInstance().put("private", true);
    }

    /** Started from the launcher; with a camera attached, the preview gets its surface and opens. */
    void start(boolean attached) {
        // A device added before launch is found by the manager at start, with no attach broadcast.
        if (attached) usb().addOrUpdateUsbDevice(dev, true);
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        a = screen.get();
        mgr = a.camera;
        // No TextureView surface is created in a test, so the listener is called directly with a
        // null texture and a 1280x720 size. The 4 s idle covers the open, and the assertion
        // requires the camera to be open exactly when a device was attached.
        a.previewView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 1280, 720);
        idle(4000);
        assertEquals(attached, mgr.isCameraOpened());
    }

    org.robolectric.shadows.ShadowUsbManager usb() {
        return shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static File dir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    static int[] size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image size. If the file cannot be decoded,
        // BitmapFactory leaves -1 in both fields.
        BitmapFactory.decodeFile(f.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void photoButtonSavesAJpegUnderPicturesAndLoadsTheThumbnail() {
        start(false);
        a.viewBinding.ibtnCapture.performClick();
        assertEquals("请连接USB摄像头", toast());

        usb().addOrUpdateUsbDevice(dev, true);
        // The device was added after launch, so the attach broadcast tells the manager about it; 4
        // s covers the open.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
        idle(4000);
        a.viewBinding.ibtnCapture.performClick();
        // The shadow sound player records which raw resources were played.
        assertTrue(shadowOf(a.shutterSound).wasResourcePlayed(R.raw.shutter));
        assertEquals(View.VISIBLE, a.viewBinding.viewFlash.getVisibility());
        idle(300);
        assertEquals(View.INVISIBLE, a.viewBinding.viewFlash.getVisibility());
        File[] pics = dir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pics.length);
        assertTrue(pics[0].getName(), pics[0].getName().matches("pic_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        assertEquals(1280, size(pics[0])[0]);
        assertEquals(720, size(pics[0])[1]);
        assertEquals("拍照成功", toast());
        // Glide stores its request on the target view under this tag; the request's model field is
        // the path the thumbnail loads.
        Object request = a.viewBinding.filterImage.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertEquals(pics[0].getPath(), ReflectionHelpers.getField(request, "model"));

        a.viewBinding.ibtnCapture.performClick();
        mgr.camera.closeCamera(); // the camera drops out before it takes the shot
        // The 300 ms idle lets the failed capture report back, and the failure toast replaces the
        // success one.
        idle(300);
        assertEquals("拍照失败，请重试", toast());
    }

    @Test
    public void upscaleBringsSmallPhotosUpByTheLargerRatio() throws Exception {
        SPUtils.getInstance().put("photo_upscale", true);
        SPUtils.getInstance().put("compat_mode", true); // the camera opens at 640x480
        start(true);
        a.viewBinding.ibtnCapture.performClick();
        // String.valueOf covers the null returned before any toast is shown.
        for (int i = 0; i < 300 && !String.valueOf(toast()).startsWith("拍照成功"); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("拍照成功（低清已放大至1280宽）", toast());
        File pic = dir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertEquals(1280, size(pic)[0]);
        assertEquals(960, size(pic)[1]);

        // Only the short side falls short: it alone sets the ratio. At the target: left alone.
        int[][] cases = {{1280, 600, 1536, 720}, {1280, 720, 1280, 720}};
        for (int[] c : cases) {
            File f = new File(app.getCacheDir(), c[0] + "x" + c[1] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // run() is called on the test thread and idle(0) runs whatever it posts; the file is
            // checked at the same path, so it is rewritten in place.
            new PhotoUpscaleTask(a, f.getPath()).run();
            idle(0);
            assertEquals(c[2], size(f)[0]);
            assertEquals(c[3], size(f)[1]);
        }
    }

    @Test
    public void recordButtonRecordsUntilTappedAgainWithTheTimeShown() {
        start(true);
        a.viewBinding.tvModeVideo.performClick();
        a.viewBinding.ibtnRecording.performClick();
        idle(61_700); // the shown second may lag by up to half a second
        assertTrue(mgr.recording);
        assertEquals(View.VISIBLE, a.viewBinding.tvTime.getVisibility());
        assertEquals("01:01", a.viewBinding.tvTime.getText().toString());

        a.viewBinding.ibtnRecording.performClick();
        idle(100);
        assertFalse(mgr.recording);
        assertEquals(View.GONE, a.viewBinding.tvTime.getVisibility());
        assertEquals("录制成功", toast());
        File movies = dir(Environment.DIRECTORY_MOVIES);
        File[] videos = movies.listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName(), videos[0].getName().matches("vedio_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
        assertTrue(videos[0].length() > 1000);
        // The repository the album uses lists the new video from the Movies folder.
        assertEquals(videos[0].getPath(), AlbumRepository.listVideos(movies.getPath()).get(0).getPath());
    }

    /** A camera that takes the record request and never answers it. */
    static final class SilentCamera extends CameraUVC {
        ICaptureCallBack callBack;
        boolean stopped;

        SilentCamera(Context ctx, UsbDevice d) {
            super(ctx, d);
        }

        @Override
        public boolean isCameraOpened() {
            return true;
        }

        @Override
        public void captureVideoStart(ICaptureCallBack cb, String path, long durationInSec) {
            callBack = cb;
        }

        @Override
        public void captureVideoStop() {
            stopped = true;
        }
    }

    @Test
    public void recordingThatNeverBeginsEndsAfterTheFlushAndReleaseDelays() {
        start(true);
        SilentCamera silent = new SilentCamera(a, dev);
        // The manager's camera field is replaced directly, so the record request reaches
        // SilentCamera.
        mgr.camera = silent;
        a.viewBinding.ibtnRecording.performClick();
        idle(3400); // 2 s for the begin, then 1.5 s before the finish is told
        assertNull(toast());
        assertNotNull(mgr.pendingStopCallback);
        idle(200);
        assertEquals("录像失败，请重试", toast());
        assertNull(mgr.pendingStopCallback);

        // A begin that comes after that is stopped at once.
        silent.callBack.onBegin();
        assertFalse(mgr.recording);
        assertTrue(silent.stopped);
    }

    @Test
    public void modeTabsSwapTheButtonsButNotWhileRecording() {
        start(true);
        a.viewBinding.tvModeVideo.performClick();
        assertEquals(View.INVISIBLE, a.viewBinding.ibtnCapture.getVisibility());
        assertEquals(View.VISIBLE, a.viewBinding.ibtnRecording.getVisibility());
        a.viewBinding.ibtnRecording.performClick();
        idle(100);
        a.viewBinding.tvModePhoto.performClick();
        assertEquals("正在录制", toast());
        assertEquals(View.VISIBLE, a.viewBinding.ibtnRecording.getVisibility());

        a.viewBinding.ibtnRecording.performClick();
        idle(100);
        a.viewBinding.tvModePhoto.performClick();
        assertEquals(View.VISIBLE, a.viewBinding.ibtnCapture.getVisibility());
        assertEquals(View.INVISIBLE, a.viewBinding.ibtnRecording.getVisibility());
    }

    @Test
    public void adjustPanelShowsAndSetsTheCamerasPictureControls() {
        start(true);
        mgr.camera.setContrast(30);
        mgr.camera.setSaturation(70);
        View panel = a.viewBinding.panelAdjust;
        a.viewBinding.ivAdjust.performClick();
        // The 300 ms idle lets the panel finish showing before its state is read.
        idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(50, a.viewBinding.sbBrightness.getProgress());
        assertEquals(30, a.viewBinding.sbContrast.getProgress());
        assertEquals(70, a.viewBinding.sbSaturation.getProgress());
        a.viewBinding.sbBrightness.setProgress(80);
        assertEquals(80, (int) mgr.camera.getBrightness());
        assertEquals(30, (int) mgr.camera.getContrast());

        a.viewBinding.tvAdjustClose.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        a.viewBinding.ivAdjust.performClick();
        idle(300);
        int[] at = new int[2];
        // Window coordinates match what Activity.dispatchTouchEvent expects for this full-window
        // activity.
        panel.getLocationInWindow(at);
        touch(at[0] + panel.getWidth() / 2f, at[1] + panel.getHeight() / 2f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A tap 5 px below the panel's bottom edge is outside it and hides it, while the tap at
        // its centre did not.
        touch(at[0] + panel.getWidth() / 2f, at[1] + panel.getHeight() + 5);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * A DOWN and an UP at one point 50 ms apart with no move form a tap; the 150 ms idle runs any
     * hide the tap posts.
     */
    void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(150);
    }

    @Test
    public void resolutionDialogListsTheCamerasSizesAndReopensAtThePickedOne() {
        start(true);
        pickResolution(1, "640x480");
        assertFalse(a.alertDialog.isShowing());
        assertEquals(640, mgr.camera.getCameraRequest().getPreviewWidth());
        assertEquals(480, mgr.camera.getCameraRequest().getPreviewHeight());
        assertEquals(2, mgr.state);
        assertEquals(View.GONE, a.viewBinding.linearConnectTips.getVisibility());

        // The device still offers the size it ran at first, and goes back to it.
        pickResolution(0, "1280x720");
        assertEquals(1280, mgr.camera.getCameraRequest().getPreviewWidth());
        assertEquals(720, mgr.camera.getCameraRequest().getPreviewHeight());
    }

    /** Picks the size at position in the resolution dialog and waits for the reopen. */
    void pickResolution(int position, String size) {
        a.viewBinding.ivResolutionRatio.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog);
        assertEquals(2, list.getCount());
        assertEquals("1280x720", list.getItemAtPosition(0));
        assertEquals(size, list.getItemAtPosition(position));
        // performItemClick needs a row view, which is built here from the list's adapter. The 2 s
        // idle covers the close and the reopen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(2000);
        assertTrue(mgr.isCameraOpened());
    }

    @Test
    public void rotateButtonTurnsTheCameraImageAQuarterATap() {
        start(true);
        assertEquals(RotateType.ANGLE_0, ReflectionHelpers.getField(mgr.camera, "rotateType"));
        a.viewBinding.ivScreenRatio.performClick();
        assertEquals(RotateType.ANGLE_90, ReflectionHelpers.getField(mgr.camera, "rotateType"));
        assertEquals(90, SPUtils.getInstance().getInt("image_rotate_angle"));
        a.viewBinding.ivScreenRatio.performClick();
        assertEquals(RotateType.ANGLE_180, ReflectionHelpers.getField(mgr.camera, "rotateType"));
        assertEquals(180, SPUtils.getInstance().getInt("image_rotate_angle"));

        // A reopen at another size keeps the angle, and the next tap goes on from it.
        pickResolution(1, "640x480");
        assertEquals(RotateType.ANGLE_180, ReflectionHelpers.getField(mgr.camera, "rotateType"));
        a.viewBinding.ivScreenRatio.performClick();
        assertEquals(RotateType.ANGLE_270, ReflectionHelpers.getField(mgr.camera, "rotateType"));
    }

    @Test
    public void slowStreamStepsBandwidthDownThenResolutionThenStops() {
        start(true);
        // About 7.5 fps: the device drops out of the USB list three frames in four.
        long end = SystemClock.uptimeMillis() + 60_000;
        // Each cycle is 33 ms listed and 99 ms unlisted, 132 ms in all. The device stays listed
        // while the manager resizes or is closed.
        while (SystemClock.uptimeMillis() < end) {
            usb().addOrUpdateUsbDevice(dev, true);
            idle(33);
            if (mgr.resizing || !mgr.isCameraOpened()) continue; // the reopen needs the device
            usb().removeUsbDevice(dev);
            idle(99);
        }
        usb().addOrUpdateUsbDevice(dev, true);
        idle(2000);
        assertEquals(3, mgr.bandwidthStep);
        assertEquals(0.5f, mgr.bandwidthFactor, 0f);
        // The factor is checked on the camera as well, to show the manager passed it down.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(mgr.camera, "bandwidthFactor"), 0f);
        assertEquals(640, mgr.camera.getCameraRequest().getPreviewWidth());
        assertEquals(480, mgr.camera.getCameraRequest().getPreviewHeight());
        assertTrue(mgr.isCameraOpened());

        // The screen is closed and opened again: the stepped-down size is not its new default.
        screen.pause().stop().destroy();
        start(true);
        assertEquals(1280, mgr.defaultWidth);
        assertEquals(720, mgr.camera.getCameraRequest().getPreviewHeight());
    }
}
