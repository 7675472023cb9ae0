/*
 * Runs the two-slot home screen of the face swap editor, where each slot holds a picture and a
 * points file of its located faces, stored as fixed files in a working directory. A picture enters
 * a slot from bundled samples, the gallery, the camera or the cosplay screen. Gallery and camera
 * pictures land in the shared temp image, pass through ActivityLocateFaces, and on its result are
 * copied from the temp files into the slot's files. Request codes carry the slot as an offset from
 * a base value: 2000 gallery, 3000 camera, 4000 sample picker, 5000 face location, 6000 image
 * download; permission requests use the bare slot. The swap button opens ActivityPhotoEditor with
 * the slot files once the slots hold at least two faces in total, and the rest of the screen
 * offers tips, exit and rate dialogs and a menu.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Util;
import com.cyrolia.faceswapeditor.CommonUtils.CollectionActivity;
import com.cyrolia.faceswapeditor.CommonUtils.CustomFontTextView;
import com.cyrolia.faceswapeditor.CosplayActivity;
import com.cyrolia.faceswapeditor.ExitActivity;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import app.ads.BaseActivity;
import fonts.FontLoader;
import app.image.AssetFileUtils;
import app.image.DecodeResult;
import app.image.DensityUtils;
import app.image.DownloadImageTask;
import app.image.ImageDecoder;
import app.image.ImagePickerDialog;
import image.IntentUtils;
import app.image.StorageUtils;
import model.ImagePair;
import prefs.PrefsUtils;
import ratedialog.RateDialog;
import tips.TipStateStore;

@SuppressLint("WrongConstant")
public class ActivityPhotoEditorHome extends BaseActivity implements ImagePickerDialog.ImagePickerListener, DownloadImageTask.DownloadListener {

    /**
     * Temp picture shared by camera capture, gallery download and face location; static and
     * single, so only one import can be in flight at a time, and onCreate rebuilds it from the
     * working directory.
     */
    public static File tmpImageFile;
    /**
     * Temp points file that face location writes beside tmpImageFile; it is copied into a slot
     * only when a 5000-range result comes back OK.
     */
    public static File tmpPtsFile;
    /**
     * Static so dismissProgress and the download callback reach the same spinner; onActivityResult
     * only makes a new one when none is showing.
     */
    static ProgressDialog progressDialog;
    RelativeLayout imageTile1;
    RelativeLayout imageTile2;
    ImageView swapImageView;
    TipStateStore tipState;
    Button swapButton;
    RipplePulseLayout ripplePulse;
    ImageView currentImageView;
    ImagePair imagePair;
    Typeface typeface;
    /**
     * Per-slot picture files in the working directory, named from sampleImages; stays null if
     * onCreate returned early because no working directory was found.
     */
    private File[] srcFiles = null;
    /**
     * Per-slot points files, index-matched with srcFiles; a slot counts as filled only when both
     * files exist and are non-empty (see hasImage).
     */
    private File[] ptsFiles = null;
    private ImagePickerDialog pickDialog = null;
    private final DialogFragment pendingFragment = null;
    /**
     * Number of slots, taken from sampleImages.length (2); every request-code range check uses it
     * as its upper bound, so 2000 and 2001 are gallery codes but 2002 is not.
     */
    private int sampleCount;
    private final String[] sampleImages = {"s1.jpg", "s2.jpg"};
    private final String[] samplePtsFiles = {"s1.pts", "s2.pts"};
    /**
     * Per-slot origin marker: -1 until filled, 0 after a bundled sample is copied in, 1 after a
     * face-location result is copied in.
     */
    private final int[] sampleStatus = {-1, -1};
    private BoomMenuButton boomMenu;

    /**
     * Shows the update banner when the version string in MyApplication.appIdModel parses to a
     * number above 9; a missing model or a string that is not a number ends up in the catch, so
     * the banner simply stays hidden.
     */
    private void checkForUpdate() {
        try {
            if (9 < Integer.parseInt(MyApplication.appIdModel.getAppVersion())) {
                View ll_update = findViewById(R.id.ll_update);
                ll_update.setVisibility(View.VISIBLE);
                ll_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(new StringBuilder().append("market://details?id=").append(getApplicationContext().getPackageName()).toString());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Same store intent and flags as rateApp, so the store opens as its own
                        // document and is not kept in this task's back stack.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // With no store app installed, the market: scheme has no handler, so
                            // the same details page is opened as a web URL instead.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(new StringBuilder().append("http://play.google.com/store/apps/details?id=").append(getApplicationContext().getPackageName()).toString())));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the face count read from the slot's points file through FaceSwapState; only a load
     * that returns 0 yields a count, and an empty slot or any other load result counts as zero
     * faces.
     */
    private int getFaceCount(int slot) {
        // hasImage may delete the slot's files as a side effect, so this check can also clear a
        // half-written slot.
        if (hasImage(slot)) {
            FaceSwapState faceState = new FaceSwapState(ptsFiles[slot].getAbsolutePath());
            if (faceState.loadFromFile() == 0) {
                return faceState.faceCount;
            }
        }
        return 0;
    }

    /**
     * Closes the shared spinner if it is showing; the finally nulls the static field even when
     * dismiss throws, for example after the window is gone, so the next import can create a fresh
     * one.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Opens the sample-image picker for a slot, listing .jpg assets under sampleimages; the picker
     * reports back to onImageSelected with 4000 + slot, e.g. slot 1 gives 4001.
     */
    static void openSamplePicker(ActivityPhotoEditorHome activity, int slot) {
        activity.pickDialog = ImagePickerDialog.newInstance(activity, AssetFileUtils.listAssets("sampleimages", ".jpg", activity), activity.getString(R.string.dialog_title_samples), 4000 + slot);
        // commitAllowingStateLoss lets the picker be added even after state has been saved, where
        // a plain commit would throw.
        activity.getFragmentManager().beginTransaction().add(activity.pickDialog, "fragment_sampleimpick").commitAllowingStateLoss();
    }

    /**
     * Starts a chooser for any image content with request code 2000 + slot; the picked Uri is
     * later downloaded into tmpImageFile by onActivityResult.
     */
    static void openGallery(ActivityPhotoEditorHome activity, int slot) {
        int requestCode = slot + 2000;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Only launches when some app can handle ACTION_GET_CONTENT for images, so no empty
        // chooser is shown; a launch failure is swallowed and the tap does nothing.
        if (IntentUtils.canResolveIntent(intent, activity)) {
            try {
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.dialog_title_choosegallery)), requestCode);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Asks a camera app to write its full-size photo straight into tmpImageFile, with request code
     * 3000 + slot; onActivityResult checks that file before face location starts.
     */
    static void openCamera(ActivityPhotoEditorHome activity, int slot) {
        int requestCode = slot + 3000;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.cyrolia.faceswapeditor", tmpImageFile);
        } else {
            uri = Uri.fromFile(tmpImageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is the capture extra naming where the camera app writes the full-size photo,
        // here the shared temp image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (IntentUtils.canResolveIntent(intent, activity)) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns true only when both the picture and the points file of the slot exist and have
     * non-zero length. Any other case deletes both files so a slot is never left half filled; a
     * picture without points is removed at once, and e.g. an empty points file makes the slot read
     * as empty and wipes it.
     */
    private boolean hasImage(int slot) {
        boolean complete = false;
        if (this.srcFiles[slot].exists()) {
            if (this.ptsFiles[slot].exists()) {
                long srcLength = this.srcFiles[slot].length();
                long ptsLength = this.ptsFiles[slot].length();
                if (ptsLength > 0 && srcLength > 0) {
                    complete = true;
                }
            } else {
                this.srcFiles[slot].delete();
            }
        }
        // Cleanup runs on every incomplete result, so callers such as refreshImageView and
        // buttonSwapOnClick also tidy the working directory.
        if (!complete) {
            deleteImageFiles(slot);
        }
        return complete;
    }

    /**
     * Redraws one slot's tile: a padded placeholder icon when the slot is empty, otherwise the
     * slot picture decoded to about the view's size; slots other than 0 and 1 have no view and are
     * ignored.
     */
    private void refreshImageView(int slot) {
        int viewId;
        if (slot == 0) {
            viewId = R.id.image1;
        } else if (slot == 1) {
            viewId = R.id.image2;
        } else {
            return;
        }
        // Kept in a field as well as used here, so it always points at the tile redrawn last.
        this.currentImageView = findViewById(viewId);
        if (this.currentImageView != null) {
            int padding;
            if (!hasImage(slot)) {
                // 24 dp of padding keeps the placeholder icon smaller than the tile; the filled
                // case below resets padding to 0 so a photo fills it.
                padding = (int) DensityUtils.dpToPx(24.0f, getResources());
                this.currentImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                this.currentImageView.setPadding(padding, padding, padding, padding);
                this.currentImageView.setImageResource(R.drawable.ic_faceid);
            } else {

                String absolutePath = this.srcFiles[slot].getAbsolutePath();
                ImageView itemView = this.currentImageView;
                int width = 0, height = 0;
                // A view that has not been laid out yet reports 0 by 0, for example when onResume
                // runs before layout; 256 by 256 is then used as the decode target so the decoder
                // still gets a positive bound.
                if (itemView != null) {
                    width = itemView.getWidth();
                    height = itemView.getHeight();
                }
                if (width <= 0) {
                    width = 256;
                }
                if (height <= 0) {
                    height = 256;
                }
                // Decodes the slot picture bounded by the target size; RGB_565 uses 2 bytes per
                // pixel instead of the 4 of ARGB_8888, halving the bitmap memory for a thumbnail.
                DecodeResult decoded = ImageDecoder.decodeImage(absolutePath, null, -1, -1, new Point(width, height), Boolean.FALSE, Bitmap.Config.RGB_565);
                if (decoded.status == 1000) {
                    Bitmap bitmap = decoded.bitmap;
                }
                Log.e("path", "" + decoded.bitmap + ".." + absolutePath);
                this.currentImageView.setImageBitmap(decoded.bitmap);
                // CENTER_CROP fills the square tile and trims the long side of the photo, unlike
                // the FIT_CENTER used for the placeholder.
                this.currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.currentImageView.setPadding(0, 0, 0, 0);
                String faceLabel;
                if (getFaceCount(slot) == 1) {
                    faceLabel = getString(R.string.face);
                } else {
                    faceLabel = getString(R.string.faces);
                }
            }
        }
    }

    /**
     * A tap on a filled tile offers to remove its picture; a tap on an empty tile starts choosing
     * a source, so a slot must be cleared before it can be refilled.
     */
    private void onImageTileClick(int slot) {
        if (hasImage(slot)) {
            showRemoveImageDialog(slot);
        } else {
            showImageSourceDialog(slot);
        }
    }

    @SuppressLint("WrongConstant")
    private void showImageSourceDialog(int slot) {
        // Without storage access the slot travels as the request code to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, slot);
        } else {
            showSourceSelectionDialog(slot);
        }
    }

    /**
     * Sends the temp picture to ActivityLocateFaces with request code 5000 + slot. The slot's old
     * files are deleted first, so a cancelled location leaves the slot empty rather than showing
     * the old picture, and any previous temp points file is removed so none from an earlier run
     * remains at that path.
     */
    private void startLocateFaces(int slot) {
        deleteImageFiles(slot);

        String imageFilePath = tmpImageFile.getAbsolutePath();
        String ptsFilePath = tmpPtsFile.getAbsolutePath();
        if (tmpPtsFile.exists()) {
            tmpPtsFile.delete();
        }
        Log.e("Path==", imageFilePath);
        Log.e("Path==", ptsFilePath);
        Intent locate = new Intent(this, ActivityLocateFaces.class);
        locate.putExtra("iin_imfile", imageFilePath);
        locate.putExtra("iin_ptsfile", ptsFilePath);
        // The extras pass file paths, not image data; onActivityResult reads the same static temp
        // files when this request code returns.
        startActivityForResult(locate, 5000 + slot);
    }


    /**
     * Plays an AndroidViewAnimations (YoYo) effect on a view for the given number of milliseconds.
     */
    public void animateView(Techniques techniques, View v, long duration) {
        YoYo.with(techniques).duration(duration).playOn(v);
    }

    /**
     * Tells the user there are not enough faces to swap; it is not cancelable, so only its OK
     * button closes it.
     */
    public void showEmptyImageDialog() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_empty_img);
        CustomFontTextView dialogOK = dialog.findViewById(R.id.dialog_ok);
        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Exit dialog offered from onBackPressed; its three buttons each affect the back-press counter
     * and rate flag that decide whether this dialog comes back.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit);
        Button shareButton = dialog.findViewById(R.id.dialog_ok);
        Button exitButton = dialog.findViewById(R.id.dialog_cancel);
        Button rateButton = dialog.findViewById(R.id.dialog_rate);
        TextView appNameText = dialog.findViewById(R.id.allAppName);
        TextView messageText = dialog.findViewById(R.id.allDatatxt);
        shareButton.setTypeface(typeface);
        exitButton.setTypeface(typeface);
        rateButton.setTypeface(typeface);
        appNameText.setTypeface(typeface);
        messageText.setTypeface(typeface);
        // Setting isRate stops onBackPressed from ever showing this dialog again, even though the
        // counter keeps growing.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putBoolean("isRate", true);
                rateApp();
                dialog.dismiss();
            }
        });
        // Sharing resets the back-press counter, so the dialog returns only after five more back
        // presses.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putInt("rateCount", 0);
                shareBanner();
                dialog.dismiss();
            }
        });
        // Exiting also resets the counter, then replaces this screen with ExitActivity and
        // finishes it.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putInt("rateCount", 0);
                dialog.dismiss();
                startActivity(new Intent(activity, ExitActivity.class));
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Confirms removal of a slot's picture, previewing it with the drawable already on the slot's
     * tile; the layout's ok button keeps the picture and its cancel button removes it.
     */
    public void showRemoveImageDialog(final int slot) {
        final Dialog dialog = new Dialog(this, R.style.fadeanimationDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_removeimage);
        Button keepButton = dialog.findViewById(R.id.dialog_ok);
        Button removeButton = dialog.findViewById(R.id.dialog_cancel);
        CustomFontTextView removeImageText = dialog.findViewById(R.id.removeimageText);
        ImageView previewImage = dialog.findViewById(R.id.removeImage);
        if (slot == 0) {
            ImageView image1 = findViewById(R.id.image1);
            previewImage.setImageDrawable(image1.getDrawable());
        } else if (slot == 1) {
            ImageView image2 = findViewById(R.id.image2);
            previewImage.setImageDrawable(image2.getDrawable());
        }


        keepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Deleting both files makes hasImage false, so refreshAllImages puts the placeholder back
        // on this tile.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImageFiles(slot);
                refreshAllImages();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Offers cosplay, camera and gallery as sources for the slot; this path runs when storage
     * permission is already held, while a fresh grant shows the list dialog in
     * onRequestPermissionsResult instead.
     */
    public void showSourceSelectionDialog(final int slot) {
        final Dialog dialog = new Dialog(this, R.style.fadeanimationDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_selection);
        TextView camera = dialog.findViewById(R.id.cameraText);
        TextView gallery = dialog.findViewById(R.id.galleryText);
        TextView cosPlay = dialog.findViewById(R.id.cosPlay);
        Button okbutton = dialog.findViewById(R.id.dialog_ok);
        Button cancelbutton = dialog.findViewById(R.id.dialog_cancel);


        cosPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CosplayActivity.class);
                // The slot goes along as position, and the shared 5000 + slot result path copies
                // the temp files into that slot.
                intent.putExtra("position", slot);
                // The picture comes back as face location's result for this slot.
                startActivityForResult(intent, 5000 + slot);
                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(ActivityPhotoEditorHome.this, slot);
                dialog.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(ActivityPhotoEditorHome.this, slot);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * First of three chained tips, each opened by the previous one's button; marks the tips as
     * shown before display so onCreate does not start them again on later launches.
     */
    public void showTipLocateFace() {
        final Dialog dialog = new Dialog(ActivityPhotoEditorHome.this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        final TextView tipstext = dialog.findViewById(R.id.tipText);
        final ImageView tipsimage = dialog.findViewById(R.id.tipsImage);
        final TextView next = dialog.findViewById(R.id.next_button);

        tipstext.setText(getString(R.string.dialogtiplocategace));
        tipsimage.setImageDrawable(getResources().getDrawable(R.drawable.tipslocateface));
        next.setText(getString(R.string.dialog_btn_next));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipMotherSon();
                dialog.dismiss();
            }
        });

        tipState.setShown(true);
        dialog.show();
    }

    /**
     * Second tip, reached only from the first tip's next button; its own next button opens the
     * last tip.
     */
    public void showTipMotherSon() {
        final Dialog dialog = new Dialog(ActivityPhotoEditorHome.this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        final TextView tipstext = dialog.findViewById(R.id.tipText);
        final ImageView tipsimage = dialog.findViewById(R.id.tipsImage);
        final TextView next = dialog.findViewById(R.id.next_button);

        tipstext.setText(R.string.tip_faceloc2);
        tipsimage.setImageDrawable(getResources().getDrawable(R.drawable.mother_son));
        next.setText(getString(R.string.dialog_btn_next));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPtsLocate();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Last tip in the chain; its button is labelled OK and only closes the dialog.
     */
    public void showTipPtsLocate() {
        final Dialog dialog = new Dialog(ActivityPhotoEditorHome.this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tip_of);

        final TextView tipstext = dialog.findViewById(R.id.tipText);
        final ImageView tipsimage = dialog.findViewById(R.id.tipsImage);
        final TextView next = dialog.findViewById(R.id.next_button);
        next.setText(getString(R.string.dialog_btn_ok));
        tipstext.setText(R.string.tip_ptsloc);
        tipsimage.setImageDrawable(getResources().getDrawable(R.drawable.eye_mouth));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens the app's store page, first through the market: scheme for an installed store app.
     */
    public void rateApp() {
        final Uri uri = Uri.parse(new StringBuilder().append("market://details?id=").append(getApplicationContext().getPackageName()).toString());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Fallback web address is the playstoreid string resource followed by the package
            // name.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(new StringBuilder().append(getString(R.string.playstoreid)).append(getApplicationContext().getPackageName()).toString())));
        }
    }


    /**
     * Plays the button animations, then after 600 ms decides whether to open the editor, so the
     * check runs while the 700 ms animations are still finishing.
     */
    public void buttonSwapOnClick(View v) {
        animateView(Techniques.RubberBand, swapButton, 700);
        animateView(Techniques.RotateIn, swapImageView, 700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sums faces over all slots; e.g. slot 0 with one face and slot 1 empty gives 1,
                // which stops here, while a single picture holding two faces gives 2 and goes on.
                int totalFaces = 0;
                for (int i = 0; i < sampleCount; i++) {
                    totalFaces += getFaceCount(i);
                }

                int firstStatus = sampleStatus[0];
                int secondStatus = sampleStatus[1];

                if (totalFaces < 2) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    showEmptyImageDialog();
                    return;
                }
                ImageView image1 = findViewById(R.id.image1);
                ImageView image2 = findViewById(R.id.image2);
                // Tile drawables are captured as they look now, after the face check has passed.
                imagePair = new ImagePair(image1.getDrawable(), image2.getDrawable());
                boolean hasFirst = hasImage(0);
                boolean hasSecond = hasImage(1);
                Intent intent = null;
                // Filled slots become numbered extras in order; when only slot 1 is filled its
                // files are sent as srcfile1 and ptsfile1, so the editor always gets a first pair.
                if ((hasFirst) && (hasSecond)) {
                    intent = new Intent(ActivityPhotoEditorHome.this, ActivityPhotoEditor.class);
                    intent.putExtra("srcfile1", srcFiles[0].getAbsolutePath());
                    intent.putExtra("srcfile2", srcFiles[1].getAbsolutePath());
                    intent.putExtra("ptsfile1", ptsFiles[0].getAbsolutePath());
                    intent.putExtra("ptsfile2", ptsFiles[1].getAbsolutePath());
                } else if ((hasFirst) && (!hasSecond)) {
                    intent = new Intent(ActivityPhotoEditorHome.this, ActivityPhotoEditor.class);
                    intent.putExtra("srcfile1", srcFiles[0].getAbsolutePath());
                    intent.putExtra("ptsfile1", ptsFiles[0].getAbsolutePath());
                } else if ((!hasFirst) && (hasSecond)) {
                    intent = new Intent(ActivityPhotoEditorHome.this, ActivityPhotoEditor.class);
                    intent.putExtra("srcfile1", srcFiles[1].getAbsolutePath());
                    intent.putExtra("ptsfile1", ptsFiles[1].getAbsolutePath());
                    ActivityPhotoEditorHome.this.startActivity(intent);
                    return;
                } else {
                    return;
                }
                ActivityPhotoEditorHome.this.startActivity(intent);
            }
        }, 600);
    }

    /**
     * Writes the bundled banner image to banner.png in app-private storage and shares it through a
     * FileProvider Uri, with the store link as text.
     */
    public void shareBanner() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.banner1);
        try {
            File file = new File(getFilesDir() + File.separator + "banner.png");
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value 10 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
            fOut.close();
            // Here the authority is the package name, which must match a provider declared for the
            // app for the Uri to be created.
            final Uri uriForFile = FileProvider.getUriForFile(this, getPackageName(), file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.playstoreid));
            stringBuilder.append(getPackageName());
            shareIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            startActivity(Intent.createChooser(shareIntent, "Share Image using"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the chosen bundled sample and its matching points asset into the slot, then redraws
     * it; request codes outside 4000 to 4000 + sampleCount - 1 skip the copy.
     */
    @Override
    public final void onImageSelected(int position, int requestCode) {
        if ((requestCode >= 4000) && (requestCode < 4000 + this.sampleCount)) {
            int slot = requestCode - 4000;
            // The list is fetched again with the same folder and extension as openSamplePicker, so
            // position indexes the same name the picker showed.
            String[] sampleNames = AssetFileUtils.listAssets("sampleimages", ".jpg", this);
            deleteImageFiles(slot);
            String imgName = sampleNames[position];
            // The points asset shares the picture's name, e.g. s1.jpg gives s1.pts; replace
            // changes every .jpg in the name, not only the ending.
            String ptsName = imgName.replace(".jpg", ".pts");
            AssetFileUtils.copyAsset(imgName, srcFiles[slot].getAbsolutePath(), this);
            AssetFileUtils.copyAsset(ptsName, ptsFiles[slot].getAbsolutePath(), this);
            this.sampleStatus[slot] = 0;
            refreshImageView(slot);
        }
        // The picker is closed for any request code, including ones that copied nothing.
        if (this.pickDialog != null) {
            this.pickDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Called when a gallery image has been copied into tmpImageFile; the spinner is closed first
     * on every outcome.
     */
    @Override
    public final void onImageDownloaded(int result, int requestCode, Uri uri, String path) {
        dismissProgress();
        // Only result -4 continues to face location, with the slot recovered from the request code
        // (6001 gives slot 1); every other result shows the download error toast.
        if (result == -4) {
            startLocateFaces(requestCode - 6000);
        } else {

            IntentUtils.showToast(getString(R.string.err_image_download), Toast.LENGTH_LONG, this);
            Objects.toString(uri);
        }
    }

    /**
     * Deletes a slot's picture and points files if present; a negative slot does nothing, and null
     * entries are skipped.
     */
    public void deleteImageFiles(int slot) {
        if (slot >= 0) {
            if ((this.srcFiles[slot] != null) && (this.srcFiles[slot].exists())) {
                this.srcFiles[slot].delete();
            }
            if ((this.ptsFiles[slot] != null) && (this.ptsFiles[slot].exists())) {
                this.ptsFiles[slot].delete();
            }
        }
    }

    /**
     * Redraws every slot, which through hasImage also clears any slot left half written.
     */
    public void refreshAllImages() {
        for (int i = 0; i < this.sampleCount; i++) {
            refreshImageView(i);
        }
    }

    /**
     * Routes results by request-code range; each range covers sampleCount codes and the slot is
     * the offset from the base, e.g. 3001 is a camera result for slot 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("onActivityResult", " i :" + requestCode);
        Log.d("onActivityResult", " i2 :" + resultCode);
        // Request code 8451 is not one of the slot ranges and is ignored here.
        if (requestCode == 8451) {
            return;
        }
        if ((requestCode >= 2000) && (requestCode < 2000 + this.sampleCount)) {
            int index = requestCode - 2000;
            if ((resultCode == RESULT_OK) && (intent != null)) {
                Uri uri = intent.getData();
                // Only one spinner is made at a time, and none once the activity is finishing.
                if ((!isFinishing()) && ((progressDialog == null) || (!progressDialog.isShowing()))) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle(getString(R.string.dialog_progress_title_downloadimage));
                    progressDialog.setMessage(getString(R.string.dialog_progress_msg_downloadimage));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
                Log.e("path", "" + tmpImageFile.getAbsolutePath() + "..." + tmpPtsFile.getAbsolutePath());
                // Copies the picked content into tmpImageFile in the background; onImageDownloaded
                // receives 6000 + slot when done.
                new DownloadImageTask(this, uri, tmpImageFile.getAbsolutePath(), this, 6000 + index).execute(new Void[0]);
            }
        }
        if ((requestCode >= 3000) && (requestCode < 3000 + this.sampleCount)) {
            int index = requestCode - 3000;
            // The camera result carries no data here; the photo is only used when the returned
            // code is RESULT_OK and the decoder's validateImage reports 1000 for the temp file.
            if ((resultCode == RESULT_OK) && (ImageDecoder.validateImage(tmpImageFile.getAbsolutePath()) == 1000)) {
                startLocateFaces(index);
            }
        }
        // Face location and cosplay both return through this range; only RESULT_OK copies the temp
        // picture and points into the slot, so a cancel leaves the slot emptied by
        // startLocateFaces.
        if ((requestCode >= 5000) && (requestCode < 5000 + this.sampleCount) && (resultCode == RESULT_OK)) {
            int index = requestCode - 5000;
            tmpImageFile.exists();
            tmpPtsFile.exists();
            AssetFileUtils.copyFile(tmpImageFile, this.srcFiles[index]);
            AssetFileUtils.copyFile(tmpPtsFile, this.ptsFiles[index]);
            // Marks the slot as filled from a located picture, unlike the 0 set for samples.
            this.sampleStatus[index] = 1;
            refreshImageView(index);
        }
    }

    /**
     * Counts back presses in preferences; once the stored count is above 4 (the fifth press after
     * a reset) and the user has not chosen rate, the exit dialog is shown instead of leaving.
     */
    @Override
    public void onBackPressed() {
        int rateCount = PrefsUtils.getInt("rateCount", 0);
        PrefsUtils.putInt("rateCount", rateCount + 1);
        if ((PrefsUtils.getInt("rateCount", 0) > 4) && (!PrefsUtils.getBoolean("isRate", false))) {
            showExitDialog();
        } else {
            startActivity(new Intent(this, ExitActivity.class));
            finish();
        }
    }

    /**
     * Builds the screen, works out per-slot file paths in the working directory, wires the tiles
     * and menu, and shows the tips on first run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.adsEnabled = false;
        setContentView(R.layout.activity_photoeditorhome);
        super.onCreate(savedInstanceState);
        tipState = new TipStateStore(getApplicationContext());
        this.imageTile1 = findViewById(R.id.imagetile1);
        this.imageTile2 = findViewById(R.id.imagetile2);
        this.swapImageView = findViewById(R.id.swapimage);
        this.swapButton = findViewById(R.id.buttonSwap);
        this.ripplePulse = findViewById(R.id.layout_ripplepulse);
        this.ripplePulse.startRippleAnimation();
        this.typeface = FontLoader.load(getApplicationContext(), R.font.poppinslight);
        // Slot count comes from the sample name array, so adding a name there adds a slot to every
        // loop and range, though only slots 0 and 1 have tiles.
        this.sampleCount = this.sampleImages.length;
        File workingDir = StorageUtils.getWorkingDirectory("working", this);
        // Without a working directory the method stops here, leaving the file arrays and temp
        // files unset and the tiles without listeners.
        if (workingDir == null) {
            return;
        }
        boomMenu = findViewById(R.id.bmb4);
        setupBoomMenu();
        // Temp files are static, so each onCreate points them at this working directory again.
        tmpImageFile = new File(workingDir, "tmpim.jpg");
        tmpPtsFile = new File(workingDir, "tmppts.pts");
        // Slot i uses the i-th sample names as file names, e.g. slot 0 is s1.jpg with s1.pts.
        this.srcFiles = new File[this.sampleCount];
        this.ptsFiles = new File[this.sampleCount];
        for (int i = 0; i < this.sampleCount; i++) {
            this.srcFiles[i] = new File(workingDir, this.sampleImages[i]);
            this.ptsFiles[i] = new File(workingDir, this.samplePtsFiles[i]);
        }
        this.imageTile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageTileClick(0);
            }
        });
        this.imageTile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageTileClick(1);
            }
        });

        // Tips show only until showTipLocateFace records them as shown.
        if (!tipState.isShown()) {
            showTipLocateFace();
        }

        checkForUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the sample picker, its listener and the spinner so none of them outlives the paused
     * window; a new picker has to be opened after resume.
     */
    @Override
    public void onPause() {
        if (this.pickDialog != null) {
            this.pickDialog.dismissAllowingStateLoss();
            ImagePickerDialog.clearListener();
            this.pickDialog = null;
        }
        if (this.pendingFragment != null) {
            this.pendingFragment.dismissAllowingStateLoss();
        }
        dismissProgress();
        super.onPause();
    }

    /**
     * requestCode here is the slot passed by showImageSourceDialog. An empty grant array leaves
     * the flag true, since the loop never runs, so the source list is still shown; any denied
     * entry shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = true;
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                permissionGranted = permissionGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        if (permissionGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_imagesource_title)
                    .setItems(R.array.photo_source, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // List positions map to sources: 0 bundled samples, 1 gallery, 2
                            // camera.
                            if (which == 0) {
                                ActivityPhotoEditorHome.openSamplePicker(ActivityPhotoEditorHome.this, requestCode);
                            }
                            if (which == 1) {
                                ActivityPhotoEditorHome.openGallery(ActivityPhotoEditorHome.this, requestCode);
                            }
                            if (which == 2) {
                                ActivityPhotoEditorHome.openCamera(ActivityPhotoEditorHome.this, requestCode);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Redraws both slots on every resume, picking up files written while another activity was in
     * front; exceptions from the refresh, such as when onCreate left the arrays unset, are printed
     * rather than thrown.
     */
    @Override
    public void onResume() {
        try {
            refreshAllImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adds one text-outside-circle button per piece the menu layout expects: creations, share,
     * rate and privacy policy for pieces 0 to 3.
     */
    public void setupBoomMenu() {

        // Any piece index past 3 hits the final else and is skipped by continue, so the menu never
        // gets more than four builders.
        for (int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
            BoomButtonBuilder<?> builder;
            OnBMClickListener listener;
            if (i == 0) {
                builder = new TextOutsideCircleButton.Builder()
                        .normalImageRes(R.drawable.ic_box)
                        .normalText(getString(R.string.my_creation))
                        .m(true)
                        .normalTextColorRes(R.color.black)
                        .v(R.color.colorPrimary)
                        .normalColorRes(R.color.White)
                        .l(true)
                        .q(112)
                        .r(16)
                        .c(R.color.colorPrimary)
                        .imageRect(new Rect(40, 20, Util.dp2px(50.0F), Util.dp2px(50.0F)));
                listener = new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        if (index == 0) {
                            Intent intent = new Intent(ActivityPhotoEditorHome.this, CollectionActivity.class);
                            startActivity(intent);
                        }
                    }
                };

            } else if (i == 1) {
                builder = new TextOutsideCircleButton.Builder()
                        .normalImageRes(R.drawable.ic_share)
                        .normalText(getString(R.string.str_share))
                        .m(true)
                        .normalTextColorRes(R.color.black)
                        .normalColorRes(R.color.White)
                        .l(true)
                        .q(112)
                        .r(16)
                        .c(R.color.colorPrimary)
                        .imageRect(new Rect(40, 20, Util.dp2px(50.0F), Util.dp2px(50.0F)));

                listener = new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        if (index == 1) {
                            shareBanner();
                        }
                    }
                };
            } else if (i == 2) {
                builder = new TextOutsideCircleButton.Builder()
                        .normalImageRes(R.drawable.ic_rateus)
                        .normalText(getString(R.string.rate_us))
                        .m(true)
                        .q(112)
                        .r(16)
                        .normalTextColorRes(R.color.black)
                        .v(R.color.colorPrimary)
                        .normalColorRes(R.color.White)
                        .l(true)
                        .c(R.color.colorPrimary)
                        .imageRect(new Rect(40, 20, Util.dp2px(50.0F), Util.dp2px(50.0F)));
                listener = new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        if (index == 2) {
                            new RateDialog().show(ActivityPhotoEditorHome.this);
                        }
                    }
                };
            } else if (i == 3) {
                builder = new TextOutsideCircleButton.Builder()
                        .normalImageRes(R.drawable.ic_privacy_policy)
                        .normalText(getString(R.string.str_policy))
                        .m(true)
                        .q(112)
                        .r(16)
                        .normalTextColorRes(R.color.black)
                        .v(R.color.colorPrimary)
                        .normalColorRes(R.color.White)
                        .l(true)
                        .c(R.color.colorPrimary)
                        .imageRect(new Rect(40, 20, Util.dp2px(50.0F), Util.dp2px(50.0F)));

                listener = new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        // This listener does not check its index, unlike the others; the privacy
                        // address comes from MyApplication.appIdModel and falls back to a fixed
                        // default when that value is empty.
                        MyApplication.openUrl(ActivityPhotoEditorHome.this, Uri.parse(!TextUtils.isEmpty(MyApplication.appIdModel.getPrivacyUrl()) ? MyApplication.appIdModel.getPrivacyUrl() : "https://privacy-policy.example/home"));
                    }
                };


            } else {
                continue;
            }
            // Each builder gets its own listener, and the first three listeners act only when the
            // reported index matches their own piece.
            boomMenu.addBuilder(builder.listener(listener));
        }
    }

}
