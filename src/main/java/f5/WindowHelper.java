package f5;

import android.view.Window;

/**
 * Window checks made before a dialog's window is set up.
 */
public final class WindowHelper {
    private WindowHelper() {
    }

    /**
     * Fails at once when the dialog has no window, as Kotlin's window!! does, instead of later at
     * the first use.
     */
    public static void applyWindowFlags(Window window) {
        if (window == null) throw new NullPointerException("window");
    }
}
