// Stand-in for the ad SDK's AppOpenAd (not available here): a test ad that "shows" by reporting
// shown and dismissed on the main looper; no screen opens.
package r2;

import android.app.Activity;
import android.content.Context;

import p2.e_2;
import p2.k_2;
import p2.TestAdService;
import p2.l_2;

public class a_2 {
    private k_2 callback;

    private a_2() {
    }

    /** Loads an app open ad; the result is delivered on the main looper. */
    public static void a(Context context, String adUnitId, e_2 request, int orientation, a_3 loadCallback) {
        TestAdService.load(adUnitId, loadCallback::a, () -> loadCallback.b(new a_2()));
    }

    public void b(k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: the callback set by then hears shown, then dismissed. */
    public void c(Activity activity) {
        TestAdService.show(() -> callback);
    }

    /** Load callback (AppOpenAdLoadCallback). */
    public abstract static class a_3 {

        /** The ad failed to load. */
        public void a(l_2 error) {
        }

        /** The ad has loaded. */
        public void b(a_2 ad) {
        }
    }
}
