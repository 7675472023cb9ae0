// Stand-in for the ad SDK's FullScreenContentCallback (not available here): no-op callbacks.
package p2;

public abstract class k_2 {

    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(a_2 error) {
    }

    /** The ad was shown. */
    public void e() {
    }
}
