// Stand-in for the ad SDK's AdRequest (not available here): an empty request made by its builder.
package p2;

public class e_2 {

    e_2() {
    }

    /** Builder; c() builds the request. */
    public static class a_2 {

        public e_2 c() {
            return new e_2();
        }
    }
}
