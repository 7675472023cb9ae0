/*
 * Exercises AppOpenManager under Robolectric. Each test builds its own manager through loadedAd,
 * which calls loadAd and idles the main looper until the private appOpenAd field is filled. The
 * tests then drive the process and activity-start callbacks and read or force the private fields
 * appOpenAd, isShowingAd and loadTime by reflection. setUp rewrites the static
 * MyApplication.appIdModel before every test, giving the manager an ad unit id and turning
 * ad_appopen and ad_splash on. A test that flips one of these switches must set it back, because
 * the model is shared by the whole process.
 */
package com.cyrolia.faceswapeditor.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cyrolia.faceswapeditor.CommonUtils.SplashActivity;
import com.cyrolia.faceswapeditor.ExitActivity;
import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    private AppOpenManager manager;

    @Before
    public void setUp() {
        // A new model for every test keeps one test's switches from carrying into the next, since
        // the field is static.
        MyApplication.appIdModel = new AppIdModel();
        MyApplication.appIdModel.setAdmobAppopenid("test-app-open");
        MyApplication.appIdModel.setAdAppopen("1");
        MyApplication.appIdModel.setAdSplash("1");
    }

    // When the process comes to the foreground on a screen other than splash, the loaded ad is
    // shown and, after its dismissal, the next one is fetched but not shown
    @Test
    public void processStartShowsLoadedAdAndPrefetches() {
        // Running the androidx-startup provider initialises ProcessLifecycleOwner, so the activity
        // set up below moves the process lifecycle just as a real launch would.
        Robolectric.setupContentProvider(InitializationProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");
        // A fresh process: earlier tests in this sandbox may have left activities counted as started.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // Zero counters with both "sent" flags set put the owner back where it is before any
        // activity has started, so setting up ExitActivity raises a fresh process start.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);

        // Loaded before any activity starts, so the process start finds an ad ready.
        AppOpenAd ad = loadedAd();
        Robolectric.buildActivity(ExitActivity.class).setup();
        TestSupport.idleFor(100);
        assertTrue(shown(ad));
        // The field now holds another object, so the shown ad was dropped and a new one was loaded
        // in its place.
        assertNotSame(ad, ad());
        assertTrue(manager.isAdAvailable());
        // The replacement has no callback, so it was only fetched and never shown.
        assertFalse(shown(ad()));
    }

    // Nothing on splash; Home shows only when ad_appopen is "1" (each Home start waits 1 s)
    @Test
    public void startShowsByScreen() {
        AppOpenAd ad = loadedAd();
        // This only records the current activity; the decision to show is taken in onStart.
        manager.onActivityStarted(Robolectric.buildActivity(SplashActivity.class).get());
        manager.onStart();
        TestSupport.idleFor(100);
        assertFalse(shown(ad));

        manager.onActivityStarted(Robolectric.buildActivity(ActivityPhotoEditorHome.class).get());
        // The switch is read when onStart runs, so the same ad and activity give a different
        // outcome once it changes.
        MyApplication.appIdModel.setAdAppopen("0");
        manager.onStart();
        TestSupport.idleFor(100);
        assertFalse(shown(ad));
        MyApplication.appIdModel.setAdAppopen("1");
        manager.onStart();
        TestSupport.idleFor(100);
        assertTrue(shown(ad));
    }

    // Not shown while one is showing; an ad four hours old counts as gone and is replaced, not shown
    @Test
    public void showingOrExpiredAdIsNotShown() {
        AppOpenAd ad = loadedAd();
        manager.onActivityStarted(Robolectric.buildActivity(ExitActivity.class).get());
        // With isShowingAd forced true, showAdIfAvailable leaves the loaded ad untouched: it is
        // neither shown nor replaced.
        ReflectionHelpers.setField(manager, "isShowingAd", true);
        manager.showAdIfAvailable(false);
        TestSupport.idleFor(100);
        assertFalse(shown(ad));
        assertSame(ad, ad());
        ReflectionHelpers.setField(manager, "isShowingAd", false);

        long loaded = ReflectionHelpers.getField(manager, "loadTime");
        // At three hours old the ad still counts as available; at four it does not, so the age
        // limit lies above three hours and no later than four.
        ReflectionHelpers.setField(manager, "loadTime", loaded - 3 * 3600000L);
        assertTrue(manager.isAdAvailable());
        ReflectionHelpers.setField(manager, "loadTime", loaded - 4 * 3600000L);
        assertFalse(manager.isAdAvailable());
        // An expired ad is replaced by a new load rather than shown.
        manager.showAdIfAvailable(false);
        TestSupport.idleFor(100);
        assertFalse(shown(ad));
        assertNotSame(ad, ad());
        assertTrue(manager.isAdAvailable());
    }

    private AppOpenAd loadedAd() {
        // A new manager on every call means no test inherits another's ad, flags or load time.
        manager = new AppOpenManager();
        manager.loadAd(false);
        TestSupport.idleFor(100);
        assertNotNull(ad());
        return ad();
    }

    private AppOpenAd ad() {
        return ReflectionHelpers.getField(manager, "appOpenAd");
    }

    // The ad stand-in keeps the callback it is shown with.
    private static boolean shown(AppOpenAd ad) {
        return ReflectionHelpers.getField(ad, "callback") != null;
    }
}
