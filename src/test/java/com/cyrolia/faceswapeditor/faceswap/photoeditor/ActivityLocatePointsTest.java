/*
 * Runs face location on a 600x400 picture with two faces and adds a second box. After confirming,
 * it feeds the started intent into ActivityLocatePoints, so the points screen gets exactly what
 * face location sends. The points canvas shows one face region at a time. awaitRegion waits until
 * a bitmap of the expected width is set and not recycled, which is how the test knows the next
 * face has loaded. Drags are given in region-bitmap pixels, and the saved points file is read back
 * through FaceSwapState to check the normalised positions.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The points of two faces of a 600x400 picture, as face location sends them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocatePointsTest {
    private ImageViewLocatePoints canvas;

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idleFor(700);
    }

    /** Drags on the canvas between two points given in face-region bitmap pixels. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        TestSupport.drag(canvas, fromX, fromY, toX, toY);
    }

    private void awaitRegion(int width, int height) throws Exception {
        // Width alone tells the regions apart (360 for face 0, 180 for face 1); the recycled check
        // skips a bitmap that was released when the screen moved on.
        TestSupport.idleUntil(() -> canvas.bitmap != null && !canvas.bitmap.isRecycled() && canvas.bitmap.getWidth() == width);
        assertEquals(height, canvas.bitmap.getHeight());
        TestSupport.idleFor(100);
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 0.002f);
        assertEquals(y, point.y, 0.002f);
    }

    @Test
    public void eachFaceIsConfirmedInTurnAndThePointsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two yellow faces centred at x 0.3 and 0.7, both at y 0.5.
        File picture = TestSupport.writeJpeg(new File(app.getFilesDir(), "points.jpg"), 600, 400, Color.BLUE, Color.YELLOW, 0.3f, 0.5f, 0.7f, 0.5f);
        File pts = new File(app.getFilesDir(), "points.pts");
        Intent intent = new Intent(app, ActivityLocateFaces.class).putExtra("iin_imfile", picture.getPath()).putExtra("iin_ptsfile", pts.getPath());
        ActivityLocateFaces faces = Robolectric.buildActivity(ActivityLocateFaces.class, intent).setup().get();
        ImageViewLocateFaces faceCanvas = faces.findViewById(R.id.canvas);
        TestSupport.idleUntil(() -> faceCanvas.bitmap != null);
        click(faces, R.id.PlusImage);
        click(faces, R.id.checkFab);
        Intent started = shadowOf(faces).getNextStartedActivityForResult().intent;

        ActivityLocatePoints activity = Robolectric.buildActivity(ActivityLocatePoints.class, started).setup().get();
        canvas = activity.findViewById(R.id.canvas);
        // Face 0's box (0.2-0.8 of the picture) with its bottom lowered by a quarter of its height.
        awaitRegion(360, 300);
        // Eyes at (108, 48) and (252, 48), nose (180, 168), chin (180, 216) in the region.
        drag(113, 53, -300, -300);
        // The drag starts within reach of the chin at (180, 216) and ends below the region. The
        // chin clamps to y 298 of 300 and is saved as 0.2+298/400.
        drag(180, 200, 180, 600);
        // A second confirm while face 1 still loads is ignored.
        activity.confirmPoints();
        activity.confirmPoints();
        assertFalse(activity.isFinishing());
        // Face 1's default box: 0.271-0.571 x 0.243-0.743.
        awaitRegion(180, 200);
        // Its left eye (54, 32) dragged past its right eye (126, 32).
        drag(54, 32, 154, 52);
        click(activity, R.id.checkFabPoint);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(18, Files.readAllLines(pts.toPath()).size());
        FaceSwapState saved = new FaceSwapState(pts.getPath());
        // loadFromFile returning 0 is what the test takes as a successful read.
        assertEquals(0, saved.loadFromFile());
        assertEquals(2, saved.faceCount);
        // Dragged points stay one pixel inside the region; the others keep their places.
        assertPoint(0.2f + 1 / 600f, 0.2f + 1 / 400f, saved.getFace(0).leftEye);
        assertPoint(0.62f, 0.32f, saved.getFace(0).rightEye);
        assertPoint(0.5f, 0.62f, saved.getFace(0).nose);
        assertPoint(0.5f, 0.2f + 298 / 400f, saved.getFace(0).mouth);
        // The eyes of face 1 were swapped so that the left one is on the left.
        assertPoint(0.4814f, 0.3229f, saved.getFace(1).leftEye);
        assertPoint(0.5281f, 0.3729f, saved.getFace(1).rightEye);
    }
}
