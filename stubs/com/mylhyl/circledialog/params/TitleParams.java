// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: the title's settings.
package com.mylhyl.circledialog.params;

public class TitleParams {
    public String text;
    /** sp */
    public int textSize = 18;
    public int textColor = 0xFF000000;
    /** a Typeface style */
    public int styleText;
    /** left, top, right, bottom in dp */
    public int[] padding = {12, 12, 12, 12};
    public boolean isShowBottomDivider;
}
