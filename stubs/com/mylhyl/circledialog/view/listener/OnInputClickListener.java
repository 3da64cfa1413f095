// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: the positive button of an
// input dialog gets the typed text; true closes the dialog.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnInputClickListener {
    boolean onClick(String text, View v);
}
