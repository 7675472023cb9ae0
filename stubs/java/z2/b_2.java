// Stand-in for the ad SDK's InterstitialAdLoadCallback (not available here).
package z2;

import p2.l_2;

public abstract class b_2 {

    /** The ad failed to load. */
    public void a(l_2 error) {
    }

    /** The ad has loaded. */
    public void b(a_2 ad) {
    }
}
