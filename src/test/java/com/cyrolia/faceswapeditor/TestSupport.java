/*
 * Static helpers, used as follows. Tests call idleUntil for work finished on other threads and
 * idleFor for delayed main-thread tasks. They build input files with writeJpeg and writePoints,
 * reset shared file state with resetFileProviderRoots and clearSavedPictures before starting
 * screens, and use serveConfig to vary single config keys.
 */
package com.cyrolia.faceswapeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.cyrolia.faceswapeditoz.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: running the main looper while background work finishes, pictures with
 * faces, their points files and the config server stand-in.
 */
public final class TestSupport {

    /** Runs the main looper, its clock advancing, until done holds; fails after 15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Checked only while done is false, so a condition already true returns at once; after
            // 15 s the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round gives 50 ms of looper time and a 10 ms real sleep: the clock advance
            // releases delayed main-thread tasks, and the sleep lets other threads post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper's tasks due within the next millis, e.g. a button's delayed action. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a finger on view between two points given in the pixels of its picture. */
    public static void drag(ImageView view, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // Converts the two points in place from picture pixels to view coordinates through the
        // current image matrix, so the same call works at any zoom or offset.
        view.getImageMatrix().mapPoints(points);
        // Event times are fixed at 0, 10 and 20 ms, and the shared down time of 0 ties the three
        // events into one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    /**
     * Writes a JPEG of one background colour with a face oval of another colour centred at each
     * given normalised (x, y).
     */
    public static File writeJpeg(File file, int width, int height, int background, int face, float... centres) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(face);
        // Centres are read in pairs, and a trailing odd value is ignored. Each oval spans 30% of
        // the width and 40% of the height; for example, on a 40×30 picture a centre of (0.5, 0.5)
        // gives x 14–26 and y 9–21.
        for (int i = 0; i + 1 < centres.length; i += 2) {
            float x = centres[i] * width;
            float y = centres[i + 1] * height;
            canvas.drawOval(new RectF(x - width * 0.15f, y - height * 0.2f, x + width * 0.15f, y + height * 0.2f), paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps solid colours close to their values, which tests that compare pixel
            // colours rely on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Writes a points file in FaceSwapState's format with one face around each given normalised
     * (x, y) centre: eyes above it, nose at it, mouth below it.
     */
    public static File writePoints(File file, float... centres) throws Exception {
        try (PrintWriter out = new PrintWriter(file)) {
            // The header is the face count (integer division of the value count) and then 4 points
            // per face. Each face follows as 8 lines, alternating x and y.
            out.println(centres.length / 2);
            out.println(4);
            for (int i = 0; i + 1 < centres.length; i += 2) {
                float x = centres[i];
                float y = centres[i + 1];
                // For example, a centre of (0.5, 0.5) gives eyes at (0.44, 0.42) and (0.56, 0.42),
                // the nose at (0.5, 0.5) and the mouth at (0.5, 0.6).
                for (float value : new float[]{x - 0.06f, y - 0.08f, x + 0.06f, y - 0.08f, x, y, x, y + 0.1f}) {
                    out.println(value);
                }
            }
        }
        return file;
    }

    /**
     * Lets FileProvider share this test's files as on a device: the public Pictures folder lies in
     * external storage (Robolectric keeps it apart), and the provider's static cache of its roots,
     * which would still hold an earlier test's folders, is emptied.
     */
    public static void resetFileProviderRoots() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The field is private, so it is read through reflection before being cleared.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Deletes the folder the editor saves pictures in (Pictures/<directory>) and returns it. */
    public static File clearSavedPictures(Context context) {
        // The directory string is appended to the Pictures path with no separator added between
        // them.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + context.getString(R.string.directory));
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing, and the loop then does nothing. Only
        // direct entries are deleted, and the folder delete that follows succeeds only if the
        // folder ends up empty.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
        return dir;
    }

    /** Starts the config server stand-in with the default config, each given key set to its value. */
    public static ConfigServer serveConfig(String baseUrl, String... keysAndValues) throws Exception {
        JsonObject config = JsonParser.parseString(ConfigServer.defaultJson()).getAsJsonObject();
        // Pairs are applied in order over the default JSON, so a repeated key keeps its last
        // value. A trailing odd key is dropped, and every value is stored as a JSON string.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            config.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ConfigServer.start(baseUrl, config.toString());
    }
}
