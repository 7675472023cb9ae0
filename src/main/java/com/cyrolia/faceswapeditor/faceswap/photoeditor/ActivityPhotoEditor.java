/*
 * Shows the face-swapped result of one or two photos and lets the user tap a face to choose what
 * replaces it, switch the output layout, save the result and share it. onCreate reads the source
 * and points file paths from the intent into static FaceSwapState objects, and onResume calls
 * startEdit. startEdit copies the current state into a new EditTask, which decodes and crops each
 * image off the main thread, passes the bitmaps to ncsetsrc and ncproc, and hands the output to
 * setResult for the zoom view. Taps, face choices and layout choices each change faceMap or
 * mOutputLayout and then call startEdit again. Static fields (the two faces, the thumbnail views,
 * the progress dialog and EditTask.activityRef) carry state between the activity and the static
 * task class, and a RUNNING edit task blocks every new edit.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.ads.BaseActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.imagezoom.ImageView_ZoomPan_WithSingleClick;
import com.cyrolia.faceswapeditoz.R;

import memory.MemoryLimits;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity implements the face chooser, output layout and single-tap listener interfaces, so
 * the two dialogs and the zoom view all report back to it.
 */
@SuppressLint("ResourceType")
public class ActivityPhotoEditor extends BaseActivity implements FaceChooserDialog.FaceChooserListener, OutputLayoutDialog.OutputLayoutListener, ImageView_ZoomPan_WithSingleClick.OnSingleTapListener
{

    private ImageView_ZoomPan_WithSingleClick edit_image;
    /**
     * Set to 2 only when the srcfile2 extra is non-empty, otherwise 1. It decides whether
     * secondFace is built and whether layouts 1 to 3 can be used.
     */
    private int numImages;
    /**
     * Layout codes as the tap mapping and output sizing use them: 0 shows the first image alone, 1
     * the second alone, 2 the first then the second side by side, and 3 the second then the first.
     */
    private int mOutputLayout = 0;

    /**
     * Static so that the static EditTask.onPostExecute can read the thumbnails. onDestroy recycles
     * these and sets them to null.
     */
    public static FaceSwapState firstFace;
    public static FaceSwapState secondFace;
    private FaceChooserDialog faceChooser = null;

    private OutputLayoutDialog layoutDialog = null;
    protected boolean libraryLoaded = false;
    /**
     * Stays null until a finished edit returns the map it used or a saved state restores one.
     * onFaceSelected ignores choices while it is null.
     */
    LinkMap faceMap = null;

    /**
     * Handed to EditTask as its width field. memoryLimit becomes its height field, and its 2 MiB
     * default (2,097,152) is kept when MemoryLimits.getMemoryLimit throws in onCreate.
     */
    private int lowMemoryLimit = 1024*1024;
    private int memoryLimit = 1024*1024*2;
    /**
     * While this task has status RUNNING, taps, layout changes, the layout chooser and startEdit
     * all do nothing. setResult and onPause set it back to null.
     */
    private  EditTask editTask = null;
     /**
      * The last output shown in edit_image. It is null until the first edit finishes, and both
      * save and share read it.
      */
     Bitmap resultBitmap = null;

    LinearLayout toolbar;
    /**
     * Static because EditTask is a static nested class and sets these thumbnail images in
     * onPostExecute.
     */
    public static ImageView firstImage,firstImage2,firstImage3,firstImage4,firstImage5,firstImage6;
    LinearLayout pairLayoutFirst, pairLayoutSecond;


    ImageView layoutImage,saveImage,shareImage,backButton;
    /**
     * Set to this in onCreate. Thumbnail clicks go through it with caller id 9157, the only id
     * onLayoutChosen accepts.
     */
    static OutputLayoutDialog.OutputLayoutListener layoutListener ;
    private File outputDir;
    private String fileName;
    /**
     * Shared by the static showProgressDialog, called from the task timer, and
     * dismissProgressDialog. At most one dialog is tracked at a time.
     */
    private static ProgressDialog progressDialog = null;


