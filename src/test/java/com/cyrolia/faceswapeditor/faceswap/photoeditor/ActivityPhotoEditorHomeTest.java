/*
 * Drives ActivityPhotoEditorHome under Robolectric through the first-start tips and update banner,
 * the four-row menu, the rate dialog and the back-press counter. setUp installs a new static
 * AppIdModel carrying app version "10", which makes the update banner appear. startHome marks the
 * tips as already shown, so the other tests begin with no tip dialog. next takes the next intent
 * from the application shadow's queue of started activities, one per call, in order. menuRows
 * clicks the menu open each time and returns the dialog's row container.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolia.faceswapeditor.CommonUtils.CollectionActivity;
import com.cyrolia.faceswapeditor.ExitActivity;
import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;


import java.io.File;

import prefs.PrefsUtils;
import tips.TipStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoEditorHomeTest {
    private static final int[] STARS = {R.id.firstStarImg, R.id.secondStarImg, R.id.thirdStarImg, R.id.fourthStarImg, R.id.fifthStarImg};
    private Application app;
    private String store;
    private ActivityPhotoEditorHome home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store page address that both share and rate are expected to use, built from the
        // package name.
        store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // as after a config fetch that failed, but with an update waiting
        MyApplication.appIdModel = new AppIdModel();
        // With "10" the banner shows and with "9" it stays gone, so the banner depends on this
        // value.
        MyApplication.appIdModel.setAppVersion("10");
        TestSupport.resetFileProviderRoots();
    }

    // Empty tiles with the placeholder, update banner, the three tips once; a second start with "9" shows neither
    @Test
    public void firstStartShowsTilesTipsAndUpdateBanner() {
        home = Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get();
        for (int id : new int[]{R.id.image1, R.id.image2}) {
            ImageView tile = home.findViewById(id);
            // Empty slots show the ic_faceid placeholder.
            assertEquals(R.drawable.ic_faceid, shadowOf(tile.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_update).getVisibility());
        // The tip flag is already stored while the first tip is open, before any tip is dismissed.
        assertTrue(new TipStateStore(app).isShown());
        // Each next click closes the current tip and opens the following one, so the latest dialog
        // is always the next tip in order.
        for (int text : new int[]{R.string.dialogtiplocategace, R.string.tip_faceloc2, R.string.tip_ptsloc}) {
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals(app.getString(text), ((TextView) tip.findViewById(R.id.tipText)).getText().toString());
            tip.findViewById(R.id.next_button).performClick();
            assertFalse(tip.isShowing());
        }

        // Clearing the dialog record stops a tip from the first start from failing the check that
        // the second start shows none.
        ShadowDialog.reset();
        MyApplication.appIdModel.setAppVersion("9");
        home = Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get();
        // No tip shows again, because the flag was stored on the first start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, home.findViewById(R.id.ll_update).getVisibility());
    }

    // Menu, share banner, privacy page (default address when the config has none, then the
    // config's)
    @Test
    public void boomMenuItems() {
        home = startHome();
        View menu = home.findViewById(R.id.bmb4);
        // The four rows, in order: collection, share, rate and privacy.
        assertEquals(4, menuRows(menu).getChildCount());
        menuRows(menu).getChildAt(0).performClick();
        assertEquals(CollectionActivity.class.getName(), next().getComponent().getClassName());

        menuRows(menu).getChildAt(1).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri banner = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName(), banner.getAuthority());
        // The share banner is written as banner.png in the files directory and sent through a
        // content URI whose authority is the package name.
        assertTrue(banner.getPath().endsWith("/banner.png"));
        assertTrue(new File(app.getFilesDir(), "banner.png").length() > 0);

        menuRows(menu).getChildAt(2).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnGreat));

        menuRows(menu).getChildAt(3).performClick();
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy page is opened in one particular browser package.
        assertEquals("com.android.chrome", privacy.getPackage());
        // With no privacy URL in the model, the built-in default address is used.
        assertEquals("https://privacy-policy.example/home", privacy.getDataString());
        // The model is read on each click, so the next click uses the new address.
        MyApplication.appIdModel.setPrivacyUrl("http://127.0.0.1/privacy");
        menuRows(menu).getChildAt(3).performClick();
        assertEquals("http://127.0.0.1/privacy", next().getDataString());
    }

    // Stars fill up to the tapped one; submit with 3-5 opens the store page, with 0-2 the web page
    @Test
    public void rateDialogStarsAndSubmit() {
        home = startHome();
        View menu = home.findViewById(R.id.bmb4);
        menuRows(menu).getChildAt(2).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // STARS[3] is the fourth star, so four stars fill; tapping a lower star then empties those
        // above it.
        rate.findViewById(STARS[3]).performClick();
        assertStars(rate, 4);
        rate.findViewById(STARS[1]).performClick();
        assertStars(rate, 2);
        rate.findViewById(R.id.btnGreat).performClick();
        // Two stars send the user to the web page instead of the store.
        assertEquals("http://google.com/", next().getDataString());
        assertFalse(rate.isShowing());

        menuRows(menu).getChildAt(2).performClick();
        rate = ShadowDialog.getLatestDialog();
        // STARS[2] gives three stars, enough for the store page.
        rate.findViewById(STARS[2]).performClick();
        rate.findViewById(R.id.btnGreat).performClick();
        assertEquals(store, next().getDataString());

        menuRows(menu).getChildAt(2).performClick();
        // Submitting with no star tapped counts as zero and opens the web page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGreat).performClick();
        assertEquals("http://google.com/", next().getDataString());
    }

    // Back-press counter: ExitActivity for presses 1-4, the exit dialog from the 5th until rated;
    // share and exit reset the counter, rate sets isRate and opens the store
    @Test
    public void backPressCounterAndExitDialog() {
        Dialog dialog = pressBackFiveTimes();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // The back-press count lives in the rateCount preference, and share resets it to 0.
        assertEquals(0, PrefsUtils.getInt("rateCount", -1));
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());

        dialog = pressBackFiveTimes();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(0, PrefsUtils.getInt("rateCount", -1));
        assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());
        // Cancel starts ExitActivity and finishes Home.
        assertTrue(home.isFinishing());

        dialog = pressBackFiveTimes();
        dialog.findViewById(R.id.dialog_rate).performClick();
        assertTrue(PrefsUtils.getBoolean("isRate", false));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
        // Once isRate is set, a back press goes straight to ExitActivity instead of the dialog.
        startHome().onBackPressed();
        assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());
    }

    private Dialog pressBackFiveTimes() {
        home = startHome();
        // The count is kept in preferences, not in the activity, so presses on this instance carry
        // over to the new one built below.
        for (int i = 1; i <= 4; i++) {
            home.onBackPressed();
            assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());
        }
        // Clearing the dialog record means the latest dialog afterwards can only be the one the
        // fifth press opens.
        ShadowDialog.reset();
        home = startHome();
        home.onBackPressed();
        // The fifth press starts nothing and leaves Home open; it only shows the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(home.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertStars(Dialog rate, int filled) {
        for (int i = 0; i < STARS.length; i++) {
            ImageView star = rate.findViewById(STARS[i]);
            assertEquals(i < filled ? R.drawable.ic_selected_star : R.drawable.ic_blank_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    private ActivityPhotoEditorHome startHome() {
        new TipStateStore(app).setShown(true);
        return Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get();
    }

    private static ViewGroup menuRows(View menu) {
        // Each click opens a fresh menu dialog; its rows are the first child of the dialog's
        // content view.
        menu.performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
