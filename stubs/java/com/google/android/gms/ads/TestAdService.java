// Stand-in helper for the ad SDK (not available here): how its test ad service answers the
// banner, native, interstitial and app-open stand-ins, always on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class TestAdService {

    private TestAdService() {
    }

    /** An empty or missing unit id fails as an invalid request; any other loads a test ad. */
    public static void load(String adUnitId, Consumer<LoadAdError> failed, Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
            } else {
                loaded.run();
            }
        });
    }

    /** Shows a full-screen ad: the callback set by then hears shown, then dismissed. */
    public static void show(Supplier<FullScreenContentCallback> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback current = callback.get();
            if (current != null) {
                current.onAdShowedFullScreenContent();
                current.onAdDismissedFullScreenContent();
            }
        });
    }
}
