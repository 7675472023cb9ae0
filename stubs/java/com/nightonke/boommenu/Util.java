// Stand-in for the BoomMenu library's Util (not available here): dp to pixel conversion.
package com.nightonke.boommenu;

import android.content.res.Resources;

public final class Util {

    private Util() {
    }

    /** Converts dp to whole pixels with the system display density. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
