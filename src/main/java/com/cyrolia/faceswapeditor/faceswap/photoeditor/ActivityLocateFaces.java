/*
 * Loads a photo in the background, runs Android's built-in face detector on it, and lets the user
 * set how many faces to use (1 to 6) before opening ActivityLocatePoints. onResume starts a
 * LocateFacesTask that decodes the image into the FaceSwapState, detects up to six faces and
 * builds a padded box around each. A two-second CountDownTimer shows a progress spinner only when
 * loading runs long. When the task ends, setFaceImage hands the state to the canvas and clears
 * loadTask, which lets the check button proceed. A successful result from ActivityLocatePoints
 * closes this screen with RESULT_OK, and onPause cancels a running task and closes its dialogs.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrolia.faceswapeditoz.R;

import app.ads.BaseActivity;
import app.image.DensityUtils;
import memory.MemoryLimits;

import java.io.File;
import java.lang.ref.WeakReference;

public class ActivityLocateFaces extends BaseActivity{
    /**
     * Static, so one spinner is shared by every instance of this screen; showProgressDialog fills
     * it and dismissProgressDialog always resets it to null.
     */
    static ProgressDialog progressDialog;
    LinearLayout toolbar;
    ImageView plusButton;
    ImageView minusButton;
    ImageView backButton;
    ImageView helpButton;
    FloatingActionButton checkButton;
    /**
     * Created in onCreate from the intent's file paths, filled in by the background task, and set
     * to null in onDestroy.
     */
    private FaceSwapState faceImage=null;
    private ImageViewLocateFaces canvas = null;
    /**
     * Non-null from the moment onResume starts a task until setFaceImage or onPause clears it;
     * openLocatePoints does nothing while it is set.
     */
    private LocateFacesTask loadTask=null;
    private DialogFragment dialogFragment = null;


    /**
     * A new dialog is built only when none is showing, so a second timer finish cannot stack two
     * spinners; it is cancelable, so the user can close it with back.
     */
    static void showProgressDialog(ActivityLocateFaces activity) {

        ProgressDialog progressDialog = ActivityLocateFaces.progressDialog;
        if (progressDialog == null || !progressDialog.isShowing()) {
            ActivityLocateFaces.progressDialog = new ProgressDialog(activity);
            ActivityLocateFaces.progressDialog.setTitle(activity.getString(R.string.dialog_progress_title_loadimage));
            ActivityLocateFaces.progressDialog.setMessage(activity.getString(R.string.dialog_progress_msg_loadimage));
            ActivityLocateFaces.progressDialog.setIndeterminate(true);
            ActivityLocateFaces.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ActivityLocateFaces.progressDialog.setCancelable(true);
            ActivityLocateFaces.progressDialog.setIndeterminate(true);
            ActivityLocateFaces.progressDialog.show();
        }
    }

    /**
     * Every toolbar button plays a 700 ms RubberBand animation through this method and then acts
     * after a 600 ms delay.
     */
    public void animateView(Techniques techniques, View view, long milliseconds) {
        YoYo.with(techniques)
                .duration(milliseconds)
                .playOn(view);
    }


    public void openLocatePoints(){
        // The faces are still being detected.
        if (this.loadTask != null)
            return;
        int i;
        // Only the first faceCount entries get landmark guesses, and any positions already stored
        // in them are overwritten each time this runs.
        for (i = 0; i < faceImage.faceCount; i ++){
            FaceLandmarks face = faceImage.getFace(i);
            // Example: bounds left 100, right 300, top 50, bottom 350 give width 200 and height
            // 300, so eyeOffset is 60. The eyes land at x 160 and 240 with y 110, the nose at
            // (200, 260) and the mouth at (200, 320).
            float faceWidth = face.bounds.right - face.bounds.left;
            float faceHeight = face.bounds.bottom - face.bounds.top;
            float eyeOffset = 0.3F * faceWidth;
            face.leftEye.x = (face.bounds.left + eyeOffset);
            face.rightEye.x = (face.bounds.right - eyeOffset);
            face.rightEye.y = (0.2F * faceHeight + face.bounds.top);
            face.leftEye.y = (0.2F * faceHeight + face.bounds.top);
            face.nose.x = (0.5F * faceWidth + face.bounds.left);
            face.mouth.x = (0.5F * faceWidth + face.bounds.left);
            face.nose.y = (face.bounds.bottom - 0.3F * faceHeight);
            face.mouth.y = (face.bounds.bottom - 0.1F * faceHeight);
        }
        Intent intent = new Intent(this, ActivityLocatePoints.class);
        // FaceSwapState travels as an Intent extra, so it must remain Parcelable or Serializable.
        intent.putExtra("iin_faceimage", this.faceImage);
        // The request code 9090 is what onActivityResult checks for.
        startActivityForResult(intent, 9090);
    }
    /**
     * First of two help dialogs built on the same layout; its button opens the second tip before
     * dismissing this one.
     */
    public void showFirstTip() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        TextView tipText = dialog.findViewById(R.id.tipText);
        ImageView tipsImage = dialog.findViewById(R.id.tipsImage);
        TextView nextButton = dialog.findViewById(R.id.next_button);

        tipText.setText(getString(R.string.dialogtiplocategace));

        tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.tipslocateface));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondTip();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Second help page; its button is relabelled as OK and only closes the dialog.
     */
    public void showSecondTip() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        TextView tipText = dialog.findViewById(R.id.tipText);
        ImageView tipsImage = dialog.findViewById(R.id.tipsImage);
        TextView nextButton = dialog.findViewById(R.id.next_button);

        tipText.setText(R.string.tip_faceloc2);

        tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.mother_son));
        nextButton.setText(getString(R.string.dialog_btn_ok));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * The cap of 6 matches the six faces the detector is asked to find; invalidate redraws the
     * canvas so it reflects the new count.
     */
    public void increaseFaceCount() {
        if(faceImage.faceCount<6){
            faceImage.faceCount++;
        }
        if (canvas != null)
            canvas.invalidate();
    }

    /**
     * Never goes below one face.
     */
    public void decreaseFaceCount() {
        if (faceImage.faceCount > 1)
            faceImage.faceCount--;
        if (canvas != null) canvas.invalidate();
    }
    /**
     * Runs on the main thread from onPostExecute. Clearing loadTask marks loading as finished, so
     * openLocatePoints can proceed. The next onResume will also start a fresh task, which decodes
     * and detects again.
     */
    public final void setFaceImage(FaceSwapState faceImage) {
        this.faceImage = faceImage;
        if (faceImage != null)
            if (this.canvas != null)
                this.canvas.setPointData(faceImage);
        this.loadTask = null;
    }
    /**
     * The finally block nulls the field even when dismiss throws, so the next showProgressDialog
     * always builds a fresh dialog.
     */
    public void dismissProgressDialog() {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog = null;
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 9090 is the request code used by openLocatePoints. A successful
        // point edit is passed up to this activity's caller, and this screen closes.
        if ((requestCode == 9090) && (resultCode == Activity.RESULT_OK)) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * faceImage is created only when both "iin_imfile" and "iin_ptsfile" extras are present.
     * Otherwise it stays null, and the background task then skips decoding and detection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("OpenAd=","onCreate Ac");
        setContentView(R.layout.activity_locate_faces);
        super.onCreate(savedInstanceState);
        toolbar=findViewById(R.id.toolbar);
        canvas=findViewById(R.id.canvas);
        plusButton=findViewById(R.id.PlusImage);
        minusButton=findViewById(R.id.minus_image);
        checkButton=findViewById(R.id.checkFab);
        backButton=findViewById(R.id.back);
        helpButton=findViewById(R.id.helpImage);

        // The 600 ms delay lets most of the 700 ms animation play before the action runs; the same
        // pattern repeats for every button below.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand,backButton,700);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onBackPressed();
                    }
                }, 600);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand,plusButton,700);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        increaseFaceCount();
                    }
                }, 600);
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand,minusButton,700);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        decreaseFaceCount();
                    }
                }, 600);
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand,checkButton,700);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        openLocatePoints();
                    }
                }, 600);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand,helpButton,700);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showFirstTip();
                    }
                }, 600);
            }
        });
        Intent intent = getIntent();
        String imagePath=intent.getStringExtra("iin_imfile");
        String pointsPath = intent.getStringExtra("iin_ptsfile");
        if((imagePath!=null)&&(pointsPath!=null)){
            Log.e("path",imagePath+"...."+pointsPath);
            File file=new File(imagePath);
            if(file.exists()){
            }
            faceImage = new FaceSwapState(imagePath,pointsPath);
        }
    }


    /**
     * The bitmap is detached from the view before it is recycled, so the view is not left holding
     * a recycled bitmap; the state's own bitmaps are released after that.
     */
    @Override
    public void onDestroy() {
        BitmapDrawable drawable;
        Bitmap bitmap;
        if (this.canvas != null) {
            drawable =(BitmapDrawable) this.canvas.getDrawable();
            if (drawable != null){
                bitmap = drawable.getBitmap();
                this.canvas.setImageDrawable(null);
                this.canvas.setImageBitmap(null);
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
        if (faceImage != null)
            faceImage.recycleBitmaps();
        this.faceImage = null;
        super.onDestroy();
    }


    /**
     * Cancelling a running task makes AsyncTask call onCancelled, which stops the timer. loadTask
     * is cleared even when the task was not running, so the next onResume starts a new one.
     */
    @Override
    public void onPause() {
        if ((this.loadTask != null) && (this.loadTask.getStatus().equals(AsyncTask.Status.RUNNING)))
            this.loadTask.cancel(true);
        this.loadTask = null;
        if (this.dialogFragment != null)
            this.dialogFragment.dismissAllowingStateLoss();
        dismissProgressDialog();
        super.onPause();
    }
    /**
     * A new task starts when there is none or the existing one is not running; the screen size in
     * pixels is passed as the target view size.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean startTask;
        if (this.loadTask != null) {
            startTask = !this.loadTask.getStatus().equals(AsyncTask.Status.RUNNING);
            this.loadTask.getStatus().equals(AsyncTask.Status.PENDING);
        }
        else {
            startTask = true;
        }
        if (startTask) {
            Point screenSize = DensityUtils.getScreenSize(this);
            this.loadTask = new LocateFacesTask(this);
            LocateFacesTask task =this.loadTask;
            int width = screenSize.x;
            int height = screenSize.y;
            task.faceImage = this.faceImage;
            task.viewWidth = width;
            task.viewHeight = height;
            // shows the progress dialog only if loading takes longer than two seconds
            this.loadTask.timer = new CountDownTimer(2000L, 1000L) {
                @Override
                public final void onFinish() {
                    ActivityLocateFaces activity = LocateFacesTask.activityRef.get();
                    if ((activity != null) && (!activity.isFinishing()))
                        ActivityLocateFaces.showProgressDialog(activity);
                }

                @Override
                public final void onTick(long millisUntilFinished) {
                }
            };
            this.loadTask.execute(new Void[0]);
        }
    }

    /**
     * Static nested class, so the task keeps no implicit reference to the activity and reaches it
     * only through a WeakReference. The reference field is static, so each new task overwrites it,
     * and the timer's onFinish reads the latest one.
     */
    private static class LocateFacesTask extends AsyncTask<Void, Void, Void>
    {
        public static WeakReference<ActivityLocateFaces> activityRef;
        CountDownTimer timer;
        FaceSwapState faceImage;
        int viewWidth;
        int viewHeight;

        public LocateFacesTask(ActivityLocateFaces activity) {
            activityRef = new WeakReference<ActivityLocateFaces>(activity);
        }

        private void finishWork() {
            ensureActivityAlive();
        }

        private void ensureActivityAlive() {
            if (!isCancelled()) {
                activityRef.get();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // FaceDetector.findFaces only accepts RGB_565 bitmaps, so the image is decoded in that
            // format.
            Bitmap.Config config = Bitmap.Config.RGB_565;
            if (isCancelled()) {
                return null;
            }
            // The memory limit and the fixed size are handed to decodeSourceImage; detection runs
            // only when it returns 1000 and leaves a non-null bitmap.
            int maxSize = MemoryLimits.getMemoryLimit();
            if (isCancelled()) {
                return null;
            }
            if (faceImage != null) {
                if ((faceImage.decodeSourceImage(1048576, maxSize, config, false) == 1000) && (faceImage.bitmap != null)) {
                    if (!isCancelled()) {
                        if (faceImage != null) {
                            Bitmap bitmap = faceImage.bitmap;
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // FaceDetector only accepts bitmaps of even width
                            boolean evenWidth = false;
                            // FaceDetector needs an even bitmap width. An odd width skips
                            // detection and falls through to the single default face below.
                            if (width % 2 == 0)
                                evenWidth = true;
                            int found = 0;
                            if (evenWidth) {
                                // The array and the detector are both sized for six faces, and the
                                // count is clamped to six so the loop cannot index past the array.
                                FaceDetector.Face[] faces = new FaceDetector.Face[6];
                                FaceDetector detector = new FaceDetector(width, height, 6);
                                int detectedCount = detector.findFaces(bitmap, faces);
                                if (detectedCount > 6) {
                                    detectedCount = 6;
                                }
                                // faceCount changes only when at least one face was found; a zero
                                // result leaves it for the fallback below.
                                if (detectedCount > 0) {
                                    faceImage.faceCount = detectedCount;
                                }
                                for (int index = 0; index < detectedCount; index++)
                                {
                                    PointF midPoint = new PointF();
                                    faces[index].getMidPoint(midPoint);
                                    float eyesDistance = faces[index].eyesDistance();
                                    FaceLandmarks face = new FaceLandmarks();
                                    RectF box = new RectF();

                                    // The box is built around the midpoint between the eyes: 1.33
                                    // eye distances to each side, one above and 2.25 below.
                                    // Example: midpoint (200, 150) and eye distance 60 give left
                                    // 120.2, right 279.8, top 90 and bottom 285.
                                    box.left = (midPoint.x - 1.33F * eyesDistance);
                                    box.right = (midPoint.x + eyesDistance * 1.33F);
                                    box.top = (midPoint.y - eyesDistance * 1.0F);
                                    box.bottom = (midPoint.y + eyesDistance * 2.25F);
                                    // Each edge is clamped into the range 1 to size minus 2,
                                    // keeping the box at least one pixel inside the image. For
                                    // example, with width 400 a right edge of 420 becomes 398.
                                    if (box.left < 1.0F)
                                        box.left = 1.0F;
                                    if (box.left >= width - 1)
                                        box.left = (width - 2);
                                    if (box.right < 1.0F)
                                        box.right = 1.0F;
                                    if (box.right >= width - 1)
                                        box.right = (width - 2);
                                    if (box.top < 1.0F)
                                        box.top = 1.0F;
                                    if (box.top >= height - 1)
                                        box.top = (height - 2);
                                    if (box.bottom < 1.0F)
                                        box.bottom = 1.0F;
                                    if (box.bottom >= height - 1)
                                        box.bottom = (height - 2);

                                    face.setBounds(box, width, height);
                                    faceImage.setFace(face, index);
                                    found = 1;
                                }
                            }
                            // With no detected face, or an odd-width image, the state is reset to
                            // one default FaceLandmarks at index 0.
                            if (found == 0) {
                                faceImage.faceCount = 1;
                                faceImage.setFace(new FaceLandmarks(), 0);
                            }
                        }
                    }
                } else {
                    ensureActivityAlive();
                }
            }
            finishWork();
            return null;
        }

        /**
         * Stopping the timer here keeps the spinner from appearing after a cancel; any spinner
         * already showing is dismissed.
         */
        @Override
        protected void onCancelled(Void result)
        {
            super.onCancelled(result);
            this.timer.cancel();
            ActivityLocateFaces activity = activityRef.get();
            if (activity != null)
                activity.dismissProgressDialog();
        }

        /**
         * Runs on the main thread. If the activity has already been collected, the result is
         * dropped and the state is not handed over.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            this.timer.cancel();
            if (!isCancelled()) {
                ActivityLocateFaces activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressDialog();
                    if (faceImage == null)
                        finishWork();
                    activity.setFaceImage(faceImage);
                } else {
                    finishWork();
                }
            }
        }

        /**
         * The timer starts on the main thread before the background work begins, so the two-second
         * spinner delay is counted from the start of the load.
         */
        @Override
        public final void onPreExecute() {
            this.timer.start();
            super.onPreExecute();
        }
    }

}
