// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: one button's settings.
package com.mylhyl.circledialog.params;

public class ButtonParams {
    public String text;
    /** sp */
    public int textSize = 16;
    public int textColor = 0xFF3965F8;
    /** dp */
    public int height = 44;
}
