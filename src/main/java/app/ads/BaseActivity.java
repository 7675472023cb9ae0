/*
 * Adds the shared banner ad to screens that keep ads enabled and have a banner container.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrolia.faceswapeditoz.R;

/**
 * Base of the app's screens. Subclasses set adsEnabled and their content view before calling
 * super.onCreate; the banner ad then goes into the layout's banner container.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * This flag is read only in onCreate, so changing it later has no effect on the banner.
     */
    public boolean adsEnabled = true;
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // This finds the container only because the subclass set its content view before calling
        // super.onCreate. Otherwise the lookup returns null and the screen gets no banner.
        ViewGroup bannerContainer = findViewById(R.id.banner_container);
        if (adsEnabled && bannerContainer != null) {
            AdManager.showBannerAd(this, bannerContainer);
        }
    }
}