        /**
         * Binds the toolbar and thumbnail buttons, reads the four file extras, builds the face
         * states, picks a default layout and restores the layout and face links from saved state.
         * It does not start an edit; onResume does that once libraryLoaded is true.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
    {
        String srcFile1 = null;
        String srcFile2 = null;
        String ptsFile1 = null;
        String ptsFile2 = null;

        setContentView(R.layout.activity_photoeditor);
            super.onCreate(savedInstanceState);
            toolbar = findViewById(R.id.toolbar);
            layoutImage = findViewById(R.id.LayoutImage);
            saveImage = findViewById(R.id.save_Image);
            shareImage = findViewById(R.id.shareImage);
            backButton = findViewById(R.id.back);
            // This must be set before any thumbnail can be clicked, because every thumbnail
            // handler calls onLayoutChosen through this static field.
            layoutListener = this;
            firstImage = findViewById(R.id.firstimage);
            firstImage2 = findViewById(R.id.firstimage2);
            firstImage3 = findViewById(R.id.firstimage3);
            firstImage4 = findViewById(R.id.firstimage4);
            firstImage5 = findViewById(R.id.firstimage5);
            firstImage6 = findViewById(R.id.firstimage6);
            pairLayoutFirst = findViewById(R.id.linearimagepairfirst);
            pairLayoutSecond = findViewById(R.id.linearimagepairsecond);
            // Each thumbnail plays a 700 ms rubber-band animation and then selects a layout:
            // firstImage gives 0, firstImage2 gives 1, firstImage3 and firstImage4 give 2, and
            // firstImage5 and firstImage6 give 3.
            firstImage.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    try
                    {
                        animate(Techniques.RubberBand,firstImage,700);
                        // The choice is posted 600 ms (200*3) later on the main thread, so the
                        // layout change and the edit it starts land while the 700 ms animation is
                        // still playing.
                        new android.os.Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                layoutListener.onLayoutChosen(0, 9157);
                            }
                        }, 200*3);

                    }
                    catch (Exception ex)
                    {
                    ex.printStackTrace();
                    }

                }
            });
            firstImage2.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,firstImage2,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutListener.onLayoutChosen(1, 9157);
                        }
                    }, 200*3);

                }
            });
            firstImage3.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    // Animates the shared pair container instead of the tapped view. firstImage3
                    // and firstImage4 both select layout 2 here.
                    animate(Techniques.RubberBand,pairLayoutFirst,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutListener.onLayoutChosen(2, 9157);
                      }
                    }, 200*3);

                }
            });
            firstImage4.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,pairLayoutFirst,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutListener.onLayoutChosen(2, 9157);
                         }
                    }, 200*3);

                }
            });
            firstImage5.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    // Same as the layout 2 pair: firstImage5 and firstImage6 animate
                    // pairLayoutSecond and both select layout 3.
                    animate(Techniques.RubberBand,pairLayoutSecond,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutListener.onLayoutChosen(3, 9157);
                        }
                    }, 200*3);

                }
            });
            firstImage6.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,pairLayoutSecond,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutListener.onLayoutChosen(3, 9157);
                        }
                    }, 200*3);

                }
            });
            layoutImage.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,layoutImage,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // showLayoutChooser returns without a dialog when only one image is
                            // loaded or an edit is running.
                            showLayoutChooser();
                        }

                    }, 200*3);

                }
            });
            saveImage.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,saveImage,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // saveBitmap returns null when nothing was written, including before
                            // the first result exists, since compress on a null bitmap throws
                            // inside its try. The saved dialog therefore appears only after a
                            // successful write.
                            String path = saveBitmap(resultBitmap);
                            if (path != null)
                                showSavedDialog(path);

                        }

                    }, 200*3);

                }
            });
            shareImage.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    animate(Techniques.RubberBand,shareImage,700);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // shareBitmap returns at once while resultBitmap is still null.
                            shareBitmap(resultBitmap);

                        }

                    }, 200*3);

                }
            });
            backButton.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    onBackPressed();
                }
            });
            edit_image = findViewById(R.id.editor_image);
            // FIT_TO_SCREEN scales the whole result into the view. The tap coordinates compared
            // with face rects in onSingleTap come through this zoom view.
            edit_image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // The tap listener is registered through a static method, so onDestroy clears it
            // through the matching static method.
            ImageView_ZoomPan_WithSingleClick.setSingleTapListener(this);
            android.content.Intent intent = getIntent();
            srcFile1 = intent.getStringExtra("srcfile1");
            srcFile2 = intent.getStringExtra("srcfile2");
            ptsFile1 = intent.getStringExtra("ptsfile1");
            ptsFile2 = intent.getStringExtra("ptsfile2");
            // determine number of images
            if ((srcFile2 != null) && !srcFile2.isEmpty())
                numImages = 2;
            else
                numImages = 1;
            // If MemoryLimits throws, both limits keep their field defaults of 1 MiB and 2 MiB.
            try
            {
                lowMemoryLimit = 1024 * 1024;
                memoryLimit = MemoryLimits.getMemoryLimit();
            }
            catch (Exception ex)
            {
            }

            // allocate new FaceSwapState structures
            // they hold user photos and the information associated with that photo
            firstFace = new FaceSwapState(srcFile1, ptsFile1);
            // secondFace is only assigned when there are two images. Single-image code paths check
            // numImages before using it.
            if (numImages == 2)
                secondFace = new FaceSwapState(srcFile2, ptsFile2);


        // set default output layout
        // can change to SBS later if necessary
        if (numImages == 1)
                mOutputLayout = 0;
            else
                mOutputLayout = 2;


            // restore from saved state
            if (savedInstanceState != null)
            {
                // fetch from saved state
                mOutputLayout = savedInstanceState.getInt("optoutputlayout");
                // Example: a saved array of 10 ints gives linkCount 2, read from offsets 0 and 5.
                // Integer division drops a partial group, so 11 ints also gives 2 links.
                int[] linkArray = savedInstanceState.getIntArray("optfacemaparray");
                if (linkArray != null)
                {
                    faceMap = new LinkMap();
                    faceMap.links.clear();
                    // five ints per link: four indices and the forced flag
                    int linkCount = linkArray.length / 5;
                    for (int n = 0; n < linkCount; n++)
                    {
                        int offset = n * 5;
                        boolean forced = linkArray[offset + 4] > 0;
                        faceMap.links.add(new LinkMap.Link(linkArray[offset + 0], linkArray[offset + 1], linkArray[offset + 2], linkArray[offset + 3], forced));
                    }
                }
                else if (savedInstanceState.getBoolean("optemptyarray", false) == true)
                {
                    // onSaveInstanceState writes this flag when faceMap existed but toIntArray
                    // gave null. An empty map is restored here so the next edit does not replace
                    // it with the default mapping built in doInBackground.
                    faceMap = new LinkMap();
                }
            }

        // onResume checks this flag before calling startEdit.
        libraryLoaded = true;
    }

    /**
     * Recycles both face states and the shown result, then nulls the static face fields. A task
     * that finishes later therefore skips the thumbnail update in onPostExecute.
     */
    @Override
    public void onDestroy()
    {
        if (firstFace != null)
        {
            firstFace.recycleBitmaps();
            firstFace = null;
        }
        if (secondFace != null)
        {
            secondFace.recycleBitmaps();
            secondFace = null;
        }
        if (edit_image != null)
        {
            // Clears the listener that onCreate registered statically for the zoom view.
            ImageView_ZoomPan_WithSingleClick.clearSingleTapListener();
        }
        recycleResultBitmap();
        super.onDestroy();
    }

