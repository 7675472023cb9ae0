// Stand-in for Play services' ConnectionResult (not available here): a status code; 0 is success.
package j3;

public class b_2 {
    private final int statusCode;

    public b_2(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Whether the connection succeeded. */
    public boolean c() {
        return statusCode == 0;
    }
}
