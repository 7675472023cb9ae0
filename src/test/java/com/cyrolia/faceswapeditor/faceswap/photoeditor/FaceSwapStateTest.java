/*
 * Round-trips four landmark points per face through the points file, then checks the status code
 * that saveToFile and loadFromFile give for each bad count, path or content, with 0 meaning
 * success. Every test uses the same state.pts in the app's files directory. The load helper
 * overwrites that file before each read, so each case sees only its own text.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The points file: FaceSwapState.saveToFile / loadFromFile and their status codes. */
@RunWith(RobolectricTestRunner.class)
public class FaceSwapStateTest {
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state.pts");

    /**
     * Each call builds a fresh FaceSwapState, so the returned code comes from the file text alone
     * and not from an earlier load.
     */
    private int load(String content) throws Exception {
        Files.write(file.toPath(), content.getBytes());
        return new FaceSwapState(file.getPath()).loadFromFile();
    }

    @Test
    public void savedPointsLoadBack() {
        FaceSwapState state = new FaceSwapState(file.getPath());
        // faceCount decides how many faces are saved, and getFace(i) hands out the face whose
        // points are filled in place.
        state.faceCount = 2;
        for (int i = 0; i < 2; i++) {
            FaceLandmarks face = state.getFace(i);
            // Adding i keeps the two faces' points apart, so a swapped or repeated face would fail
            // the checks below.
            face.leftEye.set(0.1f + i, 0.2f);
            face.rightEye.set(0.3f + i, 0.25f);
            face.nose.set(0.4f + i, 0.5f);
            face.mouth.set(0.45f + i, 0.7f);
        }
        assertEquals(0, state.saveToFile());

        FaceSwapState loaded = new FaceSwapState(file.getPath());
        assertEquals(0, loaded.loadFromFile());
        assertEquals(2, loaded.faceCount);
        for (int i = 0; i < 2; i++) {
            assertEquals(new PointF(0.1f + i, 0.2f), loaded.getFace(i).leftEye);
            assertEquals(new PointF(0.3f + i, 0.25f), loaded.getFace(i).rightEye);
            assertEquals(new PointF(0.4f + i, 0.5f), loaded.getFace(i).nose);
            assertEquals(new PointF(0.45f + i, 0.7f), loaded.getFace(i).mouth);
        }
    }

    @Test
    public void saveRejectsBadCountsAndPaths() {
        FaceSwapState state = new FaceSwapState(file.getPath());
        // A count of zero or seven is refused with -10000 minus the count, so 7 gives -10007.
        assertEquals(-10000, state.saveToFile());
        state.faceCount = 7;
        assertEquals(-10007, state.saveToFile());
        // A directory can't be opened for writing, which gives -10 even with a valid count.
        state = new FaceSwapState(file.getParent());
        state.faceCount = 1;
        assertEquals(-10, state.saveToFile());
    }

    @Test
    public void loadReportsEachFault() throws Exception {
        // A missing file gives -2, the same code as the unreadable numbers further down.
        assertEquals(-2, new FaceSwapState(new File(file.getParent(), "none.pts").getPath()).loadFromFile());
        // Empty text gives -1000, and a first line that isn't a number gives -2.
        assertEquals(-1000, load(""));
        assertEquals(-2, load("one\n"));
        // Face counts out of range give -3000 minus the count: 0 gives -3000 and 7 gives -3007.
        assertEquals(-3000, load("0\n"));
        assertEquals(-3007, load("7\n"));
        // A count with nothing after it gives -5000, and a second line of 3 rather than the 4 used
        // below gives -7000.
        assertEquals(-5000, load("1\n"));
        assertEquals(-7000, load("1\n3\n"));
        // Text that ends after one coordinate pair gives -1, and a coordinate that isn't a number
        // gives -2.
        assertEquals(-1, load("1\n4\n0.1\n0.2\n"));
        assertEquals(-2, load("1\n4\n0.1\nx\n"));
    }
}
