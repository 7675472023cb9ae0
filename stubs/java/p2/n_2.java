// Stand-in for the ad SDK's MobileAds (not available here): initialization just reports done.
package p2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n_2 {

    private n_2() {
    }

    /** Initializes the SDK; the listener is called on the main looper. */
    public static void a(Context context, v2.b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(new v2.a_2());
            }
        });
    }
}
