/*
 * Shows a swipeable gallery of the image paths in the shared static list
 * CollectionActivity.sortedPaths, opening at the position passed in the launching intent, and lets
 * the user share or delete the image on screen. onCreate runs initViews, setupClickListeners and
 * setupViewPager in that order: views must be bound before listeners attach, and the pager adapter
 * reads the shared list for both its page count and each page's image. Every button plays a
 * rubber-band animation and, 500 ms later, reads viewPager.getCurrentItem() to pick the path it
 * acts on. A delete goes through a confirmation dialog, removes the MediaStore row for the path,
 * records in the static imageExists whether the file existed, and closes the activity.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrolia.faceswapeditoz.R;

import pager.PageTransformer;

import java.io.File;
import java.io.IOException;

import fonts.FontLoader;

import app.ads.BaseActivity;

import touch.ImageTouchListener;

/**
 * Every lookup indexes CollectionActivity.sortedPaths by pager position, so pager positions and
 * list indices must stay aligned, and the list must not shrink while this screen is showing or a
 * lookup can run past its end.
 */
public class CollectionViewerActivity extends BaseActivity {

  ImageView deleteButton;
  LinearLayout deleteLayout;
  LinearLayout shareLayout;
  TextView deleteText;
  TextView shareText;
  ImageView selectedImage;
  /**
   * Static flag written by deleteImageFile: true when the file existed on disk at the moment of
   * deletion, false otherwise. initViews resets it to false each time the screen opens.
   */
  public static boolean imageExists;

  Typeface font;
  TextView previewText;
  ViewPager viewPager;
  /**
   * Holds the position of the most recently instantiated page, which can be an off-screen
   * neighbour because ViewPager builds adjacent pages ahead of time. The handlers therefore ask
   * the pager for its current item instead of using this field.
   */
  int currentPosition = 0;
  ImagePagerAdapter adapter;

  FloatingActionButton instagramFab, whatsAppFab, moreFab, facebookFab, twitterFab;

