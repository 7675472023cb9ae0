/*
 * Checks whether an intent has a handler before launching it, and shows short messages.
 */
package image;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class IntentUtils {

    /**
     * True when some installed activity can handle the intent.
     */
    public static boolean canResolveIntent(Intent intent, Context context) {
        // Flag 0 queries all matching activities. An empty list means startActivity would find no
        // handler.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void showToast(String text, int duration, Context context) {
        Toast.makeText(context, text, duration).show();
    }
}
