// Stand-in for the ad SDK's InterstitialAd (not available here): a test ad that "shows" by
// reporting shown and dismissed on the main looper; no screen opens.
package z2;

import android.app.Activity;
import android.content.Context;

import p2.e_2;
import p2.k_2;
import p2.TestAdService;

public class a_2 {
    private k_2 callback;

    private a_2() {
    }

    /** Loads an interstitial ad; the result is delivered on the main looper. */
    public static void a(Context context, String adUnitId, e_2 request, b_2 loadCallback) {
        TestAdService.load(adUnitId, loadCallback::a, () -> loadCallback.b(new a_2()));
    }

    public void b(k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: the callback set by then hears shown, then dismissed. */
    public void d(Activity activity) {
        TestAdService.show(() -> callback);
    }
}
