/*
 * Checks that FaceLandmarks stores a face box as fractions of the picture, scales those fractions
 * to another picture size, and moves a point between picture fractions and a shown region and back
 * without loss.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FaceLandmarks' conversions between picture pixels, normalised bounds and a face region. */
@RunWith(RobolectricTestRunner.class)
public class FaceLandmarksTest {

    @Test
    public void boundsAndRegionConversionsAreInverse() {
        FaceLandmarks face = new FaceLandmarks();
        // 60/600 and 40/400 give 0.1, while 300/600 and 200/400 give 0.5, so setBounds keeps the
        // box as fractions of the picture's width and height.
        face.setBounds(new RectF(60, 40, 300, 200), 600, 400);
        assertEquals(new RectF(0.1f, 0.1f, 0.5f, 0.5f), face.bounds);
        // Scaling the same fractions to 1200x800 gives 0.1*1200=120, 0.1*800=80, 0.5*1200=600 and
        // 0.5*800=400.
        assertEquals(new RectF(120, 80, 600, 400), face.getScaledBounds(1200, 800));

        // The default box is 0.2-0.8; in a 1000x500 picture shown as a 300x150 region the nose
        // (0.5, 0.65) sits at (150, 112.5).
        face = new FaceLandmarks();
        PointF nose = face.noseInBounds(1000, 500, 300, 150);
        assertEquals(150f, nose.x, 1e-3f);
        assertEquals(112.5f, nose.y, 1e-3f);
        // For the same picture and region sizes, toBoundsSpace undoes noseInBounds.
        PointF back = face.toBoundsSpace(nose, 1000, 500, 300, 150);
        assertEquals(0.5f, back.x, 1e-5f);
        assertEquals(0.65f, back.y, 1e-5f);
        // getLeftEye answers in pixels of the 1000x500 picture, not in fractions.
        assertEquals(new PointF(398f, 199f), face.getLeftEye(1000, 500));
    }
}
