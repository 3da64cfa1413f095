/*
 * Closes the given AlertDialog when the attached view is clicked. It holds no other state and does
 * not read the dialog's contents.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * 对话框「取消」按钮点击：关闭对应的 AlertDialog。
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
