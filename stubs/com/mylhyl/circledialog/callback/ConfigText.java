// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: configures the TextParams.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TextParams;

public interface ConfigText {
    void onConfig(TextParams params);
}
