// Stand-in for the ad SDK's AdSize (not available here): a width and height in dp.
package p2;

import android.content.Context;

public class f_2 {
    final int widthDp;
    final int heightDp;

    f_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** An adaptive banner size: the given width with a fixed height of 50 dp. */
    public static f_2 a(Context context, int widthDp) {
        return new f_2(widthDp, 50);
    }
}
