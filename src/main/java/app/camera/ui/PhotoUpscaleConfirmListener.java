/*
 * Stores photo_upscale as true when the confirm button is pressed. The switch itself is already on
 * from the user's tap.
 */
package app.camera.ui;

import android.content.DialogInterface;

import com.blankj.utilcode.util.SPUtils;

/**
 * 低清照片自动放大的二次确认：用户确认后把 photo_upscale 置 true。
 */
public final class PhotoUpscaleConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface d, int w) {
        SPUtils.getInstance().put("photo_upscale", true);
    }
}
