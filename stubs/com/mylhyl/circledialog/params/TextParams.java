// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: the message's settings.
package com.mylhyl.circledialog.params;

public class TextParams {
    public String text;
    /** sp */
    public int textSize = 16;
    public int textColor = 0xFF333333;
    /** left, top, right, bottom in dp */
    public int[] padding = {12, 12, 12, 12};
}
