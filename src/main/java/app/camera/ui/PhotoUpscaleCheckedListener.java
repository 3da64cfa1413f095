/*
 * Handles the photo_upscale switch in settings. Turning it off saves false at once. Turning it on
 * saves nothing yet and shows a non-cancelable dialog: confirming stores true through
 * PhotoUpscaleConfirmListener, and cancelling flips the switch back off.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

/**
 * 低清照片自动放大开关：关闭直接保存；开启前弹框确认，取消时把开关恢复为关。
 */
public final class PhotoUpscaleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SetActivity activity;

    public PhotoUpscaleCheckedListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        SetActivity a = activity;
        // This flag is set while the cancel button unchecks the switch, so that programmatic
        // change neither saves false again nor reopens the dialog.
        if (a.suppressUpscaleToggle) return;
        if (!checked) {
            // 关闭直接生效；开启需二次确认
            SPUtils.getInstance().put("photo_upscale", false);
            return;
        }
        new AlertDialog.Builder(a)
                .setTitle("开启低清照片自动放大？")
                .setMessage("省流档(640x480等)下拍照会把照片放大到1280宽以上再保存。\n\n注意：放大只是拉大像素数，不会增加真实细节，照片会略软。仅用于适配要求照片宽度≥1280的上传系统。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface d, int w) {
                        SetActivity aa = activity;
                        aa.suppressUpscaleToggle = true;
                        b.setChecked(false);
                        aa.suppressUpscaleToggle = false;
                    }
                })
                .setPositiveButton("仍要开启", new PhotoUpscaleConfirmListener())
                .setCancelable(false).create().show();
    }
}
