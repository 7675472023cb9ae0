// Stand-in for the ad SDK's AdListener (not available here): no-op callbacks to override.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClosed, onAdImpression.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
