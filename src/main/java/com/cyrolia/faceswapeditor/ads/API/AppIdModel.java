package com.cyrolia.faceswapeditor.ads.API;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fresh instance has every field null until its setter runs. There is no serialVersionUID, so
 * adding, removing or retyping a field changes the default one, and earlier serialized instances
 * then fail to deserialize.
 */
public class AppIdModel implements Serializable
{

    @Expose
    @SerializedName("package_name")
    private String packageName;
    /**
     * AppOpenManager compares this with equals("1"); only the exact string "1" enables showing an
     * ad after the splash activity is destroyed, and any other value, including "true", disables
     * it.
     */
    @Expose
    @SerializedName("ad_splash")
    private String adSplash;
    @Expose
    @SerializedName("app_version")
    private String appVersion;
    /**
     * A boxed Boolean that can be null; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("is_ad_show")
    private Boolean isAdShow;
    @Expose
    @SerializedName("privacy_url")
    private String privacyUrl;
    @Expose
    @SerializedName("admob_appid")
    private String admobAppid;
    @Expose
    @SerializedName("admob_bannerid")
    private String admobBannerid;
    @Expose
    @SerializedName("admob_nativeid")
    private String admobNativeid;
    @Expose
    @SerializedName("admob_interid")
    private String admobInterid;
    /**
     * Used as the ad unit id for every app open ad load; if it is still null, loadAd passes null
     * on.
     */
    @Expose
    @SerializedName("admob_appopenid")
    private String admobAppopenid;
    @Expose
    @SerializedName("admob_reward")
    private String admobReward;
    /**
     * Kept as a String; any numeric use needs parsing and must handle null or non-digit text.
     */
    @Expose
    @SerializedName("inter_count")
    private String interCount;
    @Expose
    @SerializedName("fb_banner_id")
    private String fbBannerId;
    @Expose
    @SerializedName("fb_native_banner_id")
    private String fbNativeBannerId;
    @Expose
    @SerializedName("fb_native_id")
    private String fbNativeId;
    @Expose
    @SerializedName("fb_inter_id")
    private String fbInterId;
    @Expose
    @SerializedName("click_appopen_id")
    private String clickAppopenId;
    @Expose
    @SerializedName("ad_banner")
    private String adBanner;
    @Expose
    @SerializedName("ad_native")
    private String adNative;
    @Expose
    @SerializedName("ad_inter")
    private String adInter;

    /**
     * Follows the same "1" rule as adSplash; it gates the app open ad only when the home activity
     * is the last tracked one at process start.
     */
    @Expose
    @SerializedName("ad_appopen")
    private String adAppopen;

    /**
     * @return The packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName The package_name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return The adSplash
     */
    public String getAdSplash() {
        // Null until set; callers that call equals on the result must make sure it was set first.
        return adSplash;
    }

    /**
     * @param adSplash The ad_splash
     */
    public void setAdSplash(String adSplash) {
        this.adSplash = adSplash;
    }

    /**
     * @return The appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion The app_version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return The isAdShow
     */
    public Boolean getIsAdShow() {
        return isAdShow;
    }

    /**
     * @param isAdShow The is_ad_show
     */
    public void setIsAdShow(Boolean isAdShow) {
        this.isAdShow = isAdShow;
    }

    /**
     * @return The privacyUrl
     */
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * @param privacyUrl The privacy_url
     */
    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * @return The admobAppid
     */
    public String getAdmobAppid() {
        return admobAppid;
    }

    /**
     * @param admobAppid The admob_appid
     */
    public void setAdmobAppid(String admobAppid) {
        this.admobAppid = admobAppid;
    }

    /**
     * @return The admobBannerid
     */
    public String getAdmobBannerid() {
        return admobBannerid;
    }

    /**
     * @param admobBannerid The admob_bannerid
     */
    public void setAdmobBannerid(String admobBannerid) {
        this.admobBannerid = admobBannerid;
    }

    /**
     * @return The admobNativeid
     */
    public String getAdmobNativeid() {
        return admobNativeid;
    }

    /**
     * @param admobNativeid The admob_nativeid
     */
    public void setAdmobNativeid(String admobNativeid) {
        this.admobNativeid = admobNativeid;
    }

    /**
     * @return The admobInterid
     */
    public String getAdmobInterid() {
        return admobInterid;
    }

    /**
     * @param admobInterid The admob_interid
     */
    public void setAdmobInterid(String admobInterid) {
        this.admobInterid = admobInterid;
    }

    /**
     * @return The admobAppopenid
     */
    public String getAdmobAppopenid() {
        return admobAppopenid;
    }

    /**
     * @param admobAppopenid The admob_appopenid
     */
    public void setAdmobAppopenid(String admobAppopenid) {
        this.admobAppopenid = admobAppopenid;
    }

    /**
     * @return The admobReward
     */
    public String getAdmobReward() {
        return admobReward;
    }

    /**
     * @param admobReward The admob_reward
     */
    public void setAdmobReward(String admobReward) {
        this.admobReward = admobReward;
    }

    /**
     * @return The interCount
     */
    public String getInterCount() {
        return interCount;
    }

    /**
     * @param interCount The inter_count
     */
    public void setInterCount(String interCount) {
        this.interCount = interCount;
    }

    /**
     * @return The fbBannerId
     */
    public String getFbBannerId() {
        return fbBannerId;
    }

    /**
     * @param fbBannerId The fb_banner_id
     */
    public void setFbBannerId(String fbBannerId) {
        this.fbBannerId = fbBannerId;
    }

    /**
     * @return The fbNativeBannerId
     */
    public String getFbNativeBannerId() {
        return fbNativeBannerId;
    }

    /**
     * @param fbNativeBannerId The fb_native_banner_id
     */
    public void setFbNativeBannerId(String fbNativeBannerId) {
        this.fbNativeBannerId = fbNativeBannerId;
    }

    /**
     * @return The fbNativeId
     */
    public String getFbNativeId() {
        return fbNativeId;
    }

    /**
     * @param fbNativeId The fb_native_id
     */
    public void setFbNativeId(String fbNativeId) {
        this.fbNativeId = fbNativeId;
    }

    /**
     * @return The fbInterId
     */
    public String getFbInterId() {
        return fbInterId;
    }

    /**
     * @param fbInterId The fb_inter_id
     */
    public void setFbInterId(String fbInterId) {
        this.fbInterId = fbInterId;
    }

    /**
     * @return The clickAppopenId
     */
    public String getClickAppopenId() {
        return clickAppopenId;
    }

    /**
     * @param clickAppopenId The click_appopen_id
     */
    public void setClickAppopenId(String clickAppopenId) {
        this.clickAppopenId = clickAppopenId;
    }

    /**
     * @return The adBanner
     */
    public String getAdBanner() {
        return adBanner;
    }

    /**
     * @param adBanner The ad_banner
     */
    public void setAdBanner(String adBanner) {
        this.adBanner = adBanner;
    }

    /**
     * @return The adNative
     */
    public String getAdNative() {
        return adNative;
    }

    /**
     * @param adNative The ad_native
     */
    public void setAdNative(String adNative) {
        this.adNative = adNative;
    }

    /**
     * @return The adInter
     */
    public String getAdInter() {
        return adInter;
    }

    /**
     * @param adInter The ad_inter
     */
    public void setAdInter(String adInter) {
        this.adInter = adInter;
    }

    public String getAdAppopen() {
        // Null until set; AppOpenManager calls equals on this only after checking that appIdModel
        // is non-null, so it does not check this value itself.
        return adAppopen;
    }

    public void setAdAppopen(String adAppopen) {
        this.adAppopen = adAppopen;
    }
}
