/*
 * Lets the user pick one picture from the theme chosen on the previous screen and passes it on to
 * face location. loadOptions maps the "List" extra to one of MyApplication's resource-id arrays
 * and previews its first entry. EditAdapter shows that array in a horizontal strip, and each tap
 * calls showPreview, which updates both the ImageView and selectedBitmap. The done button writes
 * selectedBitmap to two files in the working directory and stores them in
 * ActivityPhotoEditorHome's static fields. It then starts ActivityLocateFaces with their paths and
 * finishes this screen.
 */
package com.cyrolia.faceswapeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BaseActivity;
import app.image.StorageUtils;

import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityLocateFaces;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CosplayEditActivity extends BaseActivity {
    ImageView previewImage;
    RecyclerView recyclerView;
    public int options[];
    public RecyclerView.LayoutManager layoutManager;
    EditAdapter optionAdapter;
    Bitmap selectedBitmap;
    LinearLayout doneLayout;

    private void showPreview(int resId)
    {
        previewImage.setImageResource(resId);
        selectedBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resId);
    }

    /**
     * Creates or overwrites the named file in the given directory. An IOException is logged, not
     * thrown, and the same File is returned whether or not the write succeeded.
     */
    File saveBitmap(File workingDirectory, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File childFile = new File(workingDirectory, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(childFile);
            // The format, not the file name, decides the encoding; with PNG the quality value has
            // no effect.
            bitmap.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return childFile;
    }

    public void loadOptions()
    {
        // Indexes 0 to 7 follow the order of CosplayActivity's list; a missing extra defaults to
        // 1, which selects heroImages.
        int themeIndex = getIntent().getIntExtra("List", 1);

        if(themeIndex == 0) options = MyApplication.forceImages;
        else if(themeIndex == 1) options = MyApplication.heroImages;
        else if(themeIndex == 2) options = MyApplication.horrorImages;
        else if(themeIndex == 3) options = MyApplication.jokerImages;
        else if(themeIndex == 4) options = MyApplication.kingImages;
        else if(themeIndex == 5) options = MyApplication.magicianImages;
        else if(themeIndex == 6) options = MyApplication.movieImages;
        else if(themeIndex == 7) options = MyApplication.pilotImages;

        // Previewing the first entry also decodes it into selectedBitmap, so the done button has a
        // bitmap before any option is tapped.
        showPreview(options[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cosplay_edit);
        recyclerView = findViewById(R.id.rv_item);
        previewImage = findViewById(R.id.iv_image);
        doneLayout = findViewById(R.id.done_main);

        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        loadOptions();
        optionAdapter = new EditAdapter(this, (resId)->showPreview(resId), options);
        optionAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(optionAdapter);

        File workingDirectory = StorageUtils.getWorkingDirectory("working", this);

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedBitmap is the picture showPreview shows: the first option until another
                // is tapped. Both files are written from it, and their paths are passed on as
                // iin_imfile and iin_ptsfile.
                ActivityPhotoEditorHome.tmpImageFile = saveBitmap(workingDirectory, "tmpim.jpg", selectedBitmap, Bitmap.CompressFormat.PNG, 100);
                ActivityPhotoEditorHome.tmpPtsFile = saveBitmap(workingDirectory, "tmppts.pts", selectedBitmap, Bitmap.CompressFormat.PNG, 100);
                Intent intent = new Intent(getApplicationContext(), ActivityLocateFaces.class);
                intent.putExtra("iin_imfile", ActivityPhotoEditorHome.tmpImageFile.getAbsolutePath());
                intent.putExtra("iin_ptsfile", ActivityPhotoEditorHome.tmpPtsFile.getAbsolutePath());
                // Passes on to ActivityLocateFaces the result this activity was asked to return,
                // since this screen finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });

    }
}
