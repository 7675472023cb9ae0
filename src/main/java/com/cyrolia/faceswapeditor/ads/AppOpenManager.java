/*
 * Keeps one app-open ad cached and shows it when the app comes to the foreground or when the
 * splash screen closes. The constructor registers this object for per-activity callbacks, which
 * track the current activity, and for process-wide lifecycle events, whose ON_START triggers a
 * show. loadAd fetches an ad only when no fresh one is cached, and showAdIfAvailable either shows
 * the cached ad on the tracked activity or asks for a load. The fields appOpenAd, loadTime,
 * isShowingAd and activity are shared between these callbacks, and dismissing an ad clears the
 * cache and starts the next load.
 */
package com.cyrolia.faceswapeditor.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cyrolia.faceswapeditor.CommonUtils.SplashActivity;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;

import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Set true in onAdShowedFullScreenContent and false on dismissal; while it is true,
     * showAdIfAvailable calls loadAd instead of showing, and loadAd returns at once because the
     * showing ad still counts as available.
     */
    private boolean isShowingAd = false;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until an ad arrives, and
     * appOpenAd is still null then.
     */
    private long loadTime = 0;
    private AppOpenAd appOpenAd = null;
    /**
     * Last activity reported as started, resumed or destroyed; it is the activity passed to
     * show().
     */
    private Activity activity;

    public AppOpenManager() {
        try {
            // Needs MyApplication.instance to be set, so this object must be built after
            // MyApplication.onCreate has run; any exception is printed and the manager is left
            // unregistered.
            MyApplication.instance.registerActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Returns true while the ad was loaded less than 4 hours ago. */
    private boolean wasLoadedLessThanFourHoursAgo() {
        // Example: an ad loaded 3 h 59 min ago gives 14,340,000 ms, which is under 14,400,000, so
        // it is fresh; at exactly 4 h the strict comparison returns false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * 4));
    }

    public void loadAd(final boolean onload) {
        try {
            // Do not load ad if there is an unused ad.
            if (isAdAvailable()) {
                return;
            }
            // On success the ad and its time are stored, and with onload true it is shown at once;
            // a failed load leaves appOpenAd null, so the next showAdIfAvailable call tries again.
            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadTime = (new Date()).getTime();
                            if (onload)
                                showAdIfAvailable(onload);
                            Log.e("OpenAd=", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Load failures are ignored.
                        }
                    };
            AdRequest request = createAdRequest();
            // The ad unit id is read from the shared AppIdModel, and the ad is requested in
            // portrait orientation.
            AppOpenAd.load(
                    MyApplication.instance, MyApplication.appIdModel.getAdmobAppopenid(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedLessThanFourHoursAgo();
    }

    public void showAdIfAvailable(final boolean onload) {
        try {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd || !isAdAvailable()) {
                // Passing onload through means a request from the splash path is shown as soon as
                // the ad arrives, while other callers only refill the cache.
                loadAd(onload);
                return;
            }

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            // false so the next ad is only cached and waits for the next
                            // foreground event.
                            loadAd(false);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            Log.e("OpenAd=", "onAdShowedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Ignore the error.
                        }
                    };
            // The callback is attached before show() so that isShowingAd and the cache are updated
            // by this show.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(activity);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.e("OpenAd=", "onActivityPaused");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When the splash activity is destroyed and ad_splash is "1", the ad is shown with onload
        // true, so a missing ad is loaded and then shown.
        this.activity = activity;
        if(MyApplication.appIdModel!=null && MyApplication.appIdModel.getAdSplash().equals("1") && activity instanceof SplashActivity) {
            showAdIfAvailable(true);
        }
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The splash activity is skipped here because its ad is handled on destroy; the photo
        // editor home shows only when ad_appopen is "1", after a pause; every other activity
        // shows, or starts a load, unconditionally.
        if(activity instanceof SplashActivity){
        }else if(activity instanceof ActivityPhotoEditorHome){
            //home activity
            try {
                Log.e("OpenAd=", "sleep");
                // Blocks the calling thread for one second before the show check.
                Thread.sleep(1000);
                Log.e("OpenAd=", "sleep Release");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(MyApplication.appIdModel!=null && MyApplication.appIdModel.getAdAppopen().equals("1")) {
                showAdIfAvailable(false);
            }
            Log.e("OpenAd=", "Stop due to Policy");
        }else {
            showAdIfAvailable(false);
        }
        Log.e("OpenAd=", "onStart");
    }
}
