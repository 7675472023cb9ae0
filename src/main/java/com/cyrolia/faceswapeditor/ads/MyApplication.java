/*
 * Sets up process-wide state when the app starts and publishes it through static fields that the
 * ad classes read. onCreate stores the instance, initializes Mobile Ads, Paper storage and
 * preferences, and creates an empty AppIdModel. The class also holds fixed drawable id arrays
 * grouped by theme, and a helper that opens a link in a Chrome custom tab.
 */
package com.cyrolia.faceswapeditor.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.cyrolia.faceswapeditor.ads.API.AppIdModel;
import com.cyrolia.faceswapeditoz.R;

import eventlog.DebugSettings;
import io.paperdb.Paper;
import prefs.PrefsUtils;

import java.util.ArrayList;

import androidx.browser.customtabs.CustomTabsIntent;

public class MyApplication extends Application {

	/**
	 * Assigned first in onCreate; AppOpenManager uses it as its Context, so it is null before
	 * onCreate runs.
	 */
	public static MyApplication instance;
	/**
	 * Starts as a blank model with every field null; AppOpenManager checks it for null and reads
	 * ad ids and flags through its getters.
	 */
	public static AppIdModel appIdModel;


	public static ArrayList<Pair<String, Integer>> drawablePairs;


	/**
	 * Each theme array holds fixed drawable ids, with five to ten entries per theme.
	 */
	public static int[] forceImages = {
			R.drawable.force1,
			R.drawable.force2,
			R.drawable.force3,
			R.drawable.force4,
			R.drawable.force5
	};
	public static int[] heroImages = {
			R.drawable.hero2,
			R.drawable.hero4,
			R.drawable.hero6,
			R.drawable.hero7,
			R.drawable.hero8
	};
	public static int[] horrorImages = {
			R.drawable.horror1,
			R.drawable.horror2,
			R.drawable.horror3,
			R.drawable.horror5,
			R.drawable.horror6,
			R.drawable.horror7,
			R.drawable.horror8,
			R.drawable.horror9,
			R.drawable.horror10,
			R.drawable.horror11
	};
	public static int[] jokerImages = {
			R.drawable.joker1,
			R.drawable.joker2,
			R.drawable.joker3,
			R.drawable.joker4,
			R.drawable.joker5,
			R.drawable.joker6,
			R.drawable.joker7
	};
	public static int[] kingImages = {
			R.drawable.king1,
			R.drawable.king2,
			R.drawable.king3,
			R.drawable.king4,
			R.drawable.king5,
			R.drawable.king6,
			R.drawable.king7
	};
	public static int[] magicianImages = {
			R.drawable.magician1,
			R.drawable.magician2,
			R.drawable.magician3,
			R.drawable.magician4,
			R.drawable.magician5
	};
	public static int[] movieImages = {
			R.drawable.movie1,
			R.drawable.movie2,
			R.drawable.movie3,
			R.drawable.movie4,
			R.drawable.movie5
	};
	public static int[] pilotImages = {
			R.drawable.pilot1,
			R.drawable.pilot2,
			R.drawable.pilot3,
			R.drawable.pilot4,
			R.drawable.pilot5,
			R.drawable.pilot6,
			R.drawable.pilot7,
			R.drawable.pilot8
	};
	// The initialization result is not used.
	private static void onInitResult(InitializationStatus result) {
	}

	public static void openUrl(Activity activity, Uri url) {
		try {
			CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
			CustomTabsIntent tabsIntent = intentBuilder.build();
			// Pinning the Chrome package makes the launch throw when Chrome cannot handle it; the
			// catch then sends a plain ACTION_VIEW intent, which lets the system choose an app.
			tabsIntent.intent.setPackage("com.android.chrome");
			tabsIntent.launchUrl(activity, url);
		} catch (Exception e) {
			e.printStackTrace();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		try {
			instance = this;
			DebugSettings.setDebugEnabled(this, true);
			MobileAds.initialize(
					this,
					MyApplication::onInitResult);
			Paper.init(this);
			// Preferences are private to the app and named after its package.
			new PrefsUtils.Builder()
					.setContext(this)
					.setMode(Context.MODE_PRIVATE)
					.setPrefsName(getPackageName())
					.setUseDefaultSharedPreference(true)
					.build();
			appIdModel = new AppIdModel();
		}catch (Exception e){
			// A failure at any step skips the steps after it, so appIdModel can stay null.
			e.printStackTrace();
		}
	}
}
