// Stand-in for the ad SDK's InterstitialAd (not available here): a test ad that "shows" by
// reporting shown and dismissed on the main looper; no screen opens. Like the SDK's, an ad can
// show once: a second show reports that it failed to show.
package z2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p2.e_2;
import p2.k_2;
import p2.TestAdService;

public class a_2 {
    private k_2 callback;
    private boolean shown;

    private a_2() {
    }

    /** Loads an interstitial ad; the result is delivered on the main looper. */
    public static void a(Context context, String adUnitId, e_2 request, b_2 loadCallback) {
        TestAdService.load(adUnitId, loadCallback::a, () -> loadCallback.b(new a_2()));
    }

    public void b(k_2 callback) {
        this.callback = callback;
    }

    /**
     * Shows the ad: the callback set by then hears shown, then dismissed; if the ad was shown
     * before, it hears failed to show (code 1, the ad was reused).
     */
    public void d(Activity activity) {
        if (shown) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.c(new p2.a_2(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        TestAdService.show(() -> callback);
    }
}
