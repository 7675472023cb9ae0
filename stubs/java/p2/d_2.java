// Stand-in for the ad SDK's AdLoader (not available here): loads a plain test native ad.
package p2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class d_2 {
    private final String adUnitId;
    private final com.google.android.gms.ads.nativead.a_2.c_2 nativeListener;
    private final b_2 adListener;

    d_2(String adUnitId, com.google.android.gms.ads.nativead.a_2.c_2 nativeListener, b_2 adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /** Loads a native ad; the result is delivered on the main looper. */
    public void a(e_2 request) {
        TestAdService.load(adUnitId, error -> {
            if (adListener != null) {
                adListener.g(error);
            }
        }, () -> {
            if (nativeListener != null) {
                nativeListener.a(new com.google.android.gms.ads.nativead.a_2(
                        "Test ad", "This is a test ad.", "Open", "Test advertiser",
                        new com.google.android.gms.ads.nativead.a_2.b_2(new ColorDrawable(Color.GRAY))));
            }
        });
    }

    /** Builder of an AdLoader for one ad unit. */
    public static class a_2 {
        private final String adUnitId;
        private com.google.android.gms.ads.nativead.a_2.c_2 nativeListener;
        private b_2 adListener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** Sets the listener that receives loaded native ads. */
        public a_2 c(com.google.android.gms.ads.nativead.a_2.c_2 listener) {
            this.nativeListener = listener;
            return this;
        }

        /** Sets the listener that hears load failures. */
        public a_2 e(b_2 listener) {
            this.adListener = listener;
            return this;
        }

        public d_2 a() {
            return new d_2(adUnitId, nativeListener, adListener);
        }
    }
}
