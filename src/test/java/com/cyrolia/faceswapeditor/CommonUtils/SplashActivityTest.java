/*
 * Tests the splash screen's start-up: fetching config from the config server at the app's base
 * URL, storing it, loading ads, showing an update banner, asking for storage permission, and then
 * opening Home. setUp clears AdManager's static banner and native ad, so the assertions see only
 * what this splash loaded. serve starts a server and keeps it in a field that tearDown stops.
 * appOpenManagers counts AppOpenManager instances among the Application's lifecycle callbacks, so
 * a test can compare the count before and after a splash.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.ads.AppOpenManager;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;
import com.google.gson.Gson;

import java.util.List;

import app.ads.AdManager;
import configserver.ConfigServer;
import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;
    private ConfigServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdManager.bannerView = null;
        AdManager.nativeAd = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // Permission granted: config kept and stored, ads loaded, AppOpenManager made, banner taps to the store, Home after 1 s
    @Test
    public void configIsKeptAdsLoadedAndHomeOpens() throws Exception {
        serve();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Taken before the splash, so the check below needs exactly one new manager, whatever was
        // registered before it.
        int managers = appOpenManagers();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View update = splash.findViewById(R.id.ll_update);
        // Waiting until the banner turns visible also waits for the fetched config to be handled;
        // the checks below depend on that.
        TestSupport.idleUntil(() -> update.getVisibility() == View.VISIBLE);

        assertEquals("10", MyApplication.appIdModel.getAppVersion());
        Gson gson = new Gson();
        // Both sides are serialised with Gson, so the copy stored in Paper must match the
        // in-memory model field by field.
        assertEquals(gson.toJson(MyApplication.appIdModel), gson.toJson(Paper.book().<AppIdModel>read("appIdModel")));
        assertEquals(managers + 1, appOpenManagers());
        assertNotNull(AdManager.bannerView);
        assertNotNull(AdManager.nativeAd);

        update.performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Home is due one second after start-up, so 1000 ms of looper time releases it.
        TestSupport.idleFor(1000);
        assertEquals(ActivityPhotoEditorHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // The banner shows only above version 9, AppOpenManager only with ad_appopen "1";
    // with no store app the banner's tap opens the store's web address
    @Test
    public void updateBannerOnlyAboveNineAndFallsBackToWeb() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Version "9" is not above nine, so the banner must stay hidden, and ad_appopen "0" must
        // not add a manager.
        serve("app_version", "9", "ad_appopen", "0");
        int managers = appOpenManagers();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleUntil(() -> "9".equals(MyApplication.appIdModel.getAppVersion()));
        TestSupport.idleFor(1000);
        assertEquals(View.GONE, splash.findViewById(R.id.ll_update).getVisibility());
        assertEquals(managers, appOpenManagers());
        assertEquals(ActivityPhotoEditorHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Stopped here because the second serve replaces the field, and tearDown stops only the
        // latest server.
        server.stop();

        serve();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View update = splash.findViewById(R.id.ll_update);
        TestSupport.idleUntil(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    // A failed fetch goes on at once; request 1008 (again with a toast once denied before);
    // Home opens whether the request is granted, denied with a toast, or cancelled
    @Test
    public void serverDownRequestsPermissionAndHandlesResults() throws Exception {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        // Three outcomes: granted, denied, and an empty array, which the platform passes when the
        // request is cancelled.
        int[][] results = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}};
        for (int[] result : results) {
            // The rationale flag is set only for the cancelled case, so only that run expects the
            // please-grant toast at request time.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, result.length == 0);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(splash);
            // No server is running in this test, so the fetch fails and the permission request
            // follows without a wait.
            TestSupport.idleUntil(() -> shadow.getLastRequestedPermission() != null);
            assertEquals(1008, shadow.getLastRequestedPermission().requestCode);
            assertEquals(result.length == 0 ? "Please grant the Permission" : null, ShadowToast.getTextOfLatestToast());
            // Drains any start already recorded and resets toasts, so the checks that follow the
            // result see only what the result caused.
            shadowOf(app).getNextStartedActivity();
            ShadowToast.reset();

            splash.onRequestPermissionsResult(1008, permissions, result);
            assertEquals(ActivityPhotoEditorHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // After the result, only the denied case shows a toast; granted and cancelled show
            // none.
            assertEquals(result.length == 1 && result[0] == PackageManager.PERMISSION_DENIED, ShadowToast.shownToastCount() == 1);
        }
    }

    private int appOpenManagers() {
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        return (int) callbacks.stream().filter(c -> c instanceof AppOpenManager).count();
    }

    private void serve(String... keysAndValues) throws Exception {
        server = TestSupport.serveConfig(app.getString(R.string.config_base_url), keysAndValues);
    }
}
