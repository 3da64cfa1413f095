// Stand-in for es.dmoral.toasty (no registry here serves it): normal(...) makes a plain Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        // A plain system Toast here, unlike Toasty, which inflates its own styled layout.
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
