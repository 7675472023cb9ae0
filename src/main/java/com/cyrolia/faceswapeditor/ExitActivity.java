/*
 * Asks whether to leave the app. Yes calls finishAffinity, which finishes this activity and those
 * below it in the task with the same affinity. No starts ActivityPhotoEditorHome, and so does the
 * back key. Any exception from showing the native ad in rl_native is printed and ignored, so the
 * screen still works without it.
 */
package com.cyrolia.faceswapeditor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;

import app.ads.AdManager;

public class ExitActivity extends androidx.appcompat.app.AppCompatActivity {
    LinearLayout yesButton;
    LinearLayout noButton;

    @Override
    public void onBackPressed() {
        // Back does not call super, so this screen is not finished; a new home activity is started
        // on top of it.
        startActivity(new Intent(this, ActivityPhotoEditorHome.class));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ExitActivity.this, ActivityPhotoEditorHome.class));
            }
        });
        try {
            AdManager.showNativeAd(this, findViewById(R.id.rl_native));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
