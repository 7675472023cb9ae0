/*
 * Tests the saved-pictures list screen against real JPEG files in the app's Pictures folder. setUp
 * wipes that folder, registers the media provider and resets the viewer's static imageExists flag,
 * and clean wipes the folder again, so no test sees another's files. Each test writes pictures
 * named Image-<ms>.jpg through save and starts the screen with start. It then checks the adapter
 * count, which of the empty-state and delete-all views are visible, and the static sortedPaths
 * list the screen builds.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.util.Arrays;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // clearSavedPictures returns the folder after deleting it, so dir doesn't exist until save
        // or a test calls mkdirs; the empty-state test relies on this.
        dir = TestSupport.clearSavedPictures(app);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // This flag is static and outlives each activity, so it is reset here rather than carried
        // over from an earlier test.
        CollectionViewerActivity.imageExists = false;
    }

    @After
    public void clean() {
        TestSupport.clearSavedPictures(app);
    }

    private File save(long ms) throws Exception {
        // Needed because setUp leaves the folder deleted; when the folder already exists, mkdirs
        // changes nothing.
        dir.mkdirs();
        return TestSupport.writeJpeg(new File(dir, "Image-" + ms + ".jpg"), 40, 30, Color.GRAY, Color.WHITE);
    }

    private CollectionActivity start() {
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // Runs 100 ms of looper time so work the screen posted while starting is done before the
        // assertions.
        TestSupport.idleFor(100);
        return activity;
    }

    // The list, a tap opening the viewer, delete-all cancelled then confirmed, back.
    @Test
    public void myCreationsOpensTheViewerAndDeletesAll() throws Exception {
        File older = save(1700000000000L);
        File newer = save(1700000005000L);
        CollectionActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.collectionRecycle);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteallCollection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ifnoiMage).getVisibility());

        // Row 1 is the older picture because the newer file (5000 ms later) sorts to row 0. The
        // intent carries that picture's path and its position as the string "1".
        list.getChildAt(1).performClick();
        // Gives 700 ms of looper time, so a click action that is posted or delayed runs before the
        // started activity is read.
        TestSupport.idleFor(700);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(CollectionViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), viewer.getStringExtra("pathofimage"));
        assertEquals("1", viewer.getStringExtra("postionSelected"));

        activity.findViewById(R.id.deleteallCollection).performClick();
        TestSupport.idleFor(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave both files and the adapter untouched. Delete-all
        // is pressed again below to get a fresh dialog for OK.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(older.exists() && newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.deleteallCollection).performClick();
        TestSupport.idleFor(700);
        dialog = ShadowDialog.getLatestDialog();
        // OK must delete the files and update the list straight away: no idle runs between the
        // click and the checks.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(older.exists() || newer.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ifnoiMage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.deleteallCollection).getVisibility());

        activity.findViewById(R.id.backArrow).performClick();
        TestSupport.idleFor(700);
        assertTrue(activity.isFinishing());
    }

    // Newest first by the number in the name, not by the name's text or the folder's order; a
    // picture named otherwise, copied in by the user, by the time it was last modified.
    @Test
    public void listsNewestFirstWhateverTheNamesOrder() throws Exception {
        for (long ms : new long[]{500L, 90000L, 7L, 1700000000000L, 60L}) {
            save(ms);
        }
        File copied = TestSupport.writeJpeg(new File(dir, "my-holiday.jpg"), 40, 30, Color.GRAY, Color.WHITE);
        copied.setLastModified(1600000000000L);
        start();
        String[] expected = new String[6];
        // The order is by the number: 1700000000000 > 90000 > 500 > 60 > 7. Text order would
        // instead give 1700000000000, 500, 60, 7, 90000. The copied file's modified time,
        // 1600000000000, falls between 1700000000000 and 90000, so it belongs at index 1. The 0 in
        // slot 1 is replaced below by its path.
        long[] newestFirst = {1700000000000L, 0, 90000L, 500L, 60L, 7L};
        for (int i = 0; i < 6; i++) {
            expected[i] = new File(dir, "Image-" + newestFirst[i] + ".jpg").getAbsolutePath();
        }
        expected[1] = copied.getAbsolutePath();
        assertEquals(Arrays.asList(expected), CollectionActivity.sortedPaths);
    }

    // No pictures, or no folder at all: the empty state shows and delete-all is hidden.
    @Test
    public void emptyStateWithoutPictures() throws Exception {
        // Seeds the static list with a stale entry, to prove that start clears the list rather
        // than appending to earlier paths.
        CollectionActivity.sortedPaths.add("stale");
        CollectionActivity noFolder = start();
        assertTrue(CollectionActivity.sortedPaths.isEmpty());
        assertEquals(View.VISIBLE, noFolder.findViewById(R.id.ifnoiMage).getVisibility());
        assertEquals(View.VISIBLE, noFolder.findViewById(R.id.tempicon).getVisibility());
        assertEquals(View.GONE, noFolder.findViewById(R.id.deleteallCollection).getVisibility());

        // The second case is a folder that exists but holds nothing; it must give the same empty
        // state as a missing folder.
        dir.mkdirs();
        CollectionActivity emptyFolder = start();
        RecyclerView list = emptyFolder.findViewById(R.id.collectionRecycle);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyFolder.findViewById(R.id.ifnoiMage).getVisibility());
        assertEquals(View.GONE, emptyFolder.findViewById(R.id.deleteallCollection).getVisibility());
    }
}
