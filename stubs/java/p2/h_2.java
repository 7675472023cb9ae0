// Stand-in for the ad SDK's AdView (not available here): a plain labelled view that "loads" a
// test banner.
package p2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class h_2 extends TextView {
    private String adUnitId;
    private b_2 adListener;

    public h_2(Context context) {
        super(context);
        setText("Test ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f_2 size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(size.widthDp * density));
        setMinHeight(Math.round(size.heightDp * density));
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad; the listener set when the result is delivered on the main looper hears it. */
    public void b(e_2 request) {
        TestAdService.load(adUnitId, error -> {
            if (adListener != null) {
                adListener.g(error);
            }
        }, () -> {
            if (adListener != null) {
                adListener.p();
            }
        });
    }
}
