/*
 * Walks the user through each face in a FaceSwapState one at a time. For each face it decodes only
 * that face's region of the source image in a background task and hands the result to the
 * point-locating view. onResume starts the load for currentIndex. When the load ends,
 * onPointsLoaded passes the data to the canvas and clears loadTask, which is what lets the check
 * button move on. That button advances and reloads until the last face, then puts each left eye at
 * the smaller x, saves the data and returns RESULT_OK. A two-second timer shows the shared
 * progress dialog only when a load runs long.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrolia.faceswapeditor.CommonUtils.CustomFontTextView;
import com.cyrolia.faceswapeditoz.R;

import java.lang.ref.WeakReference;

import app.ads.BaseActivity;
import app.image.DecodeResult;
import app.image.DensityUtils;
import app.image.ImageDecoder;
import memory.MemoryLimits;

public class ActivityLocatePoints extends BaseActivity
{

    /**
     * Static, so one dialog slot is shared by every instance. showProgressDialog replaces it when
     * it is not showing, and dismissProgressDialog always sets it back to null.
     */
    static ProgressDialog progressDialog;
    LinearLayout toolbar;
    ImageView backButton,helpButton;
    FloatingActionButton checkFab;

    /**
     * Image face and feature point data
     */
    private FaceSwapState pointData = null;

    /**
     * Current index of the face having its pts located
     */
    private int currentIndex = 0;

    /**
     * Activity action bar menu
     */
    private Menu menu = null;

    /**
     * Uncropped bitmap view
     */
    private ImageViewLocatePoints canvas = null;

    /**
     * Asynchronous background initialization loader
     */
    private LocatePointsTask loadTask = null;

    /**
     * A dialog while loading is happening
     */
    private DialogFragment dialogFragment = null;

    /**
     * Asynchronous task that decodes the region of the current face before user interaction
     */
    private static class LocatePointsTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * Static, so every task and the timer built in startLoadTask read the activity of the most
         * recently constructed task. Being weak, it does not keep a destroyed activity alive, so
         * each reader must handle a null get().
         */
        public static WeakReference<ActivityLocatePoints> activityRef;
        /**
         * The same object the activity holds; doInBackground replaces its bitmap and size fields
         * in place, and onPostExecute hands it back through onPointsLoaded.
         */
        public FaceSwapState pointData = null;
        public int screenWidth;
        public int screenHeight;
        public int faceIndex;
        /**
         * Set by startLoadTask before execute; onPreExecute starts it with no null check, so it
         * must be assigned first.
         */
        private CountDownTimer timer;

        /**
         * Constructor
         *
         * @param activity Activity displaying the editor
         */
        public LocatePointsTask(ActivityLocatePoints activity)
        {
            super();
            activityRef = new WeakReference<ActivityLocatePoints>(activity);
        }

        private void onLoadFailed()
        {
            this.checkActivity();
        }

        private void checkActivity()
        {

            if (!isCancelled())
            {
                activityRef.get();
            }
        }

        @Override
        public final void onPreExecute()
        {
            // Runs on the UI thread; if the task ends within the timer's two seconds,
            // onPostExecute or onCancelled cancels it before onFinish, so the dialog never appears
            // for quick loads.
            timer.start();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (!isCancelled())
            {
                // Use a relatively high resolution for face & point detection
                final int decodeMemoryLimit = MemoryLimits.getMemoryLimit();

                if (!isCancelled())
                {
                    if (pointData != null)
                    {
                        // Passed to decodeImage together with the memory limit to bound how large
                        // the decoded region may be.
                        int decodeMaxSpace = 1024 * 1024;

                        int faceIndex = this.faceIndex;
                        FaceSwapState faceData = pointData;

                        // Get the image size
                        Point imageSize = ImageDecoder.getImageSize(faceData.imagePath);

                        // Clear prior bitmap
                        if (faceData.bitmap != null)
                        {
                            // Only one face region bitmap is held at a time: the previous face's
                            // bitmap is recycled before decoding the next. The zeroed sizes leave
                            // the state reading as having no bitmap if the decode below fails.
                            faceData.bitmap.recycle();
                            faceData.bitmap = null;
                        }
                        faceData.bitmapHeight = 0;
                        faceData.bitmapWidth = 0;

                        // Get the bounds of the face in image pixels
                        FaceLandmarks faceRegion = faceData.faces[faceIndex];
                        // Scales the face bounds by the full image size, as used elsewhere; for
                        // example, bounds 0.25 to 0.75 across a 2000-pixel-wide image give left
                        // 500 and right 1500.
                        RectF faceBounds = faceRegion.getScaledBounds(imageSize.x, imageSize.y);

                        // Decode image
                        Rect regionRect = new Rect();
                        // The casts truncate toward zero, so a fractional edge such as 500.7
                        // becomes 500.
                        regionRect.left = (int) faceBounds.left;
                        regionRect.right = (int) faceBounds.right;
                        regionRect.top = (int) faceBounds.top;
                        regionRect.bottom = (int) faceBounds.bottom;
                        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving the
                        // memory of the decoded region at the cost of alpha.
                        DecodeResult result = ImageDecoder.decodeImage(faceData.imagePath, regionRect,
                                decodeMaxSpace,
                                decodeMemoryLimit,
                                null, false
                                , Bitmap.Config.RGB_565);

                        // Validate (1000 means the decode succeeded)
                        if (result.status == 1000)
                        {
                            // The width and height come from the decoded bitmap, not from
                            // regionRect, because the decoder may return it scaled down; the view
                            // maps face bounds with these sizes.
                            faceData.bitmap = result.bitmap;
                            faceData.bitmapWidth = faceData.bitmap.getWidth();
                            faceData.bitmapHeight = faceData.bitmap.getHeight();
                        }
                        if (result.status != 1000 || pointData.bitmap == null)
                        {  // Bitmap could be invalid
                            this.checkActivity();
                        }

                    }
                    else
                    {   // Data is invalid
                        this.onLoadFailed();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void param)
        {
            // Runs instead of onPostExecute once cancel has been called, so the timer and dialog
            // must be cleaned up here too.
            timer.cancel();
            // Kill the dialog
            ActivityLocatePoints activity = activityRef.get();
            if (activity != null)
            {
                activity.dismissProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(Void param)
        {
            super.onPostExecute(param);
            // Stops the pending timer so a dialog cannot appear after loading has finished.
            timer.cancel();
            if (!isCancelled())
            {
                // Notify the caller & remove dialog
                ActivityLocatePoints activity = activityRef.get();
                if (activity != null)
                {
                    activity.dismissProgressDialog();
                    if (pointData == null)
                    {    // Notify failure
                        this.onLoadFailed();
                    }
                    // Called even when pointData is null; onPointsLoaded then keeps the null and
                    // still clears loadTask.
                    activity.onPointsLoaded(pointData);
                    return;
                }
                this.onLoadFailed();
            }
        }
    }

    ;


    private void startLoadTask()
    {
        // A task that is PENDING or FINISHED is replaced; only a RUNNING one blocks a new load.
        // confirmPoints already returns while loadTask is set, so this guard mainly covers
        // onResume.
        if (loadTask == null || !loadTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            Point displaySize = DensityUtils.getScreenSize(this);
            loadTask = new LocatePointsTask(this);
            loadTask.pointData = pointData;
            loadTask.screenWidth = displaySize.x;
            loadTask.screenHeight = displaySize.y;
            loadTask.faceIndex = currentIndex;

            // 2000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish, two seconds
            // after start, has an effect.
            loadTask.timer = new CountDownTimer(2000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public final void onFinish()
                {
                    // Show the progress dialog if loading takes a while
                    ActivityLocatePoints activity = LocatePointsTask.activityRef.get();
                    // Skips the dialog for an activity that is closing, where showing a window
                    // could fail.
                    if (activity != null && !activity.isFinishing())
                    {
                        ActivityLocatePoints.showProgressDialog(activity);
                    }
                }
            };
            loadTask.execute();
        }
    }

    /**
     * Show the action progress dialog
     */
    static void showProgressDialog(ActivityLocatePoints activity)
    {
        // The condition reduces to "null or not showing"; each time it holds, a new dialog
        // replaces the old reference.
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.dialog_progress_title_loadimage));
            progressDialog.setMessage(activity.getString(R.string.dialog_progress_msg_loadimage));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog with back only hides it; no cancel listener is set, so the
            // load task keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        }
    }

    /**
     * Hook for updating the activity state; currently does nothing
     *
     * @param enable True once content is loaded, false otherwise
     */
    private void updateState(boolean enable)
    {
    }

    public void playAnimation(Techniques technique, View view, long duration)
    {
        YoYo.with(technique)
                .duration(duration)
                .playOn(view);
    }


    /**
     * Before the last face, this advances to the next face and reloads its region. On the last
     * face it normalises eye order, saves, and closes. While a face still loads it does nothing.
     */
    public void confirmPoints()
    {
        // loadTask is non-null while a face is loading; onPointsLoaded and onPause clear it.
        if (loadTask != null)
            return;
        // With faceCount 3, presses at index 0 and 1 advance to 1 and 2; a press at index 2 runs
        // the save branch.
        if (currentIndex < pointData.faceCount - 1)
        {
            currentIndex++;
            updateState(true);
            startLoadTask();
        }
        else
        {
            // Sanity check features such that left eye is on the left
            for (int i = 0; i < pointData.faceCount; i++)
            {
                FaceLandmarks region = pointData.faces[i];
                // Both coordinates are swapped so each eye keeps its own pair: leftEye (300,120)
                // and rightEye (200,118) become leftEye (200,118) and rightEye (300,120).
                if (region.leftEye.x > region.rightEye.x)
                {
                    float tmp = region.leftEye.x;
                    region.leftEye.x = region.rightEye.x;
                    region.rightEye.x = tmp;
                    tmp = region.leftEye.y;
                    region.leftEye.y = region.rightEye.y;
                    region.rightEye.y = tmp;
                }
            }
            // The result Intent carries no data, so the caller gets the edited points only through
            // what saveToFile writes.
            pointData.saveToFile();


            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }


    public void showTipDialog()
    {
        // Builds a title-less dialog with a transparent window background so the dialog_tip_of
        // layout supplies the whole visible shape.
        Dialog dialog = new Dialog(ActivityLocatePoints.this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        CustomFontTextView tipText = dialog.findViewById(R.id.tipText);
        ImageView tipImage = dialog.findViewById(R.id.tipsImage);
        CustomFontTextView okButton = dialog.findViewById(R.id.next_button);

        okButton.setText(getString(R.string.dialog_btn_ok));
        tipText.setText(R.string.tip_ptsloc);
        tipImage.setImageDrawable(getResources().getDrawable(R.drawable.eye_mouth));

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    public final void onPointsLoaded(FaceSwapState imageData)
    {
        // Replaces the held state with the task's copy, which is normally the same object; a null
        // from a failed load is kept as is.
        pointData = imageData;
        if (pointData != null)
        {
            if (canvas != null)
            {
                // The index tells the view which face's region bitmap and points to show.
                canvas.setFaceData(imageData, currentIndex);
            }
        }
        // Clearing this is what re-enables confirmPoints after a load.
        loadTask = null;
    }

    /**
     * Kill the progress bar dialog
     */
    public void dismissProgressDialog()
    {
        // dismiss can throw once the window is gone; the catch ignores that, and finally always
        // clears the reference so the next showProgressDialog builds a fresh dialog.
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            progressDialog = null;
        }
    }


    @Override
    public void onCreate(Bundle instanceState)
    {

        // Set view
        setContentView(R.layout.activity_locate_points);
        super.onCreate(instanceState);

        toolbar = findViewById(R.id.toolbar);

        // Set the main views
        canvas = findViewById(R.id.canvas);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                playAnimation(Techniques.RubberBand, backButton, 700);

                // The 600 ms delay lets most of the 700 ms animation play before the activity goes
                // back.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onBackPressed();
                    }
                }, 600);
            }
        });

        helpButton = findViewById(R.id.imageQues);
        helpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                playAnimation(Techniques.RubberBand, helpButton, 700);

                // Same delay as the back button, so the tip dialog opens after most of the
                // animation.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showTipDialog();
                    }
                }, 600);
            }
        });


        checkFab = findViewById(R.id.checkFabPoint);
        checkFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playAnimation(Techniques.RubberBand, checkFab, 700);

                // Delaying confirmPoints by 600 ms means a press during a load is still dropped by
                // its loadTask check at the time it runs.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        confirmPoints();
                    }
                }, 600);

            }
        });



        Intent intent = getIntent();
        // The caller must supply a FaceSwapState under this key; a null here fails at faceCount below.
        pointData = intent.getParcelableExtra("iin_faceimage");

        // Used to expand the detected boxes a bit more for easier feature point
        // identification
        int faceCount = pointData.faceCount;
        // Each box is stretched downward in place, in normalised units, before any region is
        // decoded: top 0.2 and bottom 0.6 give height 0.5 and bottom 0.7, while top 0.5 and bottom
        // 0.9 would reach 1.0 and are held there.
        for (int i = 0; i < faceCount; i++)
        {
            RectF bounds = pointData.getFace(i).bounds;
            float boxHeight = bounds.height();
            boxHeight *= 1.25f;  // 25% increase in height
            bounds.bottom = bounds.top + boxHeight;
            if (bounds.bottom > 1.0f)
            {
                bounds.bottom = 1.0f;
            }
        }

        updateState(false);

        // onResume runs after onCreate and starts the load for this index, so the first face is
        // shown first.
        currentIndex = 0;

    }

    @Override
    public void onDestroy()
    {
        if (canvas != null)
        {
            // The bitmap is detached from the view before it is recycled, so the view is never
            // left drawing a recycled bitmap.
            BitmapDrawable drawable =
                    (BitmapDrawable) canvas.getDrawable();
            Bitmap imageBitmap = null;
            if (drawable != null)
            {
                imageBitmap = drawable.getBitmap();
                canvas.setImageDrawable(null);
                canvas.setImageBitmap(null);
                if (imageBitmap != null)
                {
                    // Explicitly release memory -> force a recycle
                    imageBitmap.recycle();
                }
            }
        }
        if (pointData != null)
        {
            // Releases the face region bitmaps that the load task decoded into the shared state.
            pointData.recycleBitmaps();
            pointData = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // loadTask is cleared even when the task was not running, so the next onResume starts a
        // fresh load of the same currentIndex.
        if (loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            loadTask.cancel(true);
        }
        loadTask = null;
        if (dialogFragment != null)
        {
            dialogFragment.dismissAllowingStateLoss();
        }
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first, so the current face is decoded again after
        // the activity returns to the front.
        startLoadTask();
    }
}
