/*
 * Drives ActivityPhotoEditorHome through Robolectric to fill and empty its two picture tiles. An
 * empty tile opens a source dialog; its camera, gallery and cosplay choices start activities for
 * result, and each result is followed through to face location or into the slot's files. Where the
 * tests assert request codes, codes ending in 0 belong to the first tile and codes ending in 1 to
 * the second: 2000/2001 for the gallery, 3001 for the camera, 5000/5001 for face location and
 * cosplay. Every test starts from setUp, with storage granted and the working directory resolved,
 * and looks there for tmpim.jpg, tmppts.pts and the slot files s1 and s2.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.faceswapeditor.CosplayActivity;
import com.cyrolia.faceswapeditor.CosplayEditActivity;
import com.cyrolia.faceswapeditor.TestSupport;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.image.StorageUtils;
import tips.TipStateStore;

/** Filling Home's two picture slots and emptying them. */
@RunWith(RobolectricTestRunner.class)
public class HomeSlotsTest {
    private Application app;
    /**
     * The working directory Home uses; the tests create, read and check files here.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetFileProviderRoots();
        // Marking the tip as shown keeps it away from the dialogs the tests inspect.
        new TipStateStore(app).setShown(true);
        // Storage is granted by default; only permissionChooserFillsTheTappedSlot denies it, to
        // reach the request path.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        dir = StorageUtils.getWorkingDirectory("working", app);
    }

    private ActivityPhotoEditorHome startHome() {
        // setup() takes the activity through create, start and resume, so the tiles are laid out
        // and can be clicked.
        return Robolectric.buildActivity(ActivityPhotoEditorHome.class).setup().get();
    }

    /**
     * Registers a fake handler for the action and type so the package manager resolves Home's
     * intent; without one, Home starts nothing, as the first test shows.
     */
    private void installApp(String action, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType(type), info);
    }

    /**
     * Clicks a tile, then a source in the dialog it opened. Only empty tiles open the dialog with
     * cameraText, galleryText and cosPlay.
     */
    private static void tapSource(ActivityPhotoEditorHome home, int tile, int source) {
        home.findViewById(tile).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    @Test
    public void emptyTileOffersCameraGalleryAndCosplay() {
        ActivityPhotoEditorHome home = startHome();
        ShadowActivity shadow = shadowOf(home);
        // No camera or gallery app: nothing starts.
        tapSource(home, R.id.imagetile2, R.id.cameraText);
        tapSource(home, R.id.imagetile2, R.id.galleryText);
        // Neither tap left a started activity behind.
        assertNull(shadow.getNextStartedActivityForResult());

        installApp("android.media.action.IMAGE_CAPTURE", null);
        installApp(Intent.ACTION_GET_CONTENT, "image/*");
        tapSource(home, R.id.imagetile2, R.id.cameraText);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(3001, camera.requestCode);
        // The camera writes straight into tmpim.jpg, passed as a content uri from the app's
        // FileProvider authority in the output extra.
        assertEquals(FileProvider.getUriForFile(app, "com.cyrolia.faceswapeditor", new File(dir, "tmpim.jpg")),
                camera.intent.getParcelableExtra("output"));
        tapSource(home, R.id.imagetile1, R.id.galleryText);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(2000, gallery.requestCode);
        // The started intent carries the actual GET_CONTENT image request inside EXTRA_INTENT.
        Intent picked = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picked.getAction());
        assertEquals("image/*", picked.getType());
        tapSource(home, R.id.imagetile2, R.id.cosPlay);
        ShadowActivity.IntentForResult cosplay = shadow.getNextStartedActivityForResult();
        // Cosplay shares 5001 with face location for the second slot, so its final result is
        // handled like a located face (see the last test).
        assertEquals(5001, cosplay.requestCode);
        assertEquals(CosplayActivity.class.getName(), cosplay.intent.getComponent().getClassName());
    }

    @Test
    public void galleryPictureIsCopiedAndGoesToFaceLocation() throws Exception {
        ActivityPhotoEditorHome home = startHome();
        installApp(Intent.ACTION_GET_CONTENT, "image/*");
        // Creates the provider so Home can open uris under its authority when it reads the picked
        // picture.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.cyrolia.faceswapeditor", PackageManager.GET_META_DATA));
        File picture = TestSupport.writeJpeg(new File(app.getFilesDir(), "gallery.jpg"), 400, 300, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        Uri uri = FileProvider.getUriForFile(app, "com.cyrolia.faceswapeditor", picture);
        tapSource(home, R.id.imagetile2, R.id.galleryText);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        // Home copies the picture asynchronously behind a progress dialog, so the test idles until
        // face location has been started.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowActivity.IntentForResult[] locate = new ShadowActivity.IntentForResult[1];
        TestSupport.idleUntil(() -> (locate[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(5001, locate[0].requestCode);
        assertEquals(ActivityLocateFaces.class.getName(), locate[0].intent.getComponent().getClassName());
        assertFalse(progress.isShowing());
        File tmp = new File(dir, "tmpim.jpg");
        assertEquals(tmp.getAbsolutePath(), locate[0].intent.getStringExtra("iin_imfile"));
        // The copy is byte for byte, not re-encoded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(tmp.toPath()));

        // A uri that can't be read shows the error toast and goes no further.
        Uri missing = FileProvider.getUriForFile(app, "com.cyrolia.faceswapeditor", new File(app.getFilesDir(), "gone.jpg"));
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().setData(missing));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.err_image_download), ShadowToast.getTextOfLatestToast());
        // After a failed read no further activity is started.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPictureGoesToFaceLocationOnlyWhenValid() throws Exception {
        ActivityPhotoEditorHome home = startHome();
        installApp("android.media.action.IMAGE_CAPTURE", null);
        tapSource(home, R.id.imagetile1, R.id.cameraText);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        File tmp = new File(dir, "tmpim.jpg");

        // Two bad outcomes come first, no file at all and then a file that isn't an image; neither
        // reaches face location.
        tmp.delete();
        // The camera result carries no data; Home reads tmpim.jpg itself.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Files.write(tmp.toPath(), "not a picture".getBytes());
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        TestSupport.writeJpeg(tmp, 400, 300, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult locate = shadowOf(home).getNextStartedActivityForResult();
        // 5000 marks the first tile, which was tapped, and the points are meant for tmppts.pts in
        // the same directory.
        assertEquals(5000, locate.requestCode);
        assertEquals(tmp.getAbsolutePath(), locate.intent.getStringExtra("iin_imfile"));
        assertEquals(new File(dir, "tmppts.pts").getAbsolutePath(), locate.intent.getStringExtra("iin_ptsfile"));
    }

    // Without storage access a tile asks for it with its slot as the request code; a denial opens
    // nothing, a grant opens the chooser, whose gallery, camera and samples all fill that slot.
    @Test
    public void permissionChooserFillsTheTappedSlot() throws Exception {
        // Denying before start makes Home come up without storage access.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityPhotoEditorHome home = startHome();
        installApp("android.media.action.IMAGE_CAPTURE", null);
        installApp(Intent.ACTION_GET_CONTENT, "image/*");
        home.findViewById(R.id.imagetile2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The second tile asks with code 1, so slots are counted from zero here.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // A denial opens neither a dialog nor an activity.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        // Each grant opens a fresh chooser, and the item index picks the source: 0 samples, 1
        // gallery, 2 camera.
        AlertDialog chooser = grant(home);
        assertArrayEquals(new CharSequence[]{"Samples", "Gallery", "Camera"}, shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(1);
        // The gallery picked from the chooser fills the second slot, hence 2001.
        assertEquals(2001, shadowOf(home).getNextStartedActivityForResult().requestCode);
        shadowOf(grant(home)).clickOnItem(2);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3001, camera.requestCode);
        TestSupport.writeJpeg(new File(dir, "tmpim.jpg"), 400, 300, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        // A valid camera picture for the second slot goes on to face location under 5001.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(5001, shadowOf(home).getNextStartedActivityForResult().requestCode);

        shadowOf(grant(home)).clickOnItem(0);
        // The sample list is filled asynchronously; idling lets the grid lay out its items.
        TestSupport.idleFor(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.gridView1);
        // Three samples are shown, and position 1 is face1.jpg from the assets.
        assertEquals(3, grid.getChildCount());
        assertEquals("sampleimages/face1.jpg", grid.getAdapter().getItem(1));

        // Picking a sample closes the picker and copies both its picture and its points file into
        // s2, without going through face location.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertFalse(picker.isShowing());
        assertArrayEquals(asset("sampleimages/face1.jpg"), Files.readAllBytes(new File(dir, "s2.jpg").toPath()));
        assertArrayEquals(asset("sampleimages/face1.pts"), Files.readAllBytes(new File(dir, "s2.pts").toPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.image2)).getDrawable()).getBitmap();
        // The message reports the size on failure; the shown bitmap only has to be at least 100 on
        // each side.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() >= 100 && shown.getHeight() >= 100);
    }

    @Test
    public void pictureWithoutPointsLeavesSlotEmpty() throws Exception {
        // As after a sample with no .pts: Home drops the picture that has no points.
        File src = TestSupport.writeJpeg(new File(dir, "s1.jpg"), 400, 300, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        ActivityPhotoEditorHome home = startHome();
        // At startup Home deletes s1.jpg because it has no s1.pts and shows the placeholder icon.
        assertFalse(src.exists());
        assertEquals(R.drawable.ic_faceid, shadowOf(((ImageView) home.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
        // The tile still counts as empty, since its dialog offers the camera.
        home.findViewById(R.id.imagetile1).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cameraText));
    }

    @Test
    public void filledTileOffersRemoveAndKeep() throws Exception {
        File src = TestSupport.writeJpeg(new File(dir, "s2.jpg"), 400, 300, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
        // With a picture and a points file in s2 before start, Home loads the second tile as
        // filled.
        File pts = TestSupport.writePoints(new File(dir, "s2.pts"), 0.5f, 0.5f);
        ActivityPhotoEditorHome home = startHome();
        ImageView tile = home.findViewById(R.id.image2);
        assertTrue(tile.getDrawable() instanceof BitmapDrawable);

        home.findViewById(R.id.imagetile2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The filled tile's dialog previews the very drawable shown in the tile.
        assertSame(tile.getDrawable(), ((ImageView) dialog.findViewById(R.id.removeImage)).getDrawable());
        // dialog_ok keeps the picture; dialog_cancel deletes both files and brings back the icon.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(src.exists() && pts.exists());

        home.findViewById(R.id.imagetile2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(src.exists() || pts.exists());
        assertEquals(R.drawable.ic_faceid, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cosplayPictureGoesThroughLocationIntoTappedSlot() throws Exception {
        ActivityPhotoEditorHome home = startHome();
        tapSource(home, R.id.imagetile2, R.id.cosPlay);
        Intent cosplayIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The cosplay screen is built from Home's own intent, so the result chain starts at Home's
        // 5001 request.
        Activity cosplay = Robolectric.buildActivity(CosplayActivity.class, cosplayIntent).setup().get();
        RecyclerView themes = cosplay.findViewById(R.id.rv_cosplay);
        // Eight themes are listed; tapping the first hands over to the edit screen.
        assertEquals(8, themes.getAdapter().getItemCount());
        themes.getChildAt(0).performClick();
        // Cosplay finishes and forwards, so whichever screen ends the chain answers Home directly.
        Intent editIntent = forwarded(cosplay);
        Activity tapped = Robolectric.buildActivity(CosplayEditActivity.class, editIntent).setup().get();
        ((RecyclerView) tapped.findViewById(R.id.rv_item)).getChildAt(1).findViewById(R.id.iv_item).performClick();
        assertEquals(MyApplication.forceImages[1], shadowOf(((ImageView) tapped.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        // Done with no strip tap takes the theme's first picture.
        Activity edit = Robolectric.buildActivity(CosplayEditActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.done_main).performClick();
        // Done writes the chosen picture to tmpim.jpg; sameAs compares pixels, because the file is
        // an encoded copy and not the resource bytes.
        assertTrue(BitmapFactory.decodeResource(app.getResources(), MyApplication.forceImages[0])
                .sameAs(BitmapFactory.decodeFile(new File(dir, "tmpim.jpg").getPath())));

        // Face location is reached by forwarding too, so it inherits Home's request.
        ActivityLocateFaces faces = Robolectric.buildActivity(ActivityLocateFaces.class, forwarded(edit)).setup().get();
        ImageViewLocateFaces faceCanvas = faces.findViewById(R.id.canvas);
        // The canvas loads its bitmap asynchronously, and the check button is pressed only after
        // the bitmap exists.
        TestSupport.idleUntil(() -> faceCanvas.bitmap != null);
        faces.findViewById(R.id.checkFab).performClick();
        // Idling lets the delayed work after the check run before the test looks for the next
        // screen.
        TestSupport.idleFor(700);
        ShadowActivity.IntentForResult pointsStart = shadowOf(faces).getNextStartedActivityForResult();
        // The points screen is started for result with 9090, not forwarded, so face location gets
        // its answer first.
        assertEquals(9090, pointsStart.requestCode);
        ActivityLocatePoints points = Robolectric.buildActivity(ActivityLocatePoints.class, pointsStart.intent).setup().get();
        ImageViewLocatePoints pointCanvas = points.findViewById(R.id.canvas);
        TestSupport.idleUntil(() -> pointCanvas.bitmap != null);
        points.findViewById(R.id.checkFabPoint).performClick();
        TestSupport.idleFor(700);
        assertTrue(points.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
        // Handing the points result to face location makes it finish with RESULT_OK and a result
        // intent of its own.
        shadowOf(faces).receiveResult(pointsStart.intent, Activity.RESULT_OK, shadowOf(points).getResultIntent());
        assertTrue(faces.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(faces).getResultCode());

        // Delivered under the cosplay request, the result makes Home copy tmpim.jpg to s2.jpg and
        // write s2.pts with one face, while s1 stays empty.
        shadowOf(home).receiveResult(cosplayIntent, Activity.RESULT_OK, shadowOf(faces).getResultIntent());
        assertArrayEquals(Files.readAllBytes(new File(dir, "tmpim.jpg").toPath()), Files.readAllBytes(new File(dir, "s2.jpg").toPath()));
        FaceSwapState saved = new FaceSwapState(new File(dir, "s2.pts").getPath());
        assertEquals(0, saved.loadFromFile());
        assertEquals(1, saved.faceCount);
        assertTrue(((ImageView) home.findViewById(R.id.image2)).getDrawable() instanceof BitmapDrawable);
        assertFalse(new File(dir, "s1.jpg").exists());
    }

    /** Answers the storage request with a grant and returns the chooser that opens. */
    private static AlertDialog grant(ActivityPhotoEditorHome home) {
        // Always answers for request code 1, the second tile, so every chooser opened through this
        // helper fills slot 2.
        home.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next screen an activity started, which must forward its result. */
    private static Intent forwarded(Activity activity) {
        // A forwarding start carries no request code of its own, so it shows up as a plain started
        // activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // FORWARD_RESULT passes the original caller's request down the chain, so the last screen's
        // result reaches Home.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return next;
    }

    private byte[] asset(String path) throws Exception {
        // Reads the packaged asset whole, for a byte comparison with the copied slot files.
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }
}
