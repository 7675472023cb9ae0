/*
 * Covers the swap flow from Home's Swap button to ActivityPhotoEditor. slot writes sN.jpg and
 * sN.pts into the working directory that Home reads, swap taps Swap and returns the started
 * intent, and the editor is built from that intent. The pictures are JPEGs with one background
 * colour and face ovals of another, some repainted by recolourFace. A composed result is therefore
 * checked by sampling pixel colours at known coordinates. render idles the main looper until the
 * view shows a bitmap other than the previous result, which is how the tests wait for each
 * asynchronous re-render. firstFace and secondFace are static on ActivityPhotoEditor and hold the
 * decoded pictures, so they are inspected directly.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.imagezoom.ImageView_ZoomPan_WithSingleClick;
import com.cyrolia.faceswapeditoz.R;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

import app.image.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoEditorTest {
    private static final int RED = Color.RED, YELLOW = Color.YELLOW, BLUE = Color.BLUE, GREEN = Color.GREEN, CYAN = Color.CYAN;

    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetFileProviderRoots();
        // The same working directory Home reads its slot files from.
        dir = StorageUtils.getWorkingDirectory("working", app);
    }

    @Test
    public void swapNeedsTwoFacesAndOpensTheEditorWithOneOrTwoPictures() throws Exception {
        // Slot 1 holds a single face.
        slot(1, 400, 500, RED, YELLOW, 0.5f, 0.4f);
        ActivityPhotoEditorHome home = Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get();
        // One face in total starts nothing and shows a dialog instead.
        assertNull(swap(home));
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        assertNotNull(empty.findViewById(R.id.dialog_ok));

        // Rewriting slot 1 with two faces is enough to start the editor; with no slot 2, srcfile2
        // is absent.
        slot(1, 400, 500, RED, YELLOW, 0.3f, 0.5f, 0.7f, 0.5f);
        Intent one = swap(home);
        assertEquals(ActivityPhotoEditor.class.getName(), one.getComponent().getClassName());
        assertEquals(new File(dir, "s1.jpg").getPath(), one.getStringExtra("srcfile1"));
        assertEquals(new File(dir, "s1.pts").getPath(), one.getStringExtra("ptsfile1"));
        assertNull(one.getStringExtra("srcfile2"));

        // With slot 2 present, both pictures are passed in slot order.
        slot(2, 300, 400, BLUE, GREEN, 0.5f, 0.5f);
        Intent two = swap(home);
        assertEquals(new File(dir, "s1.jpg").getPath(), two.getStringExtra("srcfile1"));
        assertEquals(new File(dir, "s2.jpg").getPath(), two.getStringExtra("srcfile2"));
        assertEquals(new File(dir, "s1.pts").getPath(), two.getStringExtra("ptsfile1"));
        assertEquals(new File(dir, "s2.pts").getPath(), two.getStringExtra("ptsfile2"));
    }

    // render fitted to the view, layouts, relink with flip, save, share, recreation; the
    // second picture's face is green on the left and cyan on the right, so a flip shows
    @Test
    public void editorSwapsTwoPicturesAndKeepsItsLayoutAndLinks() throws Exception {
        slot(1, 400, 500, RED, YELLOW, 0.5f, 0.4f);
        slot(2, 300, 400, BLUE, GREEN, 0.5f, 0.5f);
        // The right half of the second picture's face becomes cyan; the left half stays green.
        recolourFace(new File(dir, "s2.jpg"), CYAN, 0.5f, 0.5f, true);
        Intent intent = swap(Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get());
        ActivityController<ActivityPhotoEditor> controller = Robolectric.buildActivity(ActivityPhotoEditor.class, intent).setup();
        ActivityPhotoEditor editor = controller.get();
        Bitmap result = render(editor, null);
        // 775 = 400 + 375: the 300x400 picture scaled to height 500 is 375 wide, placed beside the
        // 400x500 one.
        assertSize(775, 500, result);
        assertFitted(editor);
        // x 170 and 230 straddle the centre (187.5) of the 375-wide part, sampling each half of
        // one face; x 587 lies in the 400-wide part.
        assertColour(GREEN, result, 170, 182);
        assertColour(CYAN, result, 230, 182);
        assertColour(YELLOW, result, 587, 232);

        int[] thumbs = {R.id.firstimage, R.id.firstimage2, R.id.firstimage5, R.id.firstimage3, R.id.firstimage6, R.id.firstimage4};
        // 400x500 and 300x400 are each picture alone. 620x400 = 300 + 320, the 400x500 picture
        // scaled to height 400. 775x500 puts both at height 500.
        int[][] sizes = {{400, 500}, {300, 400}, {620, 400}, {775, 500}, {620, 400}, {775, 500}};
        for (int i = 0; i < thumbs.length; i++) {
            editor.findViewById(thumbs[i]).performClick();
            TestSupport.idleFor(700);
            result = render(editor, result);
            assertSize(sizes[i][0], sizes[i][1], result);
            // Only the first layout is checked for fit.
            if (i == 0) {
                assertFitted(editor);
            }
        }
        editor.findViewById(R.id.LayoutImage).performClick();
        TestSupport.idleFor(700);
        Dialog layouts = dialog(editor, "fragment_layoutpick");
        layouts.findViewById(R.id.thumb4a).performClick();
        result = render(editor, result);
        // thumb4a gives the 620x400 side-by-side result.
        assertSize(620, 400, result);

        // layout 3: second picture left, first right; picking the first's own face unlinks it
        tapOnView(editor, 0.742f, 0.365f);
        GridView grid = dialog(editor, "fragment_facepick").findViewById(R.id.grid_view_faces);
        // One entry for each face of the two pictures.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        result = render(editor, result);
        // (460, 146) is the right-hand face and (150, 186) the left-hand one; both show yellow
        // after item 0 is picked.
        assertColour(YELLOW, result, 460, 146);
        assertColour(YELLOW, result, 150, 186);
        // the second's face with flip onto the first's, then onto itself: forced links, mirrored
        result = pickWithFlip(editor, result, 0.742f, 0.365f);
        // (0.242, 0.465) is (150, 186), the left-hand face.
        result = pickWithFlip(editor, result, 0.242f, 0.465f);
        assertMirroredSecondFaces(result);
        // The text form records both links with flip on; it is checked again after recreation.
        assertEquals("Map:1,0,0,0,true;1,0,1,0,true;", editor.faceMap.serialize());

        // a save that can't be written shows no saved dialog
        File blocked = TestSupport.clearSavedPictures(app);
        // The parent directories are made first so that createNewFile can succeed.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        // Counting the dialogs shown so far makes any new dialog detectable.
        int dialogs = ShadowDialog.getShownDialogs().size();
        editor.findViewById(R.id.save_Image).performClick();
        TestSupport.idleFor(700);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        blocked.delete();
        editor.findViewById(R.id.save_Image).performClick();
        TestSupport.idleFor(700);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceSwap")
                .listFiles((d, name) -> name.matches("Image-\\d+\\.jpg"));
        assertEquals(1, saved.length);
        try {
            assertSize(620, 400, BitmapFactory.decodeFile(saved[0].getPath()));
            Dialog savedDialog = ShadowDialog.getLatestDialog();
            assertTrue(savedDialog.isShowing());
            assertEquals(saved[0].getAbsolutePath(), ((TextView) savedDialog.findViewById(R.id.textpath)).getText().toString());
        } finally {
            // Deleted so that the next run again finds exactly one saved file.
            saved[0].delete();
        }

        editor.findViewById(R.id.shareImage).performClick();
        TestSupport.idleFor(700);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.cyrolia.faceswapeditor", uri.getAuthority());
        // The shared URI's path after /external/ is mapped into external storage to find the
        // written file.
        File shared = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        try {
            assertSize(620, 400, BitmapFactory.decodeFile(shared.getPath()));
        } finally {
            shared.delete();
        }

        // Recreation builds a new activity instance, which must rebuild the same layout, map and
        // mirrored result.
        controller.recreate();
        result = render(controller.get(), null);
        assertSize(620, 400, result);
        assertEquals("Map:1,0,0,0,true;1,0,1,0,true;", controller.get().faceMap.serialize());
        assertMirroredSecondFaces(result);
    }

    // with one picture: layout 0, its faces swapped; a choice of face or layout before the
    // first render is dropped, the edit's picture kept; a tap opens the chooser
    @Test
    public void onePictureSwapsItsOwnFaces() throws Exception {
        File picture = TestSupport.writeJpeg(new File(dir, "one.jpg"), 400, 500, RED, YELLOW, 0.3f, 0.5f, 0.7f, 0.5f);
        recolourFace(picture, GREEN, 0.7f, 0.5f, false);
        File points = TestSupport.writePoints(new File(dir, "one.pts"), 0.3f, 0.5f, 0.7f, 0.5f);
        Intent intent = new Intent(app, ActivityPhotoEditor.class).putExtra("srcfile1", picture.getPath()).putExtra("ptsfile1", points.getPath());
        // the first edit has read the faces but the main looper has not yet delivered its result
        ActivityController<ActivityPhotoEditor> controller = Robolectric.buildActivity(ActivityPhotoEditor.class, intent).create().start().postCreate(null).resume();
        ActivityPhotoEditor editor = controller.get();
        // The test thread polls for up to 15 s (1500 x 10 ms) without running the main looper, so
        // the finished read stays undelivered.
        for (int i = 0; i < 1500 && !ActivityPhotoEditor.firstFace.isComplete(); i++) {
            Thread.sleep(10);
        }
        Bitmap decoded = ActivityPhotoEditor.firstFace.bitmap;
        // A face choice made before the first render is dropped, and the decoded picture is not
        // recycled.
        editor.onFaceSelected(1, 0, 1, false);
        // 9157 is the caller value the editor accepts; the layout test shows that 1234 is ignored.
        editor.onLayoutChosen(2, 9157);
        assertFalse(decoded.isRecycled());
        // nor is there a result to share yet
        editor.shareBitmap(editor.resultBitmap);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Making the activity visible lets layout run and the first result render.
        controller.visible();
        Bitmap result = render(editor, null);
        assertSize(400, 500, result);
        // The green face drawn at x 0.7 now shows at 120 (0.3*400) and the yellow one at 280, so
        // the two faces swapped places.
        assertColour(GREEN, result, 120, 232);
        assertColour(YELLOW, result, 280, 232);
        assertEquals("Map:0,0,0,1,false;0,1,0,0,false;", editor.faceMap.serialize());
        // A tap on the first face opens the chooser for picture 0, face 0.
        assertArrayEquals(new int[]{0, 0}, tap(editor, 0.3f, 0.465f));
    }

    // onSingleTap: the face whose centre is closest wins; in layouts 2-3 the pictures' face rects
    // are scaled to their share of the width and placed side by side
    @Test
    public void tapPicksTheClosestFaceOfEitherPicture() throws Exception {
        ActivityPhotoEditor editor = twoPictures();
        render(editor, null);
        // Laid out 775 wide, picture 0's faces are at 140 and 260 and picture 1's at 400+150=550.
        // 0.25*775≈194 is nearer 140, and 0.268*775≈208 is nearer 260 (the midpoint is 200, about
        // 0.258). 0.758*775≈587 is nearest 550.
        assertArrayEquals(new int[]{0, 0}, tap(editor, 0.25f, 0.465f));
        assertArrayEquals(new int[]{0, 1}, tap(editor, 0.268f, 0.465f));
        assertArrayEquals(new int[]{1, 0}, tap(editor, 0.758f, 0.465f));
        // x 465 lies between the pictures' faces and opens nothing.
        assertNull(tap(editor, 0.6f, 0.465f));
        editor.onLayoutChosen(3, 9157);
        render(editor, shown(editor));
        // In layout 3 (620 wide), picture 1 fills 0-300 with its face at 150 (0.242). Picture 0 is
        // scaled to 320 and placed at 300, putting its faces at 412 and 508 (midpoint 460, about
        // 0.742). So 0.734 (455) picks face 0 and 0.752 (466) picks face 1.
        assertArrayEquals(new int[]{1, 0}, tap(editor, 0.242f, 0.465f));
        assertArrayEquals(new int[]{0, 0}, tap(editor, 0.734f, 0.465f));
        assertArrayEquals(new int[]{0, 1}, tap(editor, 0.752f, 0.465f));
    }

    // onLayoutChosen: other callers are ignored; pictures are freed only between side-by-side and
    // single layouts
    @Test
    public void layoutChoiceChecksTheCallerAndFreesPicturesOnlyAcrossSideBySide() throws Exception {
        ActivityPhotoEditor editor = twoPictures();
        Bitmap result = render(editor, null);
        Bitmap first = ActivityPhotoEditor.firstFace.bitmap;
        Bitmap second = ActivityPhotoEditor.secondFace.bitmap;
        // A caller other than 9157 changes nothing: the same result stays and no bitmap is freed.
        editor.onLayoutChosen(0, 1234);
        TestSupport.idleFor(700);
        assertSame(result, shown(editor));
        assertFalse(first.isRecycled());
        // Moving between two side-by-side layouts keeps both decoded pictures, and the same bitmap
        // objects stay in use.
        editor.onLayoutChosen(3, 9157);
        assertFalse(first.isRecycled() || second.isRecycled());
        result = render(editor, result);
        assertSame(first, ActivityPhotoEditor.firstFace.bitmap);
        // Layout 0 shows the first picture alone at 400x500; leaving side by side recycles both
        // decoded pictures.
        editor.onLayoutChosen(0, 9157);
        assertTrue(first.isRecycled() && second.isRecycled());
        assertSize(400, 500, render(editor, result));
    }

    /** An editor on a 400x500 picture with faces at x 0.35 and 0.65 and a 300x400 one with one face. */
    private ActivityPhotoEditor twoPictures() throws Exception {
        File first = TestSupport.writeJpeg(new File(dir, "a.jpg"), 400, 500, RED, YELLOW, 0.35f, 0.5f, 0.65f, 0.5f);
        File second = TestSupport.writeJpeg(new File(dir, "b.jpg"), 300, 400, BLUE, GREEN, 0.5f, 0.5f);
        Intent intent = new Intent(app, ActivityPhotoEditor.class)
                .putExtra("srcfile1", first.getPath()).putExtra("ptsfile1", TestSupport.writePoints(new File(dir, "a.pts"), 0.35f, 0.5f, 0.65f, 0.5f).getPath())
                .putExtra("srcfile2", second.getPath()).putExtra("ptsfile2", TestSupport.writePoints(new File(dir, "b.pts"), 0.5f, 0.5f).getPath());
        return Robolectric.buildActivity(ActivityPhotoEditor.class, intent).setup().get();
    }

    /** Writes slot n's picture and points, one face around each centre. */
    private void slot(int n, int width, int height, int background, int face, float... centres) throws Exception {
        // The picture and its points use the same centres, so the points match the drawn faces.
        TestSupport.writeJpeg(new File(dir, "s" + n + ".jpg"), width, height, background, face, centres);
        TestSupport.writePoints(new File(dir, "s" + n + ".pts"), centres);
    }

    /** Paints the face oval TestSupport.writeJpeg drew at (x, y), or its right half, in another colour. */
    private static void recolourFace(File file, int colour, float x, float y, boolean rightHalf) throws Exception {
        // A mutable copy is needed to draw on it, since decodeFile returns an immutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setColor(colour);
        Canvas canvas = new Canvas(bitmap);
        if (rightHalf) {
            // Clipping at the face centre limits the paint to the right half of the oval.
            canvas.clipRect(x * w, 0, w, h);
        }
        // The oval reaches 0.15 of the width and 0.2 of the height from the centre; on a 300x400
        // picture centred at (150, 200) it spans 105-195 by 120-280.
        canvas.drawOval(new RectF(x * w - w * 0.15f, y * h - h * 0.2f, x * w + w * 0.15f, y * h + h * 0.2f), paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Taps Home's Swap and returns the screen it starts. */
    private Intent swap(ActivityPhotoEditorHome home) {
        home.findViewById(R.id.buttonSwap).performClick();
        TestSupport.idleFor(700);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper until the editor shows a result other than before; returns it. */
    private static Bitmap render(ActivityPhotoEditor editor, Bitmap before) throws InterruptedException {
        // A null before accepts any result. The check compares identity, so a re-render has to
        // install a new Bitmap object.
        TestSupport.idleUntil(() -> shown(editor) != null && shown(editor) != before);
        return shown(editor);
    }

    private static Bitmap shown(ActivityPhotoEditor editor) {
        FastBitmapDrawable drawable = (FastBitmapDrawable) ((ImageView_ZoomPan_WithSingleClick) editor.findViewById(R.id.editor_image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** A user's tap at (x, y) of the shown result, normalised. */
    private static void tapOnView(ActivityPhotoEditor editor, float x, float y) {
        ImageView_ZoomPan_WithSingleClick view = editor.findViewById(R.id.editor_image);
        RectF rect = view.getBitmapRect();
        // Normalised coordinates are turned into view pixels through the bitmap's drawn rect, so
        // the tap lands on the same spot at any zoom.
        float px = rect.left + x * rect.width(), py = rect.top + y * rect.height();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        // Down and up at one spot 50 ms apart form a tap; the 400 ms of idle lets the view's
        // delayed single-tap handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        TestSupport.idleFor(400);
    }

    /** The {image, face} the face chooser opened by a tap is for, or null; the chooser is closed. */
    private static int[] tap(ActivityPhotoEditor editor, float x, float y) {
        // The normalised coordinates go straight to onSingleTap, bypassing the view's touch
        // handling.
        editor.onSingleTap(x, y);
        TestSupport.idleFor(1);
        DialogFragment chooser = (DialogFragment) editor.getFragmentManager().findFragmentByTag("fragment_facepick");
        if (chooser == null) {
            return null;
        }
        // Dismissing removes the chooser so the next tap's lookup cannot find this one; idling
        // lets the removal finish.
        chooser.dismissAllowingStateLoss();
        TestSupport.idleFor(1);
        return new int[]{chooser.getArguments().getInt("imageid"), chooser.getArguments().getInt("faceid")};
    }

    /** Taps a face, turns Flip on, picks the second picture's face and returns the new result. */
    private static Bitmap pickWithFlip(ActivityPhotoEditor editor, Bitmap before, float x, float y) throws InterruptedException {
        tapOnView(editor, x, y);
        Dialog faces = dialog(editor, "fragment_facepick");
        // Flip is switched on before the face is picked, so the link is stored as flipped.
        faces.findViewById(R.id.buttonFlip).performClick();
        ((GridView) faces.findViewById(R.id.grid_view_faces)).performItemClick(null, 1, 0);
        return render(editor, before);
    }

    /** In layout 3 both faces show the second picture's face mirrored: cyan left, green right. */
    private static void assertMirroredSecondFaces(Bitmap result) {
        // The left pair straddles the face centre at 460 and the right pair the one at 150. Cyan
        // left of green is the mirror image of the second picture's face, which is green left and
        // cyan right.
        assertColour(CYAN, result, 440, 146);
        assertColour(GREEN, result, 480, 146);
        assertColour(CYAN, result, 125, 186);
        assertColour(GREEN, result, 175, 186);
    }

    /** The shown result lies wholly inside the editor's view, centred in it. */
    private static void assertFitted(ActivityPhotoEditor editor) {
        ImageView_ZoomPan_WithSingleClick view = editor.findViewById(R.id.editor_image);
        RectF rect = view.getBitmapRect();
        // One pixel of slack on each side absorbs rounding in the fitted rect.
        assertTrue(rect + " in " + view.getWidth() + "x" + view.getHeight(), rect.left > -1 && rect.top > -1
                && rect.right < view.getWidth() + 1 && rect.bottom < view.getHeight() + 1);
        assertEquals(view.getWidth() / 2f, rect.centerX(), 1);
        assertEquals(view.getHeight() / 2f, rect.centerY(), 1);
    }

    private static Dialog dialog(ActivityPhotoEditor editor, String tag) {
        Dialog dialog = ((DialogFragment) editor.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void assertColour(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // A tolerance of 60 per channel absorbs JPEG compression and scaling errors.
        assertTrue(String.format("%08x at %d,%d", c, x, y), Math.abs(Color.red(c) - Color.red(expected)) < 60
                && Math.abs(Color.green(c) - Color.green(expected)) < 60 && Math.abs(Color.blue(c) - Color.blue(expected)) < 60);
    }
}
