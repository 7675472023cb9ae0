/*
 * Splash screen that fetches remote app settings and then opens the photo editor home. onCreate
 * starts loadAppId. On a successful response the settings go into MyApplication.appIdModel and are
 * persisted with Paper, ads are loaded, an AppOpenManager is created when adAppopen is "1", and
 * checkForUpdate may show an update banner. Success, an empty body or a network failure all lead
 * to checkPermissionAndProceed, which opens home either directly or once the storage permission
 * request returns, whatever the answer.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditor.ads.AppOpenManager;
import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditor.faceswap.photoeditor.ActivityPhotoEditorHome;
import com.cyrolia.faceswapeditoz.R;

import io.paperdb.Paper;

import api.ApiClient;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ads.AdManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * The call runs asynchronously. Retrofit on Android delivers onResponse and onFailure on the
     * main thread, so the callbacks can touch views and start activities.
     */
    private void loadAppId() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<AppIdModel> call = apiService.getAppId();
        call.enqueue(new Callback<AppIdModel>() {
            @Override
            public void onResponse(Call<AppIdModel> call, Response<AppIdModel> response) {

                // A non-2xx status or an empty body skips all setup and goes straight on, leaving
                // MyApplication.appIdModel as it was.
                if (response.isSuccessful() && response.body() != null) {

                    Log.e("TAG", "onResponse " + response.body());

                    MyApplication.appIdModel = response.body();
                    Log.e("TAG", "onResponse " + MyApplication.appIdModel.getAppVersion());

                    // Persisted under the key appIdModel.
                    Paper.book().write("appIdModel", MyApplication.appIdModel);

                    AdManager.loadAds(SplashActivity.this);

                    // The try block covers getAdAppopen returning null, in which case equals would
                    // throw. Any failure here is only logged, and startup continues.
                    try {
                        if (MyApplication.appIdModel != null) {
                            if (MyApplication.appIdModel.getAdAppopen().equals("1"))
                                new AppOpenManager();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    checkForUpdate();

                    // The 1000 ms delay keeps the splash on screen for a second, together with any
                    // update banner just made visible, before moving on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermissionAndProceed();

                        }
                    }, 1000);
                } else {
                    checkPermissionAndProceed();
                }

            }

            @Override
            public void onFailure(Call<AppIdModel> call, Throwable t) {
                Log.e("TAG", "Error " + t.getMessage());
                call.cancel();
                checkPermissionAndProceed();
            }
        });
    }

    /**
     * Any exception from the check or the request falls back to opening home, so startup still
     * proceeds.
     */
    private void checkPermissionAndProceed() {
        try {
            if (hasStoragePermission()) {
                openHome();
            } else {
                requestStoragePermission();
            }
        } catch (Exception e) {
            openHome();
            e.printStackTrace();
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Parses the remote app version as an integer and compares it with the constant 9. For
     * example, "10" shows the banner, while "9" does not; "abc" does not either, because parseInt
     * throws and the catch swallows it. A null model or version also ends in the catch.
     */
    private void checkForUpdate() {
        try {
            if (9 < Integer.parseInt(MyApplication.appIdModel.getAppVersion())) {
                View updateBanner = findViewById(R.id.ll_update);
                updateBanner.setVisibility(View.VISIBLE);
                updateBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The market: URI is tried first. If no installed app handles it,
                        // ActivityNotFoundException leads to the web store URL instead.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT
                        // together with MULTIPLE_TASK opens it in a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * finish() removes the splash from the back stack, so pressing back from home does not return
     * here.
     */
    private void openHome() {
        startActivity(new Intent(this, ActivityPhotoEditorHome.class));
        finish();
    }


    /**
     * Both branches end in the same request; only the log line or the toast differs. The request
     * code 1008 must match the check in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            // Permission has not been granted and must be requested.
            Log.i("TAG", "Requesting permission");
        } else {
            // The user denied it before: the reason is shown before asking again.
            Toast.makeText(getApplicationContext(), "Please grant the Permission", Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1008);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set on the window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spalsh);
        super.onCreate(savedInstanceState);
        loadAppId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code sent by requestStoragePermission is handled here.
        if (requestCode == 1008) {
            // An empty result means the request was cancelled. Home opens whatever the answer; it
            // asks for storage again when a picture needs it.
            if (grantResults.length <= 0) {
                Log.i("TAG", "User interaction was cancelled.");
                openHome();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openHome();
            } else {
                Toast.makeText(getApplicationContext(), "Please grant the Permission", Toast.LENGTH_SHORT).show();
                openHome();
            }

        }
    }
}
