// Stand-in for the ad SDK's NativeAd (not available here): holds the text and icon of an ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class a_2 {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final b_2 icon;

    public a_2(String headline, String body, String callToAction, String advertiser, b_2 icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.icon = icon;
    }

    public String a() {
        return advertiser;
    }

    public String b() {
        return body;
    }

    public String c() {
        return callToAction;
    }

    public String d() {
        return headline;
    }

    public b_2 e() {
        return icon;
    }

    /** An image of the ad (NativeAd.Image). */
    public static class b_2 {
        private final Drawable drawable;

        public b_2(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }

    /** Receives a loaded native ad (OnNativeAdLoadedListener). */
    public interface c_2 {

        void a(a_2 ad);
    }
}
