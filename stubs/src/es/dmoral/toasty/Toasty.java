// Stand-in for Toasty (es.dmoral.toasty), not the real library:
// success(...) builds a plain Toast of the message (the icon flag is accepted, no styling is applied).
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
