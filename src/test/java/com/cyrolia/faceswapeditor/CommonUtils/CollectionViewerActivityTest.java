/*
 * Tests the full-screen viewer's pager, share buttons, delete flow and touch gestures. setUp
 * resets FileProvider's roots, rewrites the Pictures folder with three solid JPEGs in red, green
 * and blue, and registers the media provider. openViewer fills the static sortedPaths newest first
 * (blue, green, red), as the list screen does, and starts the viewer with a position extra.
 * currentImage waits for the page the pager has scrolled to to get a drawable, and assertShows
 * checks the colour of its centre pixel. Because pages are told apart by colour, the order of
 * sortedPaths decides which colour each page must show.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionViewerActivityTest {
    /**
     * Index i is the colour of the picture named 1700000000000+i, so red is the oldest and blue
     * the newest.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetFileProviderRoots();
        dir = TestSupport.clearSavedPictures(app);
        dir.mkdirs();
        // Oldest first: red, green, blue; the list shows blue, green, red.
        for (int i = 0; i < 3; i++) {
            TestSupport.writeJpeg(new File(dir, "Image-" + (1700000000000L + i) + ".jpg"), 40, 30, COLOURS[i], COLOURS[i]);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void clean() {
        TestSupport.clearSavedPictures(app);
    }

    private CollectionViewerActivity openViewer(String position) {
        CollectionActivity.sortedPaths.clear();
        // i runs from 2 down to 0, so index 0 is the newest (blue) file, matching the list
        // screen's newest-first order.
        for (int i = 2; i >= 0; i--) {
            CollectionActivity.sortedPaths.add(new File(dir, "Image-" + (1700000000000L + i) + ".jpg").getAbsolutePath());
        }
        // pathofimage is always the first entry; only postionSelected picks the page, and that is
        // what the range test varies.
        Intent intent = new Intent(app, CollectionViewerActivity.class)
                .putExtra("pathofimage", CollectionActivity.sortedPaths.get(0))
                .putExtra("postionSelected", position);
        return Robolectric.buildActivity(CollectionViewerActivity.class, intent).setup().get();
    }

    /** The image of the page the pager shows now, once Glide has put a picture in it. */
    private static ImageView currentImage(ViewPager pager) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // carries the matching view out of the lambda.
        ImageView[] found = new ImageView[1];
        TestSupport.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                ImageView image = page.findViewById(R.id.image);
                // The pager keeps neighbouring pages as children too, so the current page is the
                // child whose left edge equals the pager's scroll offset. A null drawable means
                // its picture hasn't loaded yet, and polling goes on.
                if (page.getLeft() == pager.getScrollX() && image.getDrawable() != null) {
                    found[0] = image;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertShows(int colour, ImageView image) {
        // getCurrent returns the drawable a container drawable is showing now, and a plain
        // drawable itself, so the cast reaches the bitmap actually on screen.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int[] channels = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        int[] wanted = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int c = 0; c < 3; c++) {
            // Each channel may differ by up to 40, because JPEG compression shifts solid colours
            // slightly.
            assertEquals(wanted[c], channels[c], 40);
        }
    }

    // From My creations, the viewer opens at the tapped picture, shares it, deletes it, and
    // My creations then lists one fewer.
    @Test
    public void viewerOpensAtTheTappedPictureAndDeletesIt() throws Exception {
        ActivityController<CollectionActivity> list = Robolectric.buildActivity(CollectionActivity.class).setup();
        TestSupport.idleFor(100);
        RecyclerView rows = list.get().findViewById(R.id.collectionRecycle);
        // Row 1 is the green, middle picture. The intent it starts is reused below to build the
        // viewer exactly as the list launches it.
        rows.getChildAt(1).performClick();
        TestSupport.idleFor(700);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The list is paused and stopped but not destroyed, so restarting it later runs its resume
        // path after the delete.
        list.pause().stop();

        CollectionViewerActivity viewer = Robolectric.buildActivity(CollectionViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertShows(Color.GREEN, currentImage(pager));

        viewer.findViewById(R.id.morefab).performClick();
        TestSupport.idleFor(700);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; that intent's stream URI must
        // end in the green file's name.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Image-1700000000001.jpg", shared.getLastPathSegment());

        File green = new File(CollectionActivity.sortedPaths.get(1));
        viewer.findViewById(R.id.deletethis).performClick();
        TestSupport.idleFor(700);
        // Cancel must keep both the file and the viewer; the OK path below must delete the file
        // and finish the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(green.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.deletethis).performClick();
        TestSupport.idleFor(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(green.exists());
        assertTrue(viewer.isFinishing());

        // On resume the list must reflect the delete: two rows remain, and the static list no
        // longer holds the deleted path.
        list.restart().start().resume();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertFalse(CollectionActivity.sortedPaths.contains(green.getAbsolutePath()));
    }

    // An index outside the list opens the first picture.
    @Test
    public void outOfRangeIndexOpensTheFirst() throws Exception {
        // "3" is one past the last index of three pictures and "-1" is below the first; both must
        // fall back to page 0, which shows blue.
        for (String position : new String[]{"3", "-1"}) {
            ViewPager pager = openViewer(position).findViewById(R.id.viewpager);
            assertEquals(0, pager.getCurrentItem());
            assertShows(Color.BLUE, currentImage(pager));
        }
    }

    // Each share button starts a chooser for its app with the shown picture's content uri.
    @Test
    public void shareButtonsStartAChooserForTheirApp() throws Exception {
        CollectionViewerActivity viewer = openViewer("2");
        int[] buttons = {R.id.instafab, R.id.whatsupfab, R.id.facebookfab, R.id.twitterfab, R.id.morefab};
        // null for the last button: the general share leaves the send intent without a package, so
        // any app may receive it.
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.twitter.android", null};
        for (int i = 0; i < buttons.length; i++) {
            viewer.findViewById(buttons[i]).performClick();
            TestSupport.idleFor(700);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            // The authority is the app's package name, and every button must share the shown
            // picture through a content URI.
            assertEquals("com.cyrolia.faceswapeditor", uri.getAuthority());
            assertEquals("Image-1700000000000.jpg", uri.getLastPathSegment());
        }
        // Each button started exactly one activity, so nothing is left queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Where the share can't start, Instagram's and WhatsApp's buttons say so in a toast.
    @Test
    public void missingAppGivesAToast() throws Exception {
        CollectionViewerActivity viewer = openViewer("0");
        // With checkActivities on, starting an intent that no activity resolves throws. That is
        // the case in which the first two share buttons must show their toast, with the exact text
        // checked below.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.instafab).performClick();
        TestSupport.idleFor(700);
        assertEquals("No Instagram App", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.whatsupfab).performClick();
        TestSupport.idleFor(700);
        assertEquals("No Whasup app", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }

    // Swiping moves the page's image behind its page; drag and pinch move and scale the image;
    // the last page shows the oldest picture.
    @Test
    public void swipeDragAndPinchMoveTheImage() throws Exception {
        ViewPager pager = openViewer("0").findViewById(R.id.viewpager);
        ImageView image = currentImage(pager);
        assertEquals(0f, image.getTranslationX(), 0.01f);
        pager.beginFakeDrag();
        // A quarter-width drag to the left starts a move toward the next page. While the drag
        // lasts, the current page's image must get a positive translation, shifting right against
        // the swipe.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        assertTrue(image.getTranslationX() > 0);
        pager.endFakeDrag();

        long t = SystemClock.uptimeMillis();
        // Copied, so the later comparison sees the matrix as it was before the drag.
        Matrix before = new Matrix(image.getImageMatrix());
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 150, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 150, 0));
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        float[] a = new float[9];
        float[] b = new float[9];
        before.getValues(a);
        image.getImageMatrix().getValues(b);
        // The finger moved from (100, 100) to (130, 150), so the translation must grow by 30 in x
        // and by 50 in y, within half a pixel.
        assertEquals(a[Matrix.MTRANS_X] + 30, b[Matrix.MTRANS_X], 0.5f);
        assertEquals(a[Matrix.MTRANS_Y] + 50, b[Matrix.MTRANS_Y], 0.5f);

        fingers(image, MotionEvent.ACTION_DOWN, 1, 100);
        // The second finger's index goes into the action's pointer-index bits, which is how the
        // platform encodes a pointer-down.
        fingers(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100);
        // The gap between the fingers grows from 100 through 140, 180, 220 and 260 to 300, a
        // threefold spread; the scale must rise by more than 1.5 times.
        for (int gap = 140; gap <= 300; gap += 40) {
            fingers(image, MotionEvent.ACTION_MOVE, 2, gap);
        }
        image.getImageMatrix().getValues(a);
        assertTrue(a[Matrix.MSCALE_X] > b[Matrix.MSCALE_X] * 1.5f);

        // Jumps straight to the last page without a smooth scroll; that page must show the oldest
        // picture.
        pager.setCurrentItem(2, false);
        assertShows(Color.RED, currentImage(pager));
    }

    /** One or two fingers on a line through (200, 200), gap pixels apart. */
    private static void fingers(View view, int action, int count, float gap) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits gap/2 left of x 200 and finger 1 gap/2 right of it; for example, a gap
            // of 100 gives x 150 and 250. With one finger, only the left position is used.
            coords[i].x = 200 + (i == 0 ? -gap : gap) / 2;
            coords[i].y = 200;
        }
        long t = SystemClock.uptimeMillis();
        // The pointer count and per-pointer arrays make this a multi-touch event. The remaining
        // arguments are meta state and button state 0, x and y precision 1, and device, edge
        // flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
