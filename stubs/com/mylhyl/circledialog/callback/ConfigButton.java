// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: configures the ButtonParams.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
