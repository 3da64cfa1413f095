// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: configures the InputParams.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.InputParams;

public interface ConfigInput {
    void onConfig(InputParams params);
}
