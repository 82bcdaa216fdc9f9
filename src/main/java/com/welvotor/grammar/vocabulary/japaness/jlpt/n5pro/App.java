/*
 * Serves as the app's Application object and shared service point. onCreate records the instance
 * and starts MyService. getDaoSession opens the greenDAO database on first use and returns that
 * one session to every caller. A static flag that BaseActivity sets in onResume and clears in
 * onPause tells whether any screen is in the foreground. The ad helpers first ask
 * TrungstormsixHelper or AdHelper through isShowAd, and only then build and load an AdMob banner
 * or interstitial.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoMaster;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.AdHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.service.MyService;

/**
 * Application: holds the greenDAO session, tells whether an activity is on screen, starts the
 * reminder service, and places the AdMob banners and popups of the free build.
 */
public class App extends Application {
    /**
     * Ad unit ids given to every banner built by addBanner and every interstitial built by
     * loadAdmobPopup.
     */
    private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    private static final String ADMOB_POPUP_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

    /**
     * Set only in onCreate, so getInstance returns null if it is called before the Application is
     * created.
     */
    private static App instance;
    /**
     * Because the old activity's onPause runs before the new one's onResume, moving between
     * screens leaves this true, and it is false only while no BaseActivity is resumed.
     */
    private static boolean activityVisible;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(new Intent(this, MyService.class));
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Opened on first use, since the search provider asks for it before onCreate runs.
     */
    public synchronized DaoSession getDaoSession() {
        // The method is synchronized and checks for null first, so the content provider and an
        // activity asking at the same moment still share a single session.
        if (daoSession == null) {
            // In greenDAO, DevOpenHelper drops and recreates all tables when the schema version
            // rises, so stored rows do not survive such an upgrade.
            DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(this, "jlpt-n5-db");
            daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void _loadBanner(Activity activity, TrungstormsixHelper helper) {
        if (helper.isShowAd()) {
            // Passing the decor view lets findViewById in addBanner search the whole window for
            // the adView container.
            addBanner(activity.getWindow().getDecorView(), activity);
        }
    }

    public static void _loadBannerFragment(View rootView, Activity activity) {
        if (new TrungstormsixHelper(activity).isShowAd()) {
            addBanner(rootView, activity);
        }
    }

    /** Puts a banner in the adView container of the given view. */
    private static void addBanner(View rootView, Activity activity) {
        // The calling layout must contain a ViewGroup with id adView, or the cast or addView below
        // fails.
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(ADMOB_BANNER_ID);
        adView.setAdListener(new AdHelper(activity, true));
        ((ViewGroup) rootView.findViewById(R.id.adView)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial when AdHelper's next-show time has passed, and shows it once loaded.
     */
    public static void loadAdmobPopup(Activity activity) {
        // A new interstitial is made on every call, even when isShowAd refuses and it is never
        // loaded.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(ADMOB_POPUP_ID);
        // The subclass keeps AdHelper's own onAdLoaded handling through super and then shows the
        // ad as soon as it arrives.
        AdHelper adHelper = new AdHelper(activity, false) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }
        };
        // Only here are the listener attached and a load requested, so the ad can only appear when
        // this check passes.
        if (adHelper.isShowAd()) {
            interstitial.setAdListener(adHelper);
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }
}
