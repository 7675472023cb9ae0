/*
 * Tests the exit screen's buttons and its native ad slot. The ad test puts a native unit id in
 * MyApplication's static appIdModel and loads an ad into AdManager's static nativeAd. It then
 * builds a second exit screen and expects the ad's headline, body and button to fill its rl_native
 * container, and AdManager.nativeAd to hold a different, newly loaded ad.
 */
package com.cyrolia.faceswapeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    // Yes closes the task; No and back open Home
    @Test
    public void yesClosesNoAndBackOpenHome() {
        Application app = RuntimeEnvironment.getApplication();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.no).performClick();
        assertEquals(ActivityPhotoEditorHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Back must take the same path as No and open Home again.
        exit.onBackPressed();
        assertEquals(ActivityPhotoEditorHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        exit.findViewById(R.id.yes).performClick();
        // Yes needs only the activity to be finishing.
        assertTrue(exit.isFinishing());
    }

    // The loaded native ad fills the container once (headline, body, button) and the next is requested
    @Test
    public void showsLoadedNativeAdOnceAndRequestsNext() {
        MyApplication.appIdModel = new AppIdModel();
        MyApplication.appIdModel.setAdmobNativeid("test-native");
        // Cleared, so the first screen has no ad to show and its container stays empty.
        AdManager.nativeAd = null;
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.rl_native)).getChildCount());

        AdManager.loadNativeAd(exit);
        // Lets the load's callback run on the main looper before nativeAd is read.
        TestSupport.idleFor(100);
        Object loaded = AdManager.nativeAd;
        assertNotNull(loaded);
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        NativeAdView ad = (NativeAdView) ((ViewGroup) exit.findViewById(R.id.rl_native)).getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("This is a test ad.", ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertNotNull(AdManager.nativeAd);
        // A different object shows that the displayed ad was taken and a new one was loaded in its
        // place.
        assertNotSame(loaded, AdManager.nativeAd);
    }
}