  /**
   * Must run after initViews, because every listener is attached to a field that initViews fills
   * in. Each handler starts a 700 ms RubberBand animation on the tapped view straight away and
   * does its real work in a runnable posted 500 ms later.
   */
  public void setupClickListeners(){


    instagramFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The position is read inside the delayed runnable, so a swipe during the 500 ms wait
        // changes which image is shared.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();
            try{



              Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyrolia.faceswapeditor", new File(CollectionActivity.sortedPaths.get(pos)));
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/*");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
              shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // setPackage limits the share to one installed app, chosen by package name.
              shareIntent.setPackage("com.instagram.android");

              CollectionViewerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share.."));


            }catch (Exception e){
              Toast.makeText(CollectionViewerActivity.this, "No Instagram App", Toast.LENGTH_SHORT).show();
            }



          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(instagramFab);
      }
    });

    // Same share flow as the button above, restricted to a different package.
    whatsAppFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();
            try{



              Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyrolia.faceswapeditor", new File(CollectionActivity.sortedPaths.get(pos)));
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/*");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
              shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              shareIntent.setPackage("com.whatsapp");

              CollectionViewerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share.."));


            }catch (Exception e){
              Toast.makeText(CollectionViewerActivity.this, "No Whasup app", Toast.LENGTH_SHORT).show();
            }


          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(whatsAppFab);
      }
    });

    // Same share flow, restricted to another package, with the URI and intent built the same way.
    facebookFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyrolia.faceswapeditor", new File(CollectionActivity.sortedPaths.get(pos)));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.facebook.katana");

            CollectionViewerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share.."));
          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(facebookFab);
      }
    });

    twitterFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyrolia.faceswapeditor", new File(CollectionActivity.sortedPaths.get(pos)));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.twitter.android");

            CollectionViewerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share.."));

          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(twitterFab);
      }
    });

    // Passes the path to shareImage, which sets no package, so the chooser lists every app that
    // accepts an image.
    moreFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();
            shareImage(CollectionActivity.sortedPaths.get(pos));

          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(moreFab);
      }
    });

    // The path is captured when the runnable fires and handed to the dialog, so it is the one
    // deleted even if the user swipes while the dialog is open.
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos = viewPager.getCurrentItem();
            Log.d("staticlistgetpos", ": " + CollectionActivity.sortedPaths.get(pos));
            showDeleteDialog(CollectionActivity.sortedPaths.get(pos));
          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(deleteButton);


      }
    });



    shareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new Handler().postDelayed(new Runnable() {
          public void run() {
            int pos= viewPager.getCurrentItem();

          }
        }, 500);

        YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(shareLayout);
      }
    });

  }

  /**
   * The dialog is not cancelable, so the back key and taps outside do not close it; only its two
   * buttons do. The path parameter is final so the OK listener can capture it.
   */
  public void showDeleteDialog(final String path) {
    final Dialog dialog = new Dialog(CollectionViewerActivity.this, R.style.WideDialog);


    dialog.setCancelable(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the inflated layout's own background drawn.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_delete);
    TextView messageText = dialog.findViewById(R.id.allDatatxt);
    messageText.setText(getApplicationContext().getString(R.string.delteone));
    Button okButton = dialog.findViewById(R.id.dialog_ok);
    Button cancelButton = dialog.findViewById(R.id.dialog_cancel);

    // Reuses the font that initViews loaded into the field, so initViews must already have run.
    messageText.setTypeface(font);
    cancelButton.setTypeface(font);
    okButton.setTypeface(font);


    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // deleteImageFile ends with finish(), which only schedules the close, so the dismiss that
        // follows still runs and the viewer closes after a confirmed delete.
        deleteImageFile(getContentResolver(), path);
        dialog.dismiss();

      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.show();



  }


  /**
   * Draws its page count and page images from CollectionActivity.sortedPaths. Each page is
   * inflated from layoutId, and Glide loads the path at that position into its image view.
   */
  public class ImagePagerAdapter extends PagerAdapter {

      private LayoutInflater inflater;
      private CollectionViewerActivity activity;
      private int layoutId;

      public ImagePagerAdapter(CollectionViewerActivity activity, int layoutId) {
          this.activity = activity;
          this.layoutId = layoutId;
          inflater = activity.getLayoutInflater();
      }

      /**
       * instantiateItem returns the page view itself as the key object, so the key can be cast
       * back to a View and removed directly.
       */
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
          container.removeView((View) object);
      }

      @Override
      public int getCount() {
          return CollectionActivity.sortedPaths.size();
      }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the view is added to the container explicitly a few
            // lines below.
            View view = inflater.inflate(layoutId, container, false);

            // Glide loads the file path off the main thread and scales it with fitCenter to fit
            // inside the view without cropping.
            Glide.with(activity)
                    .load(CollectionActivity.sortedPaths.get(position))
                    .fitCenter()
                    .into((ImageView) view.findViewById(R.id.image));
            container.addView(view, 1, 1);
            // Each page's image gets its own touch listener instance, bound to this activity.
            view.findViewById(R.id.image).setOnTouchListener(new ImageTouchListener(CollectionViewerActivity.this));
            currentPosition= position;
            return view;
      }

      /**
       * True only for the same instance, matching the view-as-key choice in instantiateItem.
       */
      @Override
      public boolean isViewFromObject(View view, Object object) {
          return view == object;
      }

      /**
       * No pager state is saved or restored. After recreation, onCreate runs setupViewPager again,
       * so the starting page comes from the intent once more.
       */
      @Override
      public void restoreState(Parcelable state, ClassLoader loader) {
      }

      @Override
      public Parcelable saveState() {
      return null;
      }
  }

  /**
   * Must run first in onCreate. It binds every view field that the later setup steps use, loads
   * the font shared with the delete dialog, and starts the 1200 ms entrance animations. It also
   * resets imageExists and sets CollectionActivity.animateOnResume to true.
   */
  public void initViews(){
    CollectionActivity.animateOnResume=true;
    imageExists =false;
    deleteLayout= findViewById(R.id.deleteLinear);
    shareLayout=findViewById(R.id.shareLinear);
    deleteText=findViewById(R.id.deletetxt);
    shareText=findViewById(R.id.sharetxt);
    previewText= findViewById(R.id.previewtxt);
    deleteButton= findViewById(R.id.deletethis);
    selectedImage= findViewById(R.id.selectedImage);
    viewPager= findViewById(R.id.viewpager);
    instagramFab= findViewById(R.id.instafab);
    whatsAppFab=findViewById(R.id.whatsupfab);
    moreFab=findViewById(R.id.morefab);
    facebookFab= findViewById(R.id.facebookfab);
    twitterFab= findViewById(R.id.twitterfab);

    // Kept in a field so that showDeleteDialog can apply the same typeface to its own views.
    font = FontLoader.load(getApplicationContext(), R.font.poppinslight);
    deleteText.setTypeface(font);
    shareText.setTypeface(font);
    previewText.setTypeface(font);

    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(previewText);

    YoYo.with(Techniques.ZoomInDown)
            .duration(1200)
            .playOn(deleteButton);



    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(instagramFab);

    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(whatsAppFab);

    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(moreFab);

    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(facebookFab);

    YoYo.with(Techniques.ZoomInLeft)
            .duration(1200)
            .playOn(twitterFab);

  }

  /**
   * Reads two string extras: pathofimage is shown in selectedImage through Uri.parse, and
   * postionSelected is parsed as the starting page.
   */
  public void setupViewPager(){
    String imagePath= getIntent().getStringExtra("pathofimage");
    String positionExtra= getIntent().getStringExtra("postionSelected");


    selectedImage.setImageURI(Uri.parse(imagePath));

    // Integer.valueOf throws NumberFormatException on a null or non-numeric extra, so the launcher
    // must pass the position as a decimal string.
    int selectedPosition= Integer.valueOf(positionExtra);

    // An out-of-range index falls back to the first page. For example, position 7 with five paths
    // becomes 0, and so does -1.
    if(selectedPosition<0||selectedPosition>=CollectionActivity.sortedPaths.size()){
      selectedPosition=0;
    }
    adapter = new ImagePagerAdapter(this, R.layout.layout_wallpaper_item);
    // The transformer receives the id of the image view inside each page layout.
    viewPager.setPageTransformer(false, new PageTransformer(R.id.image));
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(selectedPosition);
  }

  /**
   * Removes the MediaStore row whose DATA column matches the path, trying the canonical form first
   * and the absolute form second. It records beforehand whether the file exists, and it closes the
   * viewer on every outcome, including when neither query matches a row.
   */
  public void deleteImageFile(ContentResolver contentResolver, String path) {
    File file = new File(path);

    if(file.exists()) {
      imageExists = true;
    } else {
      imageExists = false;
    }

    // getCanonicalPath resolves "." and ".." segments and symbolic links, and it can throw
    // IOException. In that case the absolute path is used, so the query still has a value to
    // match.
    String canonicalPath;
    try {
      canonicalPath = file.getCanonicalPath();
    } catch (IOException e) {
      canonicalPath = file.getAbsolutePath();
    }
    // Remove the MediaStore entry; fall back to the absolute path if the canonical one matched nothing
    Uri uri = MediaStore.Files.getContentUri("external");
    int result = contentResolver.delete(uri,
            MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
    if (result == 0) {
      final String absolutePath = file.getAbsolutePath();
      // The second query is skipped when both forms are equal, since it would match the same rows
      // as the first.
      if (!absolutePath.equals(canonicalPath)) {
        contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
      }
    }

    finish();
  }

  /**
   * Builds the same kind of send intent as the fixed-target buttons but leaves the package unset,
   * so the chooser titled "Share image" offers every matching app.
   */
  public void shareImage(String imagePath){

    Intent intent = new Intent(Intent.ACTION_SEND);


    Uri uri= FileProvider.getUriForFile(getApplicationContext(),"com.cyrolia.faceswapeditor",new File(imagePath));

    intent.setType("image/*");

    intent.putExtra(Intent.EXTRA_STREAM, uri);
    startActivity(Intent.createChooser(intent, "Share image"));
  }

  /**
   * The order matters: initViews binds the views, setupClickListeners attaches to them, and
   * setupViewPager needs both the bound pager and the bound selectedImage.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    setContentView(R.layout.activity_collection_viewer);
    super.onCreate(savedInstanceState);
    initViews();
    setupClickListeners();

    setupViewPager();

  }
}
