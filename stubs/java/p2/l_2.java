// Stand-in for the ad SDK's LoadAdError (not available here): the error a failed load reports.
package p2;

public class l_2 extends a_2 {

    public l_2(int code, String message, String domain) {
        super(code, message, domain);
    }
}
