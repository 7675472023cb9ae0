/*
 * Lists the images in one folder under the public Pictures directory, newest first, and opens
 * CollectionViewerActivity for a tapped row. populateList reads the folder and derives a timestamp
 * for each file. It orders CollectionItem objects by that timestamp, mirrors the order into the
 * static sortedPaths and binds a new adapter. onResume repeats this when
 * CollectionViewerActivity.imageExists is set. The delete-all dialog's OK calls loadFiles, which
 * drops each file's MediaStore entry before rebuilding.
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
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cyrolia.faceswapeditoz.R;

import app.ads.BaseActivity;

import collection.CollectionAdapter;
import collection.CollectionItem;
import collection.ItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CollectionActivity extends BaseActivity {
    /**
     * Holds the paths in the same newest-first order as the adapter's items and is rebuilt on
     * every populateList call. Being static, it outlives this activity instance, and
     * selectedPosition indexes into it.
     */
    public static ArrayList<String> sortedPaths = new ArrayList<>();
    public static int selectedPosition;
    public static boolean animateOnResume;
    File[] files;
    ArrayList<String> imagePaths;
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<CollectionItem> items;
    ArrayList<Long> timestamps = new ArrayList<>();
    /**
     * Filled in the same order as imagePaths and never sorted, so index i gives the timestamp of
     * imagePaths.get(i) when the CollectionItem objects are built.
     */
    ArrayList<Long> timestampsCopy = new ArrayList<>();
    CollectionAdapter adapter;
    String directoryName;
    ImageView deleteAllButton;
    RelativeLayout emptyLayout;
    RecyclerView recyclerView;
    ImageView emptyIcon;
    TextView noImageText;
    TextView creationText;
    ImageView backArrow;
    Typeface font;

    public void animateView(Techniques technique, View view, long duration) {
        YoYo.with(technique).duration(duration).playOn(view);
    }

    /**
     * setCancelable(false) stops the back key and outside touches from closing the dialog. It ends
     * only through OK, which calls loadFiles and then dismisses, or Cancel, which only dismisses.
     */
    public void showDeleteDialog(final String folderName) {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView messageText = dialog.findViewById(R.id.allDatatxt);
        messageText.setText(getApplicationContext().getString(R.string.delteall));

        final Button ok, cancel;

        ok = dialog.findViewById(R.id.dialog_ok);
        cancel = dialog.findViewById(R.id.dialog_cancel);
        messageText.setTypeface(font);
        cancel.setTypeface(font);
        ok.setTypeface(font);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFiles();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Must run after setContentView, since every view here is looked up by id. The delete-all
     * button and empty icon start hidden until populateList decides which to show.
     */
    public void initViews() {

        directoryName = getApplicationContext().getString(R.string.directory);
        font = ResourcesCompat.getFont(getApplicationContext(), R.font.poppinslight);
        recyclerView = findViewById(R.id.collectionRecycle);
        imagePaths = new ArrayList<>();
        items = new ArrayList<>();
        emptyLayout = findViewById(R.id.ifnoiMage);
        deleteAllButton = findViewById(R.id.deleteallCollection);
        deleteAllButton.setVisibility(View.GONE);
        emptyIcon = findViewById(R.id.tempicon);
        emptyIcon.setVisibility(View.GONE);
        noImageText = findViewById(R.id.noimagetxt);
        creationText = findViewById(R.id.CreationText);
        backArrow = findViewById(R.id.backArrow);
        noImageText.setTypeface(font);
        creationText.setTypeface(font);
        YoYo.with(Techniques.ZoomInLeft).duration(1200).playOn(creationText);
        YoYo.with(Techniques.ZoomInDown).duration(1200).playOn(deleteAllButton);
        animateOnResume=false;
    }

    /**
     * Removes the MediaStore entry of every file in the collection folder, then rebuilds the list;
     * the files on disk stay. If the folder is missing, nothing is removed, the list is not
     * rebuilt and an empty list is returned.
     */
    public ArrayList<String> loadFiles() {
        filePaths.clear();
        // directoryName is appended as plain text, so it needs a leading separator to name a
        // folder inside Pictures rather than a sibling of it.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + directoryName);
        if (directory.isDirectory()) {
            files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                filePaths.add(files[i].getAbsolutePath());
                removeFromMediaStore(getContentResolver(), files[i].getAbsolutePath());
            }
            populateList();
        }
        return filePaths;
    }

    /**
     * Rebuilds the screen from disk: clears the lists, reads the folder, toggles the empty-state
     * views, orders the items newest first and binds a new adapter.
     */
    public void populateList() {
        imagePaths.clear();
        items.clear();
        sortedPaths.clear();
        timestamps.clear();
        timestampsCopy.clear();
        // listImagePaths returns the filePaths field itself, so imagePaths and filePaths are one
        // list from here on, and the reversal below reorders both.
        imagePaths = listImagePaths();
        if (imagePaths.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
        }
        // listFiles gives no fixed order, and this reversal only sets the starting order. That
        // order survives among files with equal timestamps, because the reordering loop below
        // moves an item only when it is strictly newer.
        Collections.reverse(imagePaths);
        for (int i = 0; i < imagePaths.size(); i++) {
            String time = imagePaths.get(i);
            // The timestamp comes from the file name: the text after the last '-' with its
            // extension removed. For example, "img-12345.png" gives 12345. A file named otherwise
            // uses the time it was last modified.
            time = time.substring(time.lastIndexOf("-") + 1);
            time = time.replaceAll("\\.\\w+", "");
            // At most 18 digits always fits in a long, so Long.valueOf below cannot overflow. A
            // longer number, or an empty remainder as from a name ending in "-.png", falls back to
            // lastModified instead.
            if (!time.matches("\\d{1,18}"))
                time = String.valueOf(new File(imagePaths.get(i)).lastModified());
            timestamps.add(Long.valueOf(time));
            timestampsCopy.add(Long.valueOf(time));
        }
        Comparator<Long> comp = Collections.reverseOrder();
        Collections.sort(timestamps, comp);

        for (int i = 0; i < imagePaths.size(); i++)
            items.add(new CollectionItem(String.valueOf(imagePaths.get(i)), String.valueOf(i), timestampsCopy.get(i)));
        // Move newer items ahead of older ones
        for (int i = 0; i < items.size(); i++) {
            for (int j = i + 1; j < items.size(); j++) {
                if (items.get(i).getTimestamp() < items.get(j).getTimestamp()) {

                    items.add(i, items.get(j));
                    try {
                        items.remove(j + 1);
                    } catch (Exception e) {
                    }

                }
            }
        }
        for (int k = 0; k < imagePaths.size(); k++)
            sortedPaths.add(items.get(k).getPath());

        adapter = new CollectionAdapter(CollectionActivity.this, items, new ItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                YoYo.with(Techniques.ZoomOutRight).duration(700).playOn(creationText);
                YoYo.with(Techniques.ZoomOutUp).duration(500).playOn(deleteAllButton);
                // The viewer starts 400 ms after the tap, while the 700 ms and 500 ms zoom-out
                // animations on the title and delete button are still running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent viewerIntent = new Intent(CollectionActivity.this, CollectionViewerActivity.class);
                        // position indexes items, so the path sent matches the tapped row and the
                        // same index in sortedPaths.
                        viewerIntent.putExtra("pathofimage", items.get(position).getPath());
                        viewerIntent.putExtra("postionSelected", String.valueOf(position));
                        CollectionActivity.selectedPosition = position;
                        startActivity(viewerIntent);
                    }
                }, 400);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    public void setClickListeners() {
        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand, deleteAllButton, 700);

                // The 600 ms delay lets most of the 700 ms rubber-band animation play first.
                // Dialog.show does not block, so populateList runs right away, before OK or Cancel
                // is pressed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showDeleteDialog(directoryName);

                        populateList();
                    }
                }, 600);

            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateView(Techniques.RubberBand, backArrow, 700);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 600);

            }
        });
    }

    /**
     * Deletes rows in the external Files table whose DATA column equals the canonical path, or the
     * absolute path if the canonical one cannot be computed. If no row matched and the absolute
     * path differs, the delete is retried with the absolute path. The file itself stays on disk.
     */
    public void removeFromMediaStore(ContentResolver resolver, String path) {
        File fileToRemove = new File(path);
        String canonicalPath;
        try {
            canonicalPath = fileToRemove.getCanonicalPath();
        } catch (IOException ioe) {
            canonicalPath = fileToRemove.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        if (result == 0) {
            final String absolutePath = fileToRemove.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Lists the collection folder without touching MediaStore and logs each path. It returns the
     * shared filePaths field, cleared first, which stays empty when the folder is missing.
     */
    public ArrayList<String> listImagePaths() {
        filePaths.clear();
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + directoryName);
        if (directory.isDirectory()) {
            files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                filePaths.add(files[i].getAbsolutePath());
                Log.d("listFile", ":" + files[i].getAbsolutePath());
            }
        }
        return filePaths;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_collection);
        super.onCreate(savedInstanceState);
        // initViews must come first, because setClickListeners and populateList use the views,
        // font, directory name and lists it sets up.
        initViews();
        setClickListeners();
        populateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(CollectionViewerActivity.imageExists)
            populateList();
        if(animateOnResume){
            YoYo.with(Techniques.ZoomInRight).duration(1200).playOn(creationText);
            YoYo.with(Techniques.ZoomInDown).duration(1200).playOn(deleteAllButton);
        }
    }

}