    /**
     * Static listeners are cleared before the dialogs are dismissed, so they cannot call back into
     * a paused activity. A running edit is cancelled, and editTask is nulled so the startEdit in
     * onResume builds a fresh task.
     */
    @Override
    public void onPause()
    {
        if (faceChooser != null)
        {
            FaceChooserDialog.clearListener();
            faceChooser.dismissAllowingStateLoss();
        }
        if (layoutDialog != null)
        {
            OutputLayoutDialog.clearListener();
            layoutDialog.dismissAllowingStateLoss();
        }
        dismissProgressDialog();
        // cancel(true) interrupts the worker thread. doInBackground checks isCancelled between its
        // steps, and onCancelled then runs instead of onPostExecute.
        if ((editTask != null) && (editTask.getStatus().equals(AsyncTask.Status.RUNNING)))
            editTask.cancel(true);
        editTask = null;
        super.onPause();
    }

    /**
     * An edit starts on every resume. doInBackground skips decoding for any image whose
     * isComplete() returns true.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (libraryLoaded)
            startEdit();
    }

    /**
     * Saves the layout and the face links as flat ints, five per link, in the format onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("optoutputlayout", mOutputLayout);
        if (faceMap != null)
        {
            int[] linkArray = faceMap.toIntArray();
            if (linkArray != null)
            {
                outState.putIntArray("optfacemaparray", linkArray);
                // Returning here skips the empty-map flag. With a null faceMap neither key is
                // written, so a restored activity starts without a map and the next edit builds
                // the default one.
                return;
            }
            outState.putBoolean("optemptyarray", true);
        }
    }

    /**
     * Puts every face thumbnail into one flat array, the first image's faces followed by the
     * second's. The chooser's position is an index into this array, and onFaceSelected maps it
     * back. Example: with 3 and 2 faces, index 3 is the second image's face 0. imageIndex and
     * faceIndex name the tapped face, which becomes the target.
     */
    private void showFaceChooser(int imageIndex, int faceIndex)
    {
        if (firstFace == null)
            return;
        if ((numImages == 2) && (secondFace == null))
            return;

        int totalFaces = firstFace.faceCount;
        if (numImages == 2)
            totalFaces += secondFace.faceCount;

        Bitmap[] faceArray = new Bitmap[totalFaces];
        int curIndex = 0;
        for (int n = 0; n < firstFace.faceCount; n++)
        {
            faceArray[curIndex] = firstFace.faceBitmaps[n];
            curIndex++;
        }
        if (numImages == 2)
        {
            for (int n = 0; n < secondFace.faceCount; n++)
            {
                faceArray[curIndex] = secondFace.faceBitmaps[n];
                curIndex++;
            }
        }

        faceChooser = FaceChooserDialog.newInstance(this, faceArray, getString(R.string.dialog_title_facethumb), imageIndex, faceIndex);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(faceChooser, "fragment_facepick");
        // commitAllowingStateLoss lets the dialog fragment be added even after the activity state
        // has been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * The edges count as inside, because only points strictly beyond a bound are rejected.
     */
    private static boolean containsPoint(RectF rect, float x, float y)
    {
        if ((x < rect.left) || (x > rect.right) || (y < rect.top) || (y > rect.bottom))
            return false;
        return true;
    }

    /**
     * Straight-line distance from the point to the rect's center. When rects overlap, this picks
     * the face whose center is nearest the tap.
     */
    private static float distanceToCenter(RectF rect, float x, float y)
    {
        float centerX = rect.left + (rect.width() / 2.0f);
        float centerY = rect.top + (rect.height() / 2.0f);
        return (float)Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
    }

    /**
     * Maps a tap on the result to one face of one source image and opens the chooser for it. In
     * layouts 2 and 3 the face rects' x edges are scaled by a fraction of the combined width and
     * shifted by another fraction, so x is measured in the same units as getFaceRect.
     */
    @Override
    public final void onSingleTap(float x, float y)
    {
        // Taps are ignored while an edit is running, because the face states may be being decoded
        // or recycled.
        if ((editTask != null) && (editTask.getStatus().equals(AsyncTask.Status.RUNNING)))
            return;

        if (firstFace == null)
            return;
        // A missing bitmap is allowed if its width is known, since this method only uses the
        // widths, heights and face rects.
        if (firstFace.bitmap == null)
        {
            if (firstFace.bitmapWidth <= 0)
                return;
        }

        if ((numImages > 1) && (secondFace == null))
            return;
        if (numImages > 1)
        {
            if (secondFace.bitmap == null)
            {
                if (secondFace.bitmapWidth <= 0)
                    return;
            }
        }

        // A single image shown with a non-zero layout is reset to layout 0. The tap is consumed
        // without opening the chooser or starting an edit.
        if ((numImages < 2) && (mOutputLayout > 0))
        {
            mOutputLayout = 0;
            return;
        }

        boolean somethingClicked = false;
        int clickedImageIndex = 0;
        int clickedFaceIndex = 0;

        // Single-image layouts test only the image on screen. Among the rects containing the tap,
        // the one whose center is nearest wins.
        if ((mOutputLayout == 0) || (mOutputLayout == 1))
        {
            int rememberImageIndex = 0;
            float minDistance = Float.MAX_VALUE;
            FaceSwapState shownImage = null;
            if (mOutputLayout == 0)
            {
                shownImage = firstFace;
                rememberImageIndex = 0;
            }
            else
            {
                shownImage = secondFace;
                rememberImageIndex = 1;
            }

            int faceCount = shownImage.faceCount;
            for (int n = 0; n < faceCount; n++)
            {
                RectF faceRect = shownImage.getFaceRect(n);
                if (containsPoint(faceRect, x, y))
                {
                    // found one!
                    // check if it's the closest
                    float thisDistance = distanceToCenter(faceRect, x, y);
                    if (thisDistance < minDistance)
                    {
                        minDistance = thisDistance;
                        clickedImageIndex = rememberImageIndex;
                        clickedFaceIndex = n;
                    }
                    somethingClicked = true;
                }
            }
        }
        else if ((mOutputLayout == 2) || (mOutputLayout == 3))
        {
            
            // need to proportion the clicked points from output size to two image faces
            int firstFullWidth = firstFace.bitmapWidth;
            int firstNewWidth = firstFullWidth;
            int secondFullWidth = secondFace.bitmapWidth;
            // The second image is scaled to the first's height. Example: first 800x600, second
            // 400x400 gives secondNewWidth 600, combined 1400, scales of about 0.571 and 0.429.
            // Layout 2 shifts the second image by 0.571, and layout 3 shifts the first by 0.429.
            int secondNewWidth = (int)(secondFullWidth * ((float)firstFace.bitmapHeight / (float)secondFace.bitmapHeight));
            float combinedWidth = firstNewWidth + secondNewWidth;
            float firstWidthScale = firstNewWidth / combinedWidth;
            float secondWidthScale = secondNewWidth / combinedWidth;
            float firstXOffset = 0;
            float secondXOffset = 0;
            if (mOutputLayout == 3)
            {
                // if reverse layout, right image goes first
                firstXOffset = secondWidthScale;
            }
            else
            {
                // otherwise the second image goes on the right
                secondXOffset = firstWidthScale;
            }

            float minDistance = Float.MAX_VALUE;
            for (int n = 0; n < firstFace.faceCount; n++)
            {
                RectF faceRect = firstFace.getFaceRect(n);
                // Only the horizontal edges are remapped. Both images share one height after
                // scaling, so the y values need no change.
                faceRect.left = (faceRect.left * firstWidthScale) + firstXOffset;
                faceRect.right = (faceRect.right * firstWidthScale) + firstXOffset;
                if (containsPoint(faceRect, x, y))
                {
                    float thisDistance = distanceToCenter(faceRect, x, y);
                    if (thisDistance < minDistance)
                    {
                        minDistance = thisDistance;
                        clickedImageIndex = 0;
                        clickedFaceIndex = n;
                    }
                    somethingClicked = true;
                }
            }
            // The second image is searched with the same minDistance, so the nearest center across
            // both images wins.
            for (int n = 0; n < secondFace.faceCount; n++)
            {
                RectF faceRect = secondFace.getFaceRect(n);
                faceRect.left = (faceRect.left * secondWidthScale) + secondXOffset;
                faceRect.right = (faceRect.right * secondWidthScale) + secondXOffset;
                if (containsPoint(faceRect, x, y))
                {
                    float thisDistance = distanceToCenter(faceRect, x, y);
                    if (thisDistance < minDistance)
                    {
                        minDistance = thisDistance;
                        clickedImageIndex = 1;
                        clickedFaceIndex = n;
                    }
                    somethingClicked = true;
                }
            }
        }

        // A tap outside every face rect does nothing.
        if (somethingClicked)
        {
            showFaceChooser(clickedImageIndex, clickedFaceIndex);
        }
    }

    /**
     * Turns the chooser's flat position into an image and face, checks both the source and the
     * target face against the face counts, records the link in faceMap and starts an edit.
     */
    @Override
    public final void onFaceSelected(int position, int targetImage, int targetFace, boolean flipped)
    {
        if (faceChooser != null)
            faceChooser.dismissAllowingStateLoss();

        if (firstFace == null)
            return;

        // Only targets 0 (first image) and 1 (second image) are accepted.
        if ((targetImage < 0) || (targetImage > 1))
            return;

        int faceNum = position;
        int imageNum = 0;
        // Example: with 3 faces in the first image, position 4 becomes image 1, face 1. With a
        // single image, the position is used as the face index as it is.
        if (numImages == 2)
        {
            // position is relative to two images
            if (position >= firstFace.faceCount)
            {
                faceNum = position - firstFace.faceCount;
                imageNum = 1;
            }
        }

        // Before the first edit has returned a map there is nothing to update, so the choice is
        // dropped.
        if (faceMap == null)
            return;

        if ((imageNum == 0) && (faceNum >= firstFace.faceCount))
            return;
        else if (imageNum == 1)
        {
            if (secondFace == null)
                return;
            else if (faceNum >= secondFace.faceCount)
                return;
        }

        // targetImage chooses the target image (0 first, 1 second), and targetFace must be a valid
        // face index in that image.
        if ((targetImage == 0) && (targetFace >= firstFace.faceCount))
            return;
        else if (targetImage == 1)
        {
            if (secondFace == null)
                return;
            else if (targetFace >= secondFace.faceCount)
                return;
        }

        // setLink changes the shared map. startEdit does nothing while an edit is already running.
        faceMap.setLink(imageNum, faceNum, targetImage, targetFace, flipped);

        startEdit();
    }

    /**
     * Applies a layout picked from the dialog or a thumbnail. A changed layout triggers a new
     * edit; the same layout chosen again only dismisses the dialog.
     */
    @Override
    public void onLayoutChosen(int layoutIndex, int callerID)
    {
        // Calls with any other caller id are ignored. Every thumbnail handler passes 9157.
        if (callerID != 9157)
            return;

        // A choice made while an edit runs is dropped: the edit still uses the face bitmaps that a
        // change of layout may free.
        if (editTask != null)
        {
            if (editTask.getStatus().equals(AsyncTask.Status.RUNNING))
                return;
        }

        if (layoutDialog != null)
            layoutDialog.dismissAllowingStateLoss();

        if (layoutIndex != mOutputLayout)
        {
            // when switching to or from SBS layout, free the face image memory
            if ( ((layoutIndex <= 1) && (mOutputLayout >= 2)) || ((layoutIndex >= 2) && (mOutputLayout <= 1)) )
            {
                if (firstFace != null)
                    firstFace.recycleBitmaps();
                if ( (numImages > 1) && (secondFace != null) )
                    secondFace.recycleBitmaps();
            }

            mOutputLayout = layoutIndex;

            startEdit();
        }
    }

    /**
     * Shown only when two images are loaded and no edit is running. The dialog gets both
     * thumbnails to draw its previews.
     */
    private void showLayoutChooser()
    {
        if (editTask != null)
        {
            if (editTask.getStatus().equals(AsyncTask.Status.RUNNING))
                return;
        }

        if (firstFace == null)
            return;

        if (secondFace == null)
            return;

        if (numImages == 1)
            return;

        layoutDialog = OutputLayoutDialog.newInstance(this, firstFace.thumbnail, secondFace.thumbnail);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(layoutDialog, "fragment_layoutpick");
        ft.commitAllowingStateLoss();
    }

    /**
     * Starts a new EditTask only if none is RUNNING, so a second request made during an edit is
     * dropped. The task gets copies of the current references, a layout clamped to 0..3 and a
     * timer that shows the progress dialog if the edit takes more than 2 s.
     */
    private void startEdit()
    {
        boolean idle = true;
        if (editTask != null)
        {
            if (editTask.getStatus().equals(AsyncTask.Status.RUNNING))
                idle = false;
        }
        if (idle)
        {
            // Building the task also points the static EditTask.activityRef at this activity.
            editTask = new EditTask(this);

            FaceSwapState mFirstFace = firstFace;
            // No edit can run without a first image.
            if (mFirstFace == null)
                return;

            FaceSwapState mSecondFace = secondFace;
            int mNumImages = numImages;
            // sanitize layout, in case the user is coming from a resume
            if ((mNumImages == 1) && (mOutputLayout != 0))
                mOutputLayout = 0;

            LinkMap mFaceMap = faceMap;


            editTask.firstFace = mFirstFace;
            editTask.secondFace = mSecondFace;
            editTask.mode = mNumImages;
            editTask.faceMap = mFaceMap;
            // The two limits go into the task's width and height fields, and doInBackground passes
            // them to decodeSourceImage as the requested size.
            editTask.width = lowMemoryLimit;
            editTask.height = memoryLimit;
            editTask.layout = mOutputLayout;
            // failsafe, in case of weird layout selections coming from the layout chooser dialog
            if (editTask.layout < 0)
                editTask.layout = 0;
            if (editTask.layout > 3)
                editTask.layout = 3;

            // onFinish fires after 2000 ms. onPostExecute and onCancelled cancel the timer, so
            // quick edits never show the dialog.
            editTask.timer = new CountDownTimer(2000, 1000)
            {
                public void onTick(long millisUntilFinished) {}
                public void onFinish()
                {
                    // The activity is read through the weak reference, and the dialog is skipped
                    // if the activity is gone or finishing.
                    ActivityPhotoEditor activity = EditTask.activityRef.get();
                    if (activity != null)
                    {
                        if (activity.isFinishing() == false)
                            showProgressDialog(activity);
                    }
                }
            };
            editTask.execute((Void[])null);

        }
    }


    /**
     * Frees the bitmap currently shown in edit_image and clears the view. setResult calls this
     * before showing a new result, and onDestroy calls it as well.
     */
    private void recycleResultBitmap()
    {
        if (edit_image != null)
        {
            // Assumes the view's drawable is a FastBitmapDrawable. The drawable is cleared after
            // recycling so the view does not draw a recycled bitmap.
            FastBitmapDrawable drawable = (FastBitmapDrawable) edit_image.getDrawable();
            if (drawable != null)
            {
                android.graphics.Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                edit_image.setImageDrawable(null);
                edit_image.setImageBitmap(null);
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
        }
    }


    /**
     * Runs the decode, crop and swap steps off the main thread. Its package-level fields must be
     * set before execute, and onPostExecute hands the output back through the static weak activity
     * reference.
     */
    public static class EditTask extends AsyncTask<Void, Void, Bitmap>
    {
        /**
         * Static, so each new task replaces it. Timer callbacks, onCancelled and onPostExecute all
         * read the latest value.
         */
        public static WeakReference<ActivityPhotoEditor> activityRef;

        FaceSwapState firstFace;
        FaceSwapState secondFace;
        CountDownTimer timer;
        int mode;
        int width;
        int height;
        LinkMap faceMap;
        int layout;

        /**
         * Output size for the chosen layout, set in doInBackground just before the output bitmap
         * is created.
         */
        private int outWidth;
        private int outHeight;

        public EditTask(ActivityPhotoEditor activity)
        {
            super();
            activityRef = new WeakReference<ActivityPhotoEditor>(activity);
        }
        
        private void fail()
        {
            notifyActivity();
        }
        
        /**
         * Results other than 0 call notifyActivity unless the task was cancelled.
         */
        private void checkResult(int result)
        {
            if (isCancelled())
                return;
            // if there was a problem, immediately notify the activity
            if (result != 0)
                notifyActivity();
        }

        private void notifyActivity()
        {
            if (isCancelled())
                return;
            activityRef.get();
        }

        /**
         * Runs on the main thread before doInBackground, so the 2 s timer counts from the start of
         * the edit.
         */
        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            timer.start();
        }
        
        @Override
        protected Bitmap doInBackground(Void... params)
        {
            int result;
            Bitmap sourceBitmap;


            if (firstFace == null)
            {
            	fail();
            	return null;
            }

            // Example for layouts 2 and 3: the defaults of 1,048,576 and 2,097,152 become 692,060
            // and 1,384,120 after the 0.66 scale and truncation.
            int reqWidth = width;
            int reqHeight = height;

            if (layout > 1)
            {
                reqWidth = (int)(reqWidth * 0.66f);
                reqHeight = (int)(reqHeight * 0.66f);
            }

            // decodeSourceImage must return 1000, then loadFromFile and cropFaceBitmaps must
            // return 0. A failing step skips the later ones, but the code still goes on to the
            // bitmap check below.
            if (firstFace.isComplete() == false)
            {
                // first get the bitmap bounds, then decode bitmap to memory
                result = firstFace.decodeSourceImage(reqWidth, reqHeight, Bitmap.Config.RGB_565, true);
                if (result != 1000)
                {
                    Integer.toString(result);
                    fail();
                }
                else
                {
                    if (isCancelled())
                        return null;
                    result = firstFace.loadFromFile();
                    if (result != 0)
                    {
                        Integer.toString(result);
                        fail();
                    }
                    else
                    {
                        if (isCancelled())
                            return null;
                        result = firstFace.cropFaceBitmaps();
                        if (result != 0)
                        {
                            Integer.toString(result);
                            fail();
                        }
                    }
                }
                if (isCancelled())
                    return null;
                
                sourceBitmap = firstFace.bitmap;
                // A null source bitmap ends the task with a null result. setResult then keeps the
                // old image and only clears editTask.
                if (sourceBitmap == null)
                	return null;
                // Registers the decoded bitmap as source 0, with its face count and face points,
                // for the later ncproc call.
                result = com.brirato.faceswap.photoeditor.ActivityPhotoEditor.ncsetsrc(0, sourceBitmap, firstFace.faceCount,  firstFace.getFacePoints());
                checkResult(result);
            }
            
            if (isCancelled())
                return null;
            
            // similar if block for second image
            if (mode == 2)
            {
	            // The second image goes through the same steps and is registered as source 1. This
	            // block runs only when mode is 2.
	            if (secondFace.isComplete() == false)
	            {
                    result = secondFace.decodeSourceImage(reqWidth, reqHeight, Bitmap.Config.RGB_565, true);
                    if (result != 1000)
                    {
                        Integer.toString(result);
                        fail();
                    }
                    else
                    {
                        if (isCancelled())
                            return null;
                        result = secondFace.loadFromFile();
                        if (result != 0)
                        {
                            Integer.toString(result);
                            fail();
                        }
                        else
                        {
                            if (isCancelled())
                                return null;
                            result = secondFace.cropFaceBitmaps();
                            if (result != 0)
                            {
                                Integer.toString(result);
                                fail();
                            }
                        }
                    }
	                if (isCancelled())
	                    return null;
	            	
	            	sourceBitmap = secondFace.bitmap;
	            	if (sourceBitmap == null)
	            		return null;
	                result = com.brirato.faceswap.photoeditor.ActivityPhotoEditor.ncsetsrc(1, sourceBitmap, secondFace.faceCount,  secondFace.getFacePoints());
	            	checkResult(result);
	            }
            }
            
            if (isCancelled())
                return null;

            // determine output size
            if (!isCancelled())
            {
                // Layout 2 example: first 800x600, second 400x400 gives ratio 1.5, second width
                // 600, output 1400x600. Layout 3 scales the first image to the second's height:
                // ratio 400/600 gives 533, output 933x400. The int casts truncate.
                if (layout == 0)
                {
                    outWidth = firstFace.bitmap.getWidth();
                    outHeight = firstFace.bitmap.getHeight();
                }
                else if (layout == 1)
                {
                    outWidth = secondFace.bitmap.getWidth();
                    outHeight = secondFace.bitmap.getHeight();
                }
                else if (layout == 2)
                {
                    int firstWidth = firstFace.bitmap.getWidth();
                    int firstHeight = firstFace.bitmap.getHeight();
                    float heightRatio = firstHeight / (float)(secondFace.bitmap.getHeight());
                    int secondWidth = (int)(heightRatio * (float)(secondFace.bitmap.getWidth()));
                    outWidth = firstWidth + secondWidth;
                    outHeight = firstHeight;
                }
                else if (layout == 3)
                {
                    int firstWidth = firstFace.bitmap.getWidth();
                    int firstHeight = firstFace.bitmap.getHeight();
                    int secondWidth = secondFace.bitmap.getWidth();
                    int secondHeight = secondFace.bitmap.getHeight();
                    float heightRatio = secondHeight / (float)firstHeight;
                    int scaledFirstWidth = (int)(heightRatio * (float)firstWidth);
                    outWidth = secondWidth + scaledFirstWidth;
                    outHeight = secondHeight;
                }
            }

            // RGB_565 uses 2 bytes per pixel, so a 1400x600 output takes 1,680,000 bytes.
            Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            
            // Without a map, a default one is filled from the mode and the first image's face
            // count. onPostExecute hands this map back to the activity.
            if (faceMap == null)
            {
                faceMap = new LinkMap();
                int linkType = mode;
                int firstFaceCount = firstFace.faceCount;
                int secondFaceCount = 0;
                if (linkType == 2)
                    secondFaceCount = secondFace.faceCount;
                faceMap.fill(linkType, firstFaceCount);
            }
            
            // The link count goes to ncproc together with the flattened link array, which holds
            // five ints per link.
            int linkCount = faceMap.links.size();
            // this is where the actual processing is done
            int procResult = com.brirato.faceswap.photoeditor.ActivityPhotoEditor.ncproc(
                    firstFace.bitmap,
                    (mode == 2) ? secondFace.bitmap : null,
                    mode,
                    outBitmap,
                    layout,
                    faceMap.toIntArray(),
                    linkCount
            );


            // A non-zero processing result triggers notifyActivity. The output bitmap is still
            // returned below.
            checkResult(procResult);

            // debug code for failed generations
            if ((procResult >= -7058) && (procResult <= -7000))
            {
            	// Results from -7058 to -7000 inclusive build a report string from the serialized
            	// map, the mode and the face counts, and then call fail.
            	String report = faceMap.serialize();
                report += mode + ";" + firstFace.faceCount + ";";
                if (mode == 2)
                {
                	report += Integer.toString(secondFace.faceCount) + ";";
                }

                fail();
            }

            // The output bitmap is returned whatever code ncproc gave, and setResult shows it.
            return outBitmap;
        }
        
        /**
         * Runs instead of onPostExecute after cancel. Stopping the timer keeps the progress dialog
         * from appearing later, and any dialog already shown is dismissed.
         */
        @Override
        protected void onCancelled(Bitmap result)
        {
            timer.cancel();
            ActivityPhotoEditor activity = EditTask.activityRef.get();
            if (activity != null)
            {
                activity.dismissProgressDialog();
            }
        }

        /**
         * Fills the layout thumbnails and applies the result on the main thread. Any exception is
         * printed and swallowed, so a failure here leaves the previous image on screen.
         */
        @Override
        protected void onPostExecute(Bitmap resultBitmap)
        {
            super.onPostExecute(resultBitmap);
            try {
                timer.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // thumbnails need both images; with a single image they are skipped
                if ((ActivityPhotoEditor.firstFace != null) && (ActivityPhotoEditor.secondFace != null))
                {
                    // The thumbnails mirror the layouts: firstImage shows the first image (layout
                    // 0), firstImage2 the second (1), firstImage3 and firstImage4 the first and
                    // then the second (2), and firstImage5 and firstImage6 the second and then the
                    // first (3).
                    firstImage.setImageBitmap(ActivityPhotoEditor.firstFace.thumbnail);
                    firstImage2.setImageBitmap(ActivityPhotoEditor.secondFace.thumbnail);
                    firstImage3.setImageBitmap(ActivityPhotoEditor.firstFace.thumbnail);
                    firstImage4.setImageBitmap(ActivityPhotoEditor.secondFace.thumbnail);
                    firstImage5.setImageBitmap(ActivityPhotoEditor.secondFace.thumbnail);
                    firstImage6.setImageBitmap(ActivityPhotoEditor.firstFace.thumbnail);
                }
                // A cancelled task stops here and does not apply its result.
                if (isCancelled())
                    return;
                ActivityPhotoEditor activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressDialog();
                    // The map used by the task, possibly the default built in doInBackground,
                    // becomes the activity's faceMap, which makes face choices possible from then
                    // on.
                    activity.setResult(resultBitmap, faceMap);
                } else
                    notifyActivity();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * A null result keeps the current image and map. editTask is cleared either way, so the next
     * startEdit can run.
     */
    public final void setResult(Bitmap result, LinkMap linkMap)
    {
        if (edit_image != null)
        {
            if (result != null)
            {
                faceMap = linkMap;

                // The old bitmap is recycled before the new one is stored, so only one result
                // bitmap is kept.
                recycleResultBitmap();
                resultBitmap = result;
                edit_image.setImageBitmap(resultBitmap);
            }
        }
        editTask = null;
    }

    /**
     * The finally block nulls the shared dialog even when dismiss throws, so showProgressDialog
     * can build a fresh one.
     */
    public void dismissProgressDialog()
    {
        try
        {
            if (progressDialog == null)
                return;
            else if (progressDialog.isShowing() == false)
                return;
            progressDialog.dismiss();
        }
        catch (Exception ex)
        {
        }
        finally
        {
            progressDialog = null;
        }
    }

    /**
     * A new dialog is built only when none is showing, so repeated timer expiries do not stack
     * dialogs.
     */
    static void showProgressDialog(ActivityPhotoEditor activity)
    {
        if ( (progressDialog == null) || (! progressDialog.isShowing()) )
        {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.dialog_progress_title_editimage));
            progressDialog.setMessage(activity.getString(R.string.dialog_progress_msg_editimage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user can cancel the spinner, but that only closes the dialog and leaves the edit
            // running.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * Plays a library animation on the view for the given time in milliseconds. The button
     * handlers pass 700.
     */
    public void   animate(Techniques type, View view,long duration)
    {
        YoYo.with(type)
                .duration(duration)
                .playOn(view);
    }


    /**
     * Shows the saved path in a dialog the user cannot cancel. A handler dismisses it 2 s after it
     * is posted.
     */
    public void showSavedDialog(String path) {

        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogsave);
        TextView messageText = dialog.findViewById(R.id.allAppName);
        TextView pathText = dialog.findViewById(R.id.textpath);
        messageText.setText(getApplicationContext().getString(R.string.SaveImage));
        pathText.setText(path);

        new Handler().postDelayed(new Runnable() {

            public void run() {
                dialog.dismiss();
            }
        }, 2000);


        dialog.show();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the public Pictures directory and returns its
     * absolute path, or null on failure. The folder string is joined without a separator, so it
     * has to begin with one to form a subfolder.
     */
    public String saveBitmap(Bitmap bitmap)

    {
        String folderName = getApplicationContext().getString(R.string.directory);
        String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        outputDir = new File(picturesPath + folderName);
        if (!outputDir.isDirectory()) {
            outputDir.mkdirs();
        }
        // The file name uses the current time in milliseconds, and an existing file with that name
        // is deleted first.
        fileName = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(ActivityPhotoEditor.this.outputDir, fileName);

        if (file.exists()) {

            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports a failed encode by returning false. Throwing here sends that case
            // to the same cleanup as a stream error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                throw new IOException("JPEG not written");
            out.flush();

        } catch (Exception e) {
            // No result yet, or the write failed: the broken file goes and no path is given.
            e.printStackTrace();
            file.delete();
            return null;
        }
        // Asks the media scanner to index the new file. The completion callback does nothing.
        MediaScannerConnection.scanFile(this,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        return file.getAbsolutePath();
    }


    /**
     * Encodes the bitmap to JPEG in memory, writes it to the public Pictures directory, gets a
     * content URI through the FileProvider authority and opens a share chooser.
     */
    public void shareBitmap(Bitmap bitmap)
    {
        // bitmap is the image to share; there is none before the first edit has finished
        if (bitmap == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The timestamp has one-second resolution, so two shares in the same second write to the
        // same file.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ File.separator +"FaceSwap" +timestamp + ".jpg");

        Uri screenshotUri = FileProvider.getUriForFile(this,"com.cyrolia.faceswapeditor",file);

        intent.setType("image/jpeg");
        try
        {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes.toByteArray());
            out.close();

        }

        catch (IOException e)
        {
            // A failed write is only printed, and the share chooser is still opened with the URI.
            e.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

}
