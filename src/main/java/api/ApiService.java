/*
 * Declares a GET on the appid path, relative to ApiClient's base URL, whose JSON body becomes an
 * AppIdModel.
 */
package api;

import com.cyrolia.faceswapeditor.ads.API.AppIdModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("appid")
    Call<AppIdModel> getAppId();
}
