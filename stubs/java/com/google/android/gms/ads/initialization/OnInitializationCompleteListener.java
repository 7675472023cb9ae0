// Stand-in for the ad SDK's OnInitializationCompleteListener (not available here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
