// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: configures the TitleParams.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TitleParams;

public interface ConfigTitle {
    void onConfig(TitleParams params);
}
