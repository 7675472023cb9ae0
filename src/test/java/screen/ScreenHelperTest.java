/*
 * Builds ScreenHelper for one Robolectric configuration at a time. It checks the pixel and bucket
 * answers against numbers worked out from the dp qualifiers, and checks how the helper reads the
 * application's target SDK level.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;

import com.cyrolia.faceswapeditoz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The screen metrics on appcompat's own resources (xhdpi: 1 dp is 2 px).
@RunWith(RobolectricTestRunner.class)
public class ScreenHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ScreenHelper on(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers + "-xhdpi");
        // The action bar style comes from the theme, as in one of the app's screens.
        return ScreenHelper.create(new ContextThemeWrapper(app, R.style.AppTheme));
    }

    @Test
    public void metricsOfAPortraitPhone() {
        ScreenHelper helper = on("w411dp-h731dp-port");
        // 411 dp is 822 px, and half of that is 411.
        assertEquals(411, helper.getHalfScreenWidth());
        // 360 px is 180 dp.
        assertEquals(360, helper.getStackedTabMaxWidth());
        assertFalse(helper.isEmbedTabsEnabled());
        // 56 dp action bar capped at the 48 dp stacked height without embedded tabs.
        assertEquals(96, helper.getActionBarHeight());
    }

    @Test
    public void actionBarHeightIsNotCappedWithEmbeddedTabs() {
        ScreenHelper helper = on("sw600dp-w960dp-h600dp-land");
        assertTrue(helper.isEmbedTabsEnabled());
        // 128 px is 64 dp, the full action bar height.
        assertEquals(128, helper.getActionBarHeight());
    }

    // Thresholds in dp: 600 wide or more is 5, 500 (or 480 by 640) is 4, 360 is 3, less is 2.
    @Test
    public void screenSizeBuckets() {
        // The pairs sit at each edge. w359/w360 split 2 and 3, w499/w500 split 3 and 4, and
        // w600/w601 split 4 and 5, so 5 needs more than 600 dp. w490 by h650 reaches 4 through the
        // 480-by-640 case.
        String[] screens = {"w359dp-h640dp", "w360dp-h640dp", "w499dp-h600dp", "w490dp-h650dp", "w500dp-h500dp",
                "w600dp-h960dp", "w601dp-h400dp", "w731dp-h411dp"};
        int[] buckets = {2, 3, 3, 4, 4, 4, 5, 5};
        for (int i = 0; i < screens.length; i++) {
            // The screen string is the failure message, so a wrong bucket names its configuration.
            assertEquals(screens[i], buckets[i], on(screens[i]).getScreenSizeBucket());
        }
    }

    @Test
    public void targetSdkBelow14() {
        // The application's ApplicationInfo is changed in place and restored in finally. A new
        // helper is created after each change so that it sees the value just set; 13 is below the
        // threshold and 14 is not.
        int target = app.getApplicationInfo().targetSdkVersion;
        try {
            assertFalse(ScreenHelper.create(app).isTargetSdkBelow14());
            app.getApplicationInfo().targetSdkVersion = 13;
            assertTrue(ScreenHelper.create(app).isTargetSdkBelow14());
            app.getApplicationInfo().targetSdkVersion = 14;
            assertFalse(ScreenHelper.create(app).isTargetSdkBelow14());
        } finally {
            app.getApplicationInfo().targetSdkVersion = target;
        }
    }
}
