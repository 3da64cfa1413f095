/*
 * Holds the dialog and a no-argument Kotlin callback whose Unit result is ignored.
 */
package com.fenlerix.ruilishi;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Agree button of the privacy dialog: saves "private" = true before closing the dialog and running
 * the callback, so the flag is set by the time the callback runs.
 */
public final class PrivacyAgreeListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Function0<Unit> callback;

    public PrivacyAgreeListener(Dialog dialog, Function0<Unit> callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        SPUtils.getInstance().put("private", true);
        dialog.dismiss();
        // Runs after dismiss, so the dialog is already gone when the callback runs.
        callback.invoke();
    }
}
