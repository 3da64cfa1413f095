// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: the input box's settings.
package com.mylhyl.circledialog.params;

public class InputParams {
    /** sp */
    public int textSize = 16;
    /** the most characters the box takes; 0 for no limit */
    public int maxLen;
    public int maxLengthType;
}
