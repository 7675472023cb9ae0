/*
 * Drives ActivityLocateFaces on a 600x400 JPEG that has one yellow oval on blue. start writes the
 * picture, passes its path and an output points path as iin_imfile and iin_ptsfile, and waits
 * until the canvas has decoded the bitmap. The tests then click buttons, each followed by 700 ms
 * of idle, and drag across the canvas in picture pixels through TestSupport.drag. They read the
 * screen's private faceImage state by reflection. Boxes are compared in pixels by scaling the
 * normalised bounds of face 0 to 600x400, with half a pixel of tolerance.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.TextView;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.image.DensityUtils;

/** Locating the faces of a 600x400 picture (FaceDetector finds none here). */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocateFacesTest {
    private Application app;
    private ActivityLocateFaces activity;
    private ImageViewLocateFaces canvas;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The picture is 600x400 with a blue background and a single yellow face centred at (0.5,
        // 0.5).
        File picture = TestSupport.writeJpeg(new File(app.getFilesDir(), "faces.jpg"), 600, 400, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        Intent intent = new Intent(app, ActivityLocateFaces.class)
                .putExtra("iin_imfile", picture.getPath())
                .putExtra("iin_ptsfile", new File(app.getFilesDir(), "faces.pts").getPath());
        activity = Robolectric.buildActivity(ActivityLocateFaces.class, intent).setup().get();
        canvas = activity.findViewById(R.id.canvas);
        // The canvas bitmap is set after setup returns, so the test idles until it exists; the
        // extra 100 ms lets any work queued after the decode run.
        TestSupport.idleUntil(() -> canvas.bitmap != null);
        TestSupport.idleFor(100);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // 700 ms of idle lets work that the click posts to the main looper finish before the next
        // assertion or click.
        TestSupport.idleFor(700);
    }

    private FaceSwapState faces() {
        return ReflectionHelpers.getField(activity, "faceImage");
    }

    /** Drags on the canvas between two points given in picture pixels. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        TestSupport.drag(canvas, fromX, fromY, toX, toY);
    }

    private void assertBox(float left, float top, float right, float bottom) {
        // The bounds are normalised, so scaling gives pixels: the default 0.2-0.8 box becomes
        // 120-480 across and 80-320 down.
        RectF box = faces().getFace(0).getScaledBounds(600, 400);
        assertEquals(left, box.left, 0.5f);
        assertEquals(top, box.top, 0.5f);
        assertEquals(right, box.right, 0.5f);
        assertEquals(bottom, box.bottom, 0.5f);
    }

    @Test
    public void confirmOpensPointLocationWithTheFaces() {
        assertEquals(600, canvas.bitmap.getWidth());
        assertEquals(400, canvas.bitmap.getHeight());
        // The detector finds no face here, so the screen starts with one default box.
        assertEquals(1, faces().faceCount);
        // Plus and minus keep the count between 1 and 6.
        for (int i = 0; i < 6; i++) {
            click(R.id.PlusImage);
        }
        // Six plus clicks from 1 stop at 6 rather than 7, and the six minus clicks below stop at 1
        // rather than 0.
        assertEquals(6, faces().faceCount);
        for (int i = 0; i < 6; i++) {
            click(R.id.minus_image);
        }
        assertEquals(1, faces().faceCount);
        click(R.id.PlusImage);

        click(R.id.checkFab);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9090, started.requestCode);
        assertEquals(ActivityLocatePoints.class.getName(), started.intent.getComponent().getClassName());
        // The face state travels as a parcelable extra, so the count and the image width must
        // survive parcelling.
        FaceSwapState sent = started.intent.getParcelableExtra("iin_faceimage");
        assertEquals(2, sent.faceCount);
        assertEquals(600, sent.imageWidth);
        FaceLandmarks face = sent.getFace(0);
        assertEquals(new RectF(0.2f, 0.2f, 0.8f, 0.8f), face.bounds);
        // The points start at fixed fractions of the box.
        assertEquals(0.38f, face.leftEye.x, 1e-5f);
        // In the 0.2-0.8 box, which is 0.6 wide, the eyes sit 0.3 and 0.7 across (0.2+0.18=0.38
        // and 0.2+0.42=0.62) and 0.2 down (0.32); the nose sits 0.7 down (0.62) and the mouth 0.9
        // down (0.74).
        assertEquals(0.62f, face.rightEye.x, 1e-5f);
        assertEquals(0.32f, face.leftEye.y, 1e-5f);
        assertEquals(0.62f, face.nose.y, 1e-5f);
        assertEquals(0.74f, face.mouth.y, 1e-5f);
    }

    @Test
    public void boxesDragAndResizeWithinThePicture() {
        assertBox(120, 80, 480, 320);
        // A drag that starts inside the box moves it by the same offset (50, 30): 120+50=170,
        // 80+30=110, 480+50=530, 320+30=350.
        drag(300, 200, 350, 230);
        assertBox(170, 110, 530, 350);
        // Touches on a view resized since the first one map through its new matrix.
        canvas.layout(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        float[] m = new float[9];
        canvas.getImageMatrix().getValues(m);
        // The grab radius (32 dp) and the minimum size (26 dp) are screen lengths; dividing by the
        // matrix's x scale turns them into picture pixels.
        float grab = DensityUtils.dpToPx(32, app.getResources()) / m[Matrix.MSCALE_X];
        float min = DensityUtils.dpToPx(26, app.getResources()) / m[Matrix.MSCALE_X];
        // Outside the box and beyond the grab radius of its corners nothing moves.
        drag(530 + grab + 5, 350, 400, 250);
        assertBox(170, 110, 530, 350);
        // A moved box stays inside the picture, its size kept.
        drag(350, 230, -500, -500);
        // Dragging by (-850, -730) would push the box off the picture; it is clamped 1 px inside
        // the top-left corner and keeps its 360x240 size (1+360=361, 1+240=241).
        assertBox(1, 1, 361, 241);
        // Within the radius the corner is grabbed; the box keeps a minimum size.
        drag(360 + grab - 5, 240, 0, 0);
        assertBox(1, 1, 1 + min, 1 + min);
    }

    @Test
    public void helpShowsTheTwoTips() {
        // Help opens the first tip; its next button closes it and opens the second, whose button
        // reads OK.
        click(R.id.helpImage);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialogtiplocategace), ((TextView) first.findViewById(R.id.tipText)).getText().toString());
        first.findViewById(R.id.next_button).performClick();
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tip_faceloc2), ((TextView) second.findViewById(R.id.tipText)).getText().toString());
        assertEquals(app.getString(R.string.dialog_btn_ok), ((TextView) second.findViewById(R.id.next_button)).getText().toString());
    }
}
