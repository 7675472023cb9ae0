/*
 * Loads and shows three kinds of Mobile Ads SDK ads (an adaptive banner, an interstitial and a
 * native ad), keeping at most one ready ad of each kind in static fields shared by every screen.
 * loadAds starts all three loads. Each load callback publishes its ad into its field, and each
 * show method consumes that field, clears it and starts the next load, so a loaded ad is displayed
 * once. The interstitial load is gated by showCount against a configured count, and the caller of
 * showInterstitialAd is resumed through a one-shot AdDismissListener. Most methods catch and print
 * their own exceptions instead of throwing.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;

import java.util.Objects;

public class AdManager {
    /**
     * Ready interstitial. A successful load sets it, and it is cleared once it is shown or fails
     * to show, so a show never reuses one.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Ready native ad. onNativeAdLoaded sets it, a failed load clears it, and showNativeAd takes
     * it.
     */
    public static NativeAd nativeAd;
    /**
     * Loaded banner waiting to be attached. It is null while none is ready, which makes
     * showBannerAd poll.
     */
    public static AdView bannerView;
    /**
     * Calls to showInterstitialAd since the last interstitial that appeared. It is reset to 0 in
     * onAdShowedFullScreenContent and compared against the configured count before loading.
     */
    public static int showCount = 0;
    /**
     * Caller waiting for the current interstitial flow to end. Each showInterstitialAd call
     * replaces it, and it is cleared after it is invoked.
     */
    public static AdDismissListener dismissListener = null;

    /**
     * Converts the screen width from pixels to dp, truncating, for an anchored adaptive banner in
     * the current orientation. For example, 1080 px at density 2.75 gives 392.7, which is cast to
     * 392 dp.
     */
    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / density));
    }

    /**
     * Each of the three loads catches its own errors, so a failure in one does not stop the ones
     * after it.
     */
    public static void loadAds(Activity activity) {
        try {
            loadInterstitialAd(activity);
            loadBannerAd(activity);
            loadNativeAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBannerAd(Activity context) {
        try {
            // A fresh AdView is created per load, so the banner already attached to a screen is
            // not reused for the next one.
            final AdView adView = new AdView(context);
            adView.setAdUnitId(MyApplication.appIdModel.getAdmobBannerid());
            adView.setAdSize(getAdSize(context));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Published only once loaded, so showBannerAd never attaches a banner that is
                    // still loading; an attached banner that refreshes is not published again.
                    if (adView.getParent() == null) {
                        bannerView = adView;
                    }
                    Log.d("AdsTags", "Google Banner Load: " + "onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // Cleared only if this very view was published, so a failed new load does not
                    // drop a different banner that is still ready.
                    if (bannerView == adView) {
                        bannerView = null;
                    }
                    Log.d("AdsTags", "Google Banner Fail : " + adError.getCode() + " : " + adError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadInterstitialAd(Activity context) {
        try {
            // Loads only after enough show requests. With a configured count of 3, showCount is 0
            // after an ad appears; calls 1 and 2 skip loading, and at 3 a load starts. A count of
            // 0 or less loads on every call. A non-numeric count throws NumberFormatException,
            // which is caught below, so nothing loads.
            if (showCount >= Integer.parseInt(MyApplication.appIdModel.getInterCount())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(
                        context,
                        MyApplication.appIdModel.getAdmobInterid(),
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("AdsTags", "Google Full Fail : " + loadAdError.getMessage());
                                // Left null so the next showInterstitialAd takes its no-ad path
                                // and releases its caller at once.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                Log.d("AdsTags", "Google Full Load: onAdLoaded");

                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadNativeAd(Activity context) {
        try {
            AdLoader adLoader = new AdLoader.Builder(context, MyApplication.appIdModel.getAdmobNativeid())
                    .forNativeAd(ad -> onNativeAdLoaded(ad))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            nativeAd = null;
                            Log.d("AdsTags", "Google Native Fail : " + String.format(
                                    "domain: %s, code: %d, message: %s",
                                    loadAdError.getDomain(),
                                    loadAdError.getCode(),
                                    loadAdError.getMessage()
                            ));
                        }

                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onNativeAdLoaded(NativeAd nativeAd) {
        AdManager.nativeAd = nativeAd;
        Log.d("AdsTags", "Google Native Load: " + "onAdLoaded");
    }

    /**
     * Attaches the ready banner to viewGroup, first detaching it from any earlier parent because a
     * view can have only one parent. It then clears the field and starts loading the banner for
     * the next screen.
     */
    public static void showBannerAd(Activity activity, ViewGroup viewGroup) {
        try {
            if (bannerView != null) {
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                viewGroup.addView(bannerView);
                bannerView = null;
                loadBannerAd(activity);
            } else {
                // Retry until a banner has been loaded or the screen is destroyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A retry starts no load itself; it waits for a load begun by loadAds or
                        // an earlier show. Once the screen is destroyed, polling stops and its
                        // views are no longer touched.
                        if (!activity.isDestroyed()) {
                            showBannerAd(activity, viewGroup);
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the request, then either shows the ready interstitial and releases the caller from
     * its full-screen callback, or, with no ad ready, asks for a load and releases the caller at
     * once so the screen does not wait on an ad.
     */
    public static void showInterstitialAd(Activity activity, AdDismissListener listener) {
        try {
            // Overwrites any earlier listener that has not been called yet, so that earlier caller
            // is not notified.
            dismissListener = listener;
            showCount++;
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            /**
                             * Called when the ad failed to show.
                             */
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e("AdsTags", "The ad failed to show.");
                                // The ad can't be shown, so it is dropped and the caller released.
                                interstitialAd = null;
                                loadInterstitialAd(activity);
                                invokeDismissListener();
                            }

                            /**
                             * Called when the ad was dismissed.
                             */
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.e("AdsTags", "The ad was dismissed.");
                                loadInterstitialAd(activity);
                                invokeDismissListener();
                            }

                            /**
                             * Called when the ad was shown.
                             */
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears so it cannot be shown twice,
                                // and the counter restarts. The reload in the dismiss callback is
                                // therefore skipped unless the configured count is 0 or less.
                                interstitialAd = null;
                                showCount = 0;
                                Log.e("AdsTags", "The ad was shown.");
                            }
                        }
                );
            } else {
                loadInterstitialAd(activity);
                invokeDismissListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the waiting listener at most once and then clears it. If onDismissed throws, the
     * exception is printed and the listener stays set.
     */
    public static void invokeDismissListener() {
        try {
            if (dismissListener != null) {
                dismissListener.onDismissed();
                dismissListener = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds each asset view by id, fills it from the ad, then registers the ad with setNativeAd
     * last so the SDK sees the filled views. A missing view id or a wrong view type throws inside
     * the try, is printed, and leaves the view partly filled.
     */
    private static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            MediaView nativeAdMedia = adView.findViewById(R.id.ad_media);
            adView.setMediaView(nativeAdMedia);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // Any image the MediaView adds as a child gets adjustViewBounds, so it resizes while
            // keeping its aspect ratio.
            nativeAdMedia.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            ((TextView) (Objects.requireNonNull(adView.getHeadlineView()))).setText(nativeAd.getHeadline());

            // Missing text assets become INVISIBLE and keep their space in the layout. A missing
            // icon below becomes GONE and frees its space.
            if (nativeAd.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) (Objects.requireNonNull(adView.getIconView()))).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh NativeAdView into viewGroup, fills it, consumes the ad and starts loading
     * the next one. With no ad ready, nothing is added and, unlike the banner, nothing retries.
     */
    public static void showNativeAd(Activity context, ViewGroup viewGroup) {
        try {
            if (nativeAd != null) {
                // Inflated with a null parent and then added explicitly, so the layout is not
                // given layout parameters from viewGroup while inflating.
                NativeAdView adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.ad_unified_new, null);
                viewGroup.addView(adView);
                populateNativeAdView(nativeAd, adView);
                nativeAd = null;
                loadNativeAd(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the caller of showInterstitialAd at most once per call: after the ad is dismissed,
     * after it fails to show, or right away when none is ready.
     */
    public interface AdDismissListener {
         void onDismissed();
    }

}
