// Stand-in for the ad SDK's AdListener (not available here): no-op callbacks to override.
package p2;

public abstract class b_2 {

    /** The ad has loaded. */
    public void p() {
    }

    /** The ad has opened. */
    public void q() {
    }

    /** The ad was clicked. */
    public void f() {
    }

    /** The ad failed to load. */
    public void g(l_2 error) {
    }
}
