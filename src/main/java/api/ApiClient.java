/*
 * Builds one Retrofit on first use and caches it in a static field, so every caller shares it.
 * Responses are parsed with Gson, and every callback is posted to the main looper.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.cyrolia.faceswapeditor.ads.MyApplication;
import com.cyrolia.faceswapeditoz.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the config server named by the config_base_url string; callbacks run on the main
 * thread.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static Retrofit getInstance() {
        // MyApplication.instance must already be set before the first call, because the base URL
        // is read from its resources.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.instance.getString(R.string.config_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
