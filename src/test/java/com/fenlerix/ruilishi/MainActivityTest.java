/*
 * Tests MainActivity's start-up and USB life cycle: privacy consent, runtime permission requests,
 * the app settings page, saved layout preferences, attach, detach and USB permission broadcasts,
 * and the recovery that reopens a stalled camera on resume or from a watchdog. Helpers act for the
 * user and the system. They change ShadowUsbManager's device list and send the matching broadcast,
 * answer permission prompts through onRequestPermissionsResult, and hand the preview its surface.
 * The manager's numeric state is checked in these tests as 0 after a detach, 1 while connecting, 2
 * once open, 3 without the camera permission and 4 after USB permission is refused. A stall is the
 * device leaving the USB list with no detach broadcast.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.UsbCameraManager;

import com.jiangdg.usb.USBMonitor;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.util.PerimissionDialogUtil;
import com.fenlerix.ruilishi.view.PermissionDesDialog;
import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.fenlerix.ruilishi.databinding.MainActivityBinding;

import java.time.Duration;
import java.util.Arrays;

/** The camera screen as the launcher starts it, on the USB camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // utilcode and the camera manager are process-wide: point them at this test's app.
        Utils.init(app);
        SPUtils.getInstance().clear(true);
        UsbCameraManager.instance = null;
        PerimissionDialogUtil.dismissPermissDesDialog();
        idle(60_000); // the device has been up a while, as a phone's clock has
    }

    UsbManager usb() {
        return (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    static UsbDevice device() {
        // Shadow.newInstanceOf skips the constructor, so the device name is set by reflection.
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", "/dev/bus/usb/001/002");
        return d;
    }

    /**
     * The list changes first, so code reacting to the broadcast finds the device; 100 ms lets the
     * receiver run.
     */
    void plug(UsbDevice d, boolean usbGranted) {
        shadowOf(usb()).addOrUpdateUsbDevice(d, usbGranted);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        idle(100);
    }

    void unplug(UsbDevice d) {
        shadowOf(usb()).removeUsbDevice(d);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        idle(100);
    }

    /** The user's answer to the system's USB permission prompt. */
    void answerUsb(UsbDevice d, boolean granted) {
        // Only a grant updates the shadow's permission for the device, so a later permission check
        // agrees with the answer in the broadcast.
        if (granted) shadowOf(usb()).addOrUpdateUsbDevice(d, true);
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, d)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle(100);
    }

    /** The preview's TextureView gets its surface, as the window draws it on a device. */
    static void surface(MainActivity a) {
        a.previewView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 1280, 720);
        idle(0);
    }

    /** A consented start with the camera granted: the camera screen with an open camera. */
    ActivityController<MainActivity> openCamera(UsbDevice dev) {
        // Granting, consenting and listing the device before launch lets the first surface lead
        // straight to an open camera within the 4 s idle.
        shadowOf(app).grantPermissions(PERMS);
        SPUtils.getInstance().put("private", true);
        shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
        ActivityController<MainActivity> c = launch();
        surface(c.get());
        idle(4000);
        assertTrue(c.get().camera.isCameraOpened());
        return c;
    }

    /** The user leaves the screen for ms and comes back; the resume probe reads the wall clock. */
    static void away(ActivityController<MainActivity> c, long ms) throws InterruptedException {
        c.pause().stop();
        idle(ms);
        // The looper clock and the wall clock are separate. A real sleep of at most 1.1 s also
        // moves the wall clock the probe reads, without making a 5000 ms absence take five real
        // seconds.
        Thread.sleep(Math.min(ms, 1100));
        c.restart().resume();
        idle(0);
    }

    /** The user's answer to the system's request for the runtime permissions. */
    static void answer(MainActivity a, int result) {
        // Answers the latest recorded request with one result for every permission in it, so it
        // must follow a request.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle(0);
    }

    /** How many times the app's settings page was opened since the last call. */
    static int settingsPages(MainActivity a) {
        int n = 0;
        // getNextStartedActivity takes each intent off the queue, so each call counts only starts
        // since the last one, and every other started intent is dropped too.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) n++;
        }
        return n;
    }

    /** Frames stop coming while the device still looks open (a stalled stream). */
    void stall(UsbDevice dev) {
        shadowOf(usb()).removeUsbDevice(dev);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<MainActivity> launch() {
        // setup runs create, start and resume; idle(0) then runs what they posted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle(0);
        return c;
    }

    @Test
    public void firstStartAsksForPrivacyConsentLaterStartsGoStraightToTheCamera() {
        shadowOf(app).grantPermissions(PERMS);
        MainActivity a = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNull(a.camera);

        // The link in the text opens the privacy page, a page shipped with the app.
        TextView content = privacy.findViewById(R.id.tv_content);
        // getSpans returns the clickable spans touching characters 55 to 61 of the dialog text;
        // the offsets tie the test to the current wording.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(55, 61, ClickableSpan.class);
        links[0].onClick(content);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        privacy.findViewById(R.id.tv_agreee).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("private"));
        idle(200);
        assertTrue(a.cameraStarted);
        assertEquals(a, a.camera.activity);

        // Shown dialogs are counted before and after the second launch, so one new dialog would
        // fail the test.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = launch().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(again.cameraStarted);
    }

    @Test
    @Config(qualifiers = "land")
    public void savedRotatePlaceButtonPositionsAndZoomAreApplied() {
        SPUtils sp = SPUtils.getInstance();
        sp.put("private", true);
        sp.put("rotate_pos", "rt");
        sp.put("preview_zoom", 1.5f);
        sp.put("btn_cx_set", 0.5f);
        sp.put("btn_cy_set", 0.5f);
        shadowOf(app).grantPermissions(PERMS);
        MainActivityBinding b = launch().get().viewBinding;
        idle(100);
        ConstraintLayout.LayoutParams rotate = (ConstraintLayout.LayoutParams) b.ivScreenRatio.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, rotate.endToEnd);
        // The button is tied to the parent's end and below relative_set, and its bottom constraint
        // is cleared.
        assertEquals(R.id.relative_set, rotate.topToBottom);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, rotate.bottomToBottom);
        assertEquals(1.5f, b.cameraView.getScaleX(), 0f);
        // The settings button leaves the top bar for the screen, centred where it was saved.
        assertSame(b.rootView, b.ivSet.getParent());
        // These checks make sure the layout ran in landscape with a measured button before the
        // centres are compared within 1 px.
        assertTrue(b.rootView.getWidth() > b.rootView.getHeight() && b.ivSet.getWidth() > 0);
        assertEquals(b.rootView.getWidth() / 2f, b.ivSet.getLeft() + b.ivSet.getWidth() / 2f, 1f);
        assertEquals(b.rootView.getHeight() / 2f, b.ivSet.getTop() + b.ivSet.getHeight() / 2f, 1f);
    }

    @Test
    public void attachedCameraGetsReadyAndDetachGoesBackToTheConnectHint() {
        shadowOf(app).grantPermissions(PERMS);
        SPUtils.getInstance().put("private", true);
        SPUtils.getInstance().put("show_diag", true);
        MainActivity a = launch().get();
        View hint = a.viewBinding.linearConnectTips;
        TextView tip = a.viewBinding.tvConnectTip;
        assertEquals(View.VISIBLE, hint.getVisibility());
        UsbDevice dev = device();
        plug(dev, true);
        assertEquals(1, a.camera.state);
        assertEquals("正在连接摄像头…", tip.getText().toString());
        surface(a);
        idle(4000);
        assertEquals(2, a.camera.state);
        assertTrue(a.cameraReady);
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(a.viewBinding.tvDiag.getText().toString().startsWith("CONN · 1280x720 · "));

        unplug(dev);
        assertEquals(0, a.camera.state);
        assertFalse(a.cameraReady);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("摄像头已断开，请重新连接USB摄像头", tip.getText().toString());
        idle(1000);
        assertEquals("NC", a.viewBinding.tvDiag.getText().toString());
    }

    @Test
    public void attachIntentReachesTheOpenScreenAndConnectsTheCamera() {
        Intent attach = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(attach, PackageManager.GET_META_DATA).activityInfo;
        assertEquals(MainActivity.class.getName(), info.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        assertEquals(R.xml.device_filter, info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        shadowOf(app).grantPermissions(PERMS);
        SPUtils.getInstance().put("private", true);
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        surface(a);
        UsbDevice dev = device();
        shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
        c.newIntent(attach.putExtra(UsbManager.EXTRA_DEVICE, dev));
        // The intent adds the device to the manager's cameras map at once, keyed by device id.
        assertTrue(a.camera.cameras.containsKey(dev.getDeviceId())); // before the watchdog's next scan
        idle(3000);
        assertTrue(a.camera.isCameraOpened());
        assertEquals(2, a.camera.state);
    }

    @Test
    public void anOldScreenDestroyedLateLeavesTheNewScreensCamera() {
        ActivityController<MainActivity> old = openCamera(device());
        MainActivity fresh = launch().get();
        surface(fresh);
        idle(4000);
        old.pause().stop().destroy();
        idle(1000);
        assertSame(fresh, fresh.camera.activity);
        assertTrue(fresh.camera.isCameraOpened());
        assertEquals(2, fresh.camera.state);
    }

    @Test
    public void refusedUsbPermissionOffersARetryOnTheHint() {
        shadowOf(app).grantPermissions(PERMS);
        SPUtils.getInstance().put("private", true);
        MainActivity a = launch().get();
        surface(a);
        UsbDevice dev = device();
        plug(dev, false);
        answerUsb(dev, false);
        idle(9000); // the manager asks again once the first request has settled
        answerUsb(dev, false);
        idle(1000);
        assertEquals(4, a.camera.state);
        assertEquals("USB权限被拒绝，点击重试", a.viewBinding.tvConnectTip.getText().toString());

        a.viewBinding.linearConnectTips.performClick();
        assertTrue(a.camera.requestingPermission);
        answerUsb(dev, true);
        idle(3000);
        assertTrue(a.camera.isCameraOpened());
        assertEquals(2, a.camera.state);
    }

    @Test
    public void deniedCameraPermissionSendsToSettingsGrantedConnects() {
        SPUtils.getInstance().put("private", true);
        UsbDevice dev = device();
        shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
        MainActivity a = launch().get();
        surface(a);
        // The explanation dialog comes up over the system's request.
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain instanceof PermissionDesDialog && explain.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(10010, asked.requestCode);
        // Never asked before reads as "don't ask again": onResume opens the settings page once.
        assertEquals(1, settingsPages(a));

        // A denial closes the explanation and opens no further settings page, because the count
        // stays at the one from onResume.
        answer(a, PackageManager.PERMISSION_DENIED);
        assertFalse(explain.isShowing());
        assertEquals(1, settingsPages(a));
        // Without the permission the hint says so, and a tap on it opens the settings page too.
        idle(1000);
        // State 3 is the no-permission state, and the tap on the hint is the one settings page
        // counted next.
        assertEquals(3, a.camera.state);
        assertFalse(a.camera.isCameraOpened());
        a.viewBinding.linearConnectTips.performClick();
        assertEquals(1, settingsPages(a));

        shadowOf(app).grantPermissions(PERMS);
        // A grant answered through the same callback lets the manager open the camera.
        answer(a, PackageManager.PERMISSION_GRANTED);
        idle(3000);
        assertTrue(a.camera.isCameraOpened());
        assertEquals(2, a.camera.state);
    }

    @Test
    public void resumeAsksForTheCameraPermissionOnceAfterEachDenial() throws Exception {
        SPUtils.getInstance().put("private", true);
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        // The launch's request is denied, which adds the denial's settings page to onResume's.
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(2, settingsPages(a)); // onResume's, then the denial's
        away(c, 1000);
        assertEquals(0, settingsPages(a));

        // Denied but askable again: one more request, not one per resume.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        int explained = explanations();
        away(c, 1000);
        assertEquals(explained + 1, explanations());
        answer(a, PackageManager.PERMISSION_DENIED);
        away(c, 1000);
        assertEquals(explained + 1, explanations());

        shadowOf(app).grantPermissions(PERMS);
        away(c, 1000);
        // Once granted, the manager records it and both request flags in the activity are cleared.
        assertTrue(a.camera.permissionGranted);
        assertFalse(a.permissionRequested || a.rationaleShown);
    }

    /**
     * Counts every explanation dialog shown during the test, closed ones included, so callers
     * compare against an earlier count.
     */
    static int explanations() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PermissionDesDialog) n++;
        return n;
    }

    @Test
    public void resumeProbeRecoversOnlyACameraThatStalledWhileAway() throws Exception {
        SPUtils.getInstance().put("bw_auto", false);
        UsbDevice dev = device();
        ActivityController<MainActivity> c = openCamera(dev);
        MainActivity a = c.get();
        away(c, 5000); // frames kept coming
        assertEquals(0, a.camera.recoveryCount);
        assertTrue(a.camera.isCameraOpened());

        // Back from the app's own album: the probe is skipped once.
        a.viewBinding.filterImage.performClick();
        // The tap leaves for the album, and the stall then happens while the screen is away.
        stall(dev);
        away(c, 3000);
        assertEquals(0, a.camera.recoveryCount);

        away(c, 3000); // no new frame while away: the camera is reopened
        assertEquals(1, a.camera.recoveryCount);
        // A recovery releases the camera, leaving the field null until it is opened again.
        assertNull(a.camera.camera);
    }

    @Test
    public void watchdogRecoversADeadStreamThreeTimesThenAsksForAReplug() {
        SPUtils.getInstance().put("bw_auto", false);
        SPUtils.getInstance().put("show_diag", true);
        UsbDevice dev = device();
        MainActivity a = openCamera(dev).get();
        for (int i = 1; i <= 3; i++) {
            stall(dev);
            idle(12_000);
            assertEquals(i, a.camera.recoveryCount);
            assertNull(a.camera.camera);
            shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
            idle(4000); // the watchdog's scan opens it again
            assertTrue(a.camera.isCameraOpened());
        }
        stall(dev);
        idle(12_000);
        assertEquals(4, a.camera.recoveryCount);
        assertTrue(a.camera.isCameraOpened());
        assertTrue(a.viewBinding.tvDiag.getText().toString().endsWith("heal-stop: replug"));
    }

    @Test
    public void fiveFailedOpensHoldTheWatchdogsScanForFiveSeconds() {
        SPUtils.getInstance().put("bw_auto", false);
        UsbDevice dev = device();
        MainActivity a = openCamera(dev).get();
        unplug(dev);
        for (int i = 1; i <= 5; i++) {
            shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
            // The device goes away between the connect and the open: the camera reports ERROR.
            for (int n = 0; n < 1000 && !a.camera.opening; n++) shadowOf(Looper.getMainLooper()).runOneTask();
            stall(dev);
            idle(100);
            assertEquals(i, a.camera.failCount);
        }
        shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
        idle(4000);
        assertFalse(a.camera.isCameraOpened());
        idle(3000);
        assertTrue(a.camera.isCameraOpened());
        assertEquals(0, a.camera.failCount);
    }
}
