/*
 * Holds only the dialog, and nothing is written to the preferences on this path.
 */
package com.fenlerix.ruilishi;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;

/**
 * Disagree button of the privacy dialog: closes it and exits the app.
 */
public final class PrivacyDisagreeListener implements View.OnClickListener {
    public final Dialog dialog;

    public PrivacyDisagreeListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Runs after dismiss.
        AppUtils.exitApp();
    }
}
