/*
 * Robolectric tests of AdManager's interstitial and banner handling. AdManager keeps its ad,
 * banner, show counter and dismiss listener in static fields, so setUp clears them and installs an
 * AppIdModel with inter_count 2 before each test. Each test calls AdManager and then idles via
 * TestSupport.idleFor so the ad loads and callbacks queued on the main looper can run.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.cyrolia.faceswapeditor.CommonUtils.CollectionActivity;
import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppIdModel model = new AppIdModel();
        // With inter_count set to 2, every second interstitial request starts loading an ad.
        model.setInterCount("2");
        model.setAdmobInterid("test-interstitial");
        model.setAdmobBannerid("test-banner");
        MyApplication.appIdModel = model;
        // The static fields carry over between tests, so they are reset here.
        AdManager.interstitialAd = null;
        AdManager.bannerView = null;
        AdManager.showCount = 0;
        AdManager.dismissListener = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Every request counts; loading starts once the count reaches inter_count; the listener runs once
    // per request, at once without an ad, after the dismissal with one; a shown ad is not shown again
    @Test
    public void interstitialThresholdAndListenerOnce() {
        int[] calls = {0};
        // First request: the count is 1, below the threshold, so the listener runs at once and
        // nothing loads.
        AdManager.showInterstitialAd(activity, () -> calls[0]++);
        assertEquals(1, calls[0]);
        TestSupport.idleFor(100);
        assertNull(AdManager.interstitialAd);

        // Second request: the count reaches 2, so loading starts. No ad is ready yet, so the
        // listener still runs at once.
        AdManager.showInterstitialAd(activity, () -> calls[0]++);
        assertEquals(2, calls[0]);
        TestSupport.idleFor(100);
        InterstitialAd ad = AdManager.interstitialAd;
        assertNotNull(ad);

        // Third request: an ad is ready, so the listener waits for the dismissal, which arrives
        // while idling.
        AdManager.showInterstitialAd(activity, () -> calls[0]++);
        assertEquals(2, calls[0]);
        TestSupport.idleFor(100);
        assertEquals(3, calls[0]);
        assertNull(AdManager.interstitialAd);
        // Showing the ad resets the counter and drops the cached ad.
        assertEquals(0, AdManager.showCount);
        // A second dismissal signal doesn't call the listener again, because it was used up.
        AdManager.invokeDismissListener();
        assertEquals(3, calls[0]);

        // With the counter back at 0, this request is below the threshold again, so nothing loads.
        AdManager.showInterstitialAd(activity, () -> calls[0]++);
        assertEquals(4, calls[0]);
        TestSupport.idleFor(100);
        assertNull(AdManager.interstitialAd);
    }

    // BaseActivity: a screen with ads enabled takes the loaded banner and requests the next; Home leaves it
    @Test
    public void bannerShownInAdScreensNotOnHome() {
        AdManager.loadBannerAd(activity);
        TestSupport.idleFor(100);
        AdView banner = AdManager.bannerView;
        assertNotNull(banner);
        // Home leaves the cached banner alone.
        Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup();
        assertSame(banner, AdManager.bannerView);

        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.banner_container);
        // The ad-enabled screen moves the cached banner into its container as the first child,
        // then caches a fresh one.
        assertSame(banner, container.getChildAt(0));
        assertNotNull(AdManager.bannerView);
        assertNotSame(banner, AdManager.bannerView);
    }

    // An ad that fails to show (here one already shown, left in the cache) releases the caller
    // and is dropped
    @Test
    public void interstitialFailingToShowReleasesTheListener() {
        // Starting the counter at the threshold makes the next request show the loaded ad at once.
        AdManager.showCount = 2;
        AdManager.loadInterstitialAd(activity);
        TestSupport.idleFor(100);
        InterstitialAd ad = AdManager.interstitialAd;
        AdManager.showInterstitialAd(activity, null);
        TestSupport.idleFor(100);

        int[] calls = {0};
        // Putting back the ad that was already shown forces the failure path.
        AdManager.interstitialAd = ad;
        AdManager.showInterstitialAd(activity, () -> calls[0]++);
        TestSupport.idleFor(100);
        // The failure releases the listener exactly once and clears the cache.
        assertEquals(1, calls[0]);
        assertNull(AdManager.interstitialAd);
    }

    // A shown banner that refreshes, loaded or failed, leaves the newer cached banner alone
    @Test
    public void shownBannerRefreshKeepsTheCachedOne() {
        AdManager.loadBannerAd(activity);
        TestSupport.idleFor(100);
        AdView shown = AdManager.bannerView;
        // Showing the banner hands it out and caches a newer one.
        AdManager.showBannerAd(activity, new FrameLayout(activity));
        TestSupport.idleFor(100);
        AdView cached = AdManager.bannerView;
        assertNotSame(shown, cached);

        // A successful reload of the banner already on screen must not replace the cache.
        shown.loadAd(new AdRequest.Builder().build());
        TestSupport.idleFor(100);
        assertSame(cached, AdManager.bannerView);
        // An empty unit ID makes the reload fail, and the failure path must also leave the cache
        // untouched.
        shown.setAdUnitId("");
        shown.loadAd(new AdRequest.Builder().build());
        TestSupport.idleFor(100);
        assertSame(cached, AdManager.bannerView);
    }

    // A screen left before a banner loaded stops retrying and gets none later
    @Test
    public void bannerRetryStopsWithTheScreen() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout container = new FrameLayout(screen.get());
        AdManager.showBannerAd(screen.get(), container);
        // The screen is destroyed before any banner is ready.
        screen.pause().stop().destroy();
        AdManager.loadBannerAd(activity);
        // The long idle lets any scheduled retry fire before the checks.
        TestSupport.idleFor(2100);
        // No banner was placed into the dead screen's container, but loading still filled the
        // cache.
        assertEquals(0, container.getChildCount());
        assertNotNull(AdManager.bannerView);
    }
}
