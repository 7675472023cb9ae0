/*
 * Drives one launch from end to end. It starts the config server with its default JSON at the
 * app's configured base URL, registers the startup and media providers and grants storage
 * permission. It then builds the splash screen and pumps the main looper until the splash starts
 * another activity, and builds Home from the intent it recorded. writeScreen renders each stage to
 * a PNG. The server is stopped in the finally block, so a failed assertion doesn't leave it
 * running.
 */
package com.cyrolia.faceswapeditor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.cyrolia.faceswapeditor.CommonUtils.SplashActivity;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import configserver.ConfigServer;
import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (its host here) as its users would: with the config server
 * stand-in running and storage permission granted, the launcher opens and goes on to Home. Every
 * screen it opens is written to target/screens/ as a PNG. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigServer server = ConfigServer.start(app.getString(R.string.config_base_url), ConfigServer.defaultJson());
        try {
            // Registers the androidx startup provider under the authority it is declared with (the
            // package name plus ".androidx-startup") and the media provider under "media", so code
            // that queries them finds them.
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            writeScreen(splash, "splash");
            Intent next = null;
            // Polls for up to 20 s of wall time. Each round advances the looper's clock by 100 ms
            // and then sleeps 20 ms, so work on other threads can post its results. The loop ends
            // as soon as an activity start is recorded.
            long deadline = System.currentTimeMillis() + 20000;
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the splash opened no screen", next);
            writeScreen(splash, "splash-config");

            // Home is built from the recorded intent, so it receives whatever extras the splash
            // put in it.
            Activity home = Robolectric.buildActivity(ActivityPhotoEditorHome.class, next).setup().get();
            writeScreen(home, "home");
        } finally {
            server.stop();
        }
    }

    private static void writeScreen(Activity activity, String name) throws Exception {
        // Pending main-looper work runs first, so the drawn frame includes queued layout and UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A view that hasn't been laid out has a width or height of 0, and createBitmap rejects
        // zero sizes, so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
