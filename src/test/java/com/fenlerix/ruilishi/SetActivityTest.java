/*
 * Each test starts from cleared preferences and no static UsbCameraManager, launches MainActivity
 * with one permitted USB device, and fires the preview's surface callback so the camera opens. It
 * then clicks the settings icon and builds SetActivity from the intent that click started. The
 * tests work the screen's controls and check three places: the saved SPUtils keys, the manager
 * MainActivity holds (with its inner camera's request), and the text or toast shown. Fake
 * main-looper time is advanced by hand so that delayed reopening runs.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import app.camera.UsbCameraManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.jiangdg.ausbc.camera.bean.CameraRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The settings screen, opened from the camera screen's iv_set with the camera stand-in open. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    SPUtils prefs;
    /**
     * This is the manager MainActivity uses; tests set its recording flag directly to act as if a
     * recording were running.
     */
    UsbCameraManager camera;
    SetActivity set;

    @Before
    public void openSettingsFromTheCameraScreen() {
        Utils.init(app);
        prefs = SPUtils.getInstance();
        // Cleared with an immediate commit, so no key from an earlier test changes what the
        // screens read when they start.
        prefs.clear(true);
        // Drops the static instance an earlier test left before MainActivity is built.
        UsbCameraManager.instance = null;
        idle(60_000);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs.put("private", true);
        UsbDevice dev = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dev, "mName", "/dev/bus/usb/001/002");
        // Only the device path is set, and the true grants permission for the device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dev, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric never creates a surface, so the listener is called by hand, with no texture
        // and a 1280x720 size, to start opening the camera; idle(4000) lets the open finish.
        main.previewView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 1280, 720);
        idle(4000);
        camera = main.camera;
        assertTrue(camera.isCameraOpened());

        main.viewBinding.ivSet.performClick();
        // Robolectric records the started intent instead of launching it, so SetActivity is built
        // from that intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
        set = Robolectric.buildActivity(SetActivity.class, next).setup().get();
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task due by then; idle(0) runs
     * only the tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the bandwidth dialog and picks item i. */
    void pickBandwidth(int i) {
        set.relativeBandwidth.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        idle(0);
    }

    CameraRequest request() {
        return camera.camera.getCameraRequest();
    }

    @Test
    public void bandwidthFixedOrAutoIsSavedAppliedAndShownAndRefusedWhileRecording() {
        // With preferences cleared, the row shows 自动, "automatic".
        assertEquals("自动", set.tvBandwidth.getText().toString());
        // Item 3 is the fixed factor 0.5. It is saved, set on the manager, and reaches the inner
        // camera's private bandwidthFactor, which is read by reflection.
        pickBandwidth(3);
        assertFalse(prefs.getBoolean("bw_auto", true));
        assertEquals(0.5f, prefs.getFloat("bandwidth_factor"), 0f);
        assertEquals(0.5f, camera.bandwidthFactor, 0f);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(camera.camera, "bandwidthFactor"), 0f);
        assertEquals("0.5", set.tvBandwidth.getText().toString());
        idle(2000); // the camera reopens with the new factor
        assertTrue(camera.isCameraOpened());
        assertFalse(camera.resizing);

        pickBandwidth(0);
        assertTrue(prefs.getBoolean("bw_auto", false));
        assertTrue(camera.autoBandwidth);
        assertEquals("自动", set.tvBandwidth.getText().toString());

        // While recording, a new pick is refused with a toast saying it cannot switch while
        // recording. Auto mode stays on, the factor keeps 0.5, and the dialog still closes.
        camera.recording = true;
        pickBandwidth(1);
        // utilcode's toast shows its text in a view of its own.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("录像中不可切换，请先停止录像", toast.getText().toString());
        assertTrue(prefs.getBoolean("bw_auto", false));
        assertEquals(0.5f, camera.bandwidthFactor, 0f);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void compatModeSavesAndReopensAt640x480AndBackRefusedWhileRecordingOrResizing() {
        assertFalse(set.switchCompat.isChecked());
        // Turning the switch on saves compat_mode at once; after the reopen, the request asks for
        // a 640x480 preview.
        set.switchCompat.performClick();
        assertTrue(prefs.getBoolean("compat_mode", false));
        idle(2000);
        assertTrue(camera.isCameraOpened());
        assertEquals(640, request().getPreviewWidth());
        assertEquals(480, request().getPreviewHeight());

        // Turning it off saves false before the reopen has run, so the tap that follows at once
        // finds a switch still in progress.
        set.switchCompat.performClick();
        assertFalse(prefs.getBoolean("compat_mode", true));
        // A second tap while the camera is still reopening is refused.
        set.switchCompat.performClick();
        // The toast says the resolution is being switched and asks the user to wait.
        assertEquals("正在切换分辨率，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(set.switchCompat.isChecked());
        assertFalse(prefs.getBoolean("compat_mode", true));
        idle(2000);
        assertEquals(1280, request().getPreviewWidth());
        assertEquals(720, request().getPreviewHeight());

        // Recording refuses the change before any reopen, with a toast asking to stop recording
        // first, so the size check needs no idle.
        camera.recording = true;
        set.switchCompat.performClick();
        assertEquals("录像中，请先停止录像", ShadowToast.getTextOfLatestToast());
        assertFalse(set.switchCompat.isChecked());
        assertFalse(prefs.getBoolean("compat_mode", true));
        assertEquals(1280, request().getPreviewWidth());
    }

    @Test
    public void photoUpscaleAsksFirstConfirmSavesCancelUnchecksOffSavesAtOnce() {
        // Turning upscale on first shows a dialog titled "turn on automatic enlargement of
        // low-definition photos?" and saves nothing yet.
        set.switchUpscale.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启低清照片自动放大？", shadowOf(ask).getTitle().toString());
        assertFalse(prefs.getBoolean("photo_upscale", false));
        // The positive button, "turn on anyway", saves true and leaves the switch on.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("仍要开启", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(prefs.getBoolean("photo_upscale", false));
        assertTrue(set.switchUpscale.isChecked());

        // Clearing the recorded dialogs lets the null check below show that turning the switch off
        // asks nothing and saves false at once.
        ShadowAlertDialog.reset();
        set.switchUpscale.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getBoolean("photo_upscale", true));

        set.switchUpscale.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button, "cancel", turns the switch back off and saves nothing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(set.switchUpscale.isChecked());
        assertFalse(prefs.getBoolean("photo_upscale", true));
    }
}
