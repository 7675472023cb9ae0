/*
 * Converts dp to pixels and reads the screen size, both from the resources' display metrics.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DensityUtils {

    public static float dpToPx(float dp, Resources resources) {
        // This multiplies dp by the display density. For example, 100 dp at density 2.0 gives
        // 200.0 px, and callers truncate the result with an int cast.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Screen width and height in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
