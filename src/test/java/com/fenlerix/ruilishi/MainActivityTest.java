package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.camera.UsbCameraManager;

import com.jiangdg.usb.USBMonitor;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.view.PermissionDesDialog;
import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The camera screen as the launcher starts it (J1, J2, J11), on the USB camera stand-in. */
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
        idle(60_000); // the device has been up a while, as a phone's clock has
    }

    UsbManager usb() {
        return (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    static UsbDevice device() {
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", "/dev/bus/usb/001/002");
        return d;
    }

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
    MainActivity openCamera(UsbDevice dev) {
        shadowOf(app).grantPermissions(PERMS);
        SPUtils.getInstance().put("private", true);
        shadowOf(usb()).addOrUpdateUsbDevice(dev, true);
        MainActivity a = launch().get();
        surface(a);
        idle(4000);
        assertTrue(a.camera.isCameraOpened());
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<MainActivity> launch() {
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

        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = launch().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(again.cameraStarted);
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

        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(10010, asked.requestedPermissions, denied);
        idle(0);
        assertFalse(explain.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Without the permission the hint says so, and a tap on it opens the settings page too.
        idle(1000);
        assertEquals(3, a.camera.state);
        assertFalse(a.camera.isCameraOpened());
        a.viewBinding.linearConnectTips.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(PERMS);
        int[] granted = new int[asked.requestedPermissions.length];
        a.onRequestPermissionsResult(10010, asked.requestedPermissions, granted);
        idle(3000);
        assertTrue(a.camera.isCameraOpened());
        assertEquals(2, a.camera.state);
    }
}
