/*
 * Gates how often ads may appear by storing a next-allowed time, in milliseconds, under the
 * "lastclickad" preference through TrungstormsixHelper. The ad lifecycle callbacks push that time
 * forward and isShowAd compares it against the clock. The click-based delay in onAdClosed depends
 * on onAdLeftApplication having run earlier on the same instance.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.AppConfig;

public class AdHelper extends AdListener {
    private Activity adActivity;
    private TrungstormsixHelper helper;
    /**
     * When the user last left the app through an ad; 0 means this instance has not seen such an
     * exit.
     */
    private Long timeClikAd = 0L;
    private String nextShow = "lastclickad"; // default
    private Boolean isBanner = false;

    public AdHelper(Activity activity, boolean isBanner){
        this.adActivity = activity;
        helper = new TrungstormsixHelper(adActivity);
        this.isBanner = isBanner;
    }

    public boolean isInternetConnected(){
        boolean result = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) adActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){
            Log.v("error", e.toString());
        }
        return result;
    }

    /**
     * A missing key reads as 0, so before any ad event this passes whenever the network is up.
     */
    public boolean isShowAd(){
        boolean isShow = false;
        if(isInternetConnected()){
            Long currentTime = System.currentTimeMillis();
            Long dateShowAd = helper.getLongPref(nextShow);
            if(currentTime >= dateShowAd){
                isShow = true;
            }
        }

        return isShow;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        timeClikAd = System.currentTimeMillis();
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Banners leave the stored time alone; other ads block further ads for 15 seconds after
        // loading.
        if(!isBanner){
            Long currentTime = System.currentTimeMillis();
            helper.setLongPref(nextShow, currentTime + 15000L);
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        try {
            Long currentTime = System.currentTimeMillis();
            // With no exit seen, the wait is 25 seconds. If more than AppConfig.TIME_AD
            // milliseconds have passed since the exit, the wait is 600 seconds per unit of
            // AppConfig.HIDE_AD (1 unit gives 10 minutes). Otherwise the wait is 25 seconds.
            if(timeClikAd == 0) {
                // not click ad;
                helper.setLongPref(nextShow, currentTime + (25 * 1000));
            }else if(currentTime - timeClikAd > (AppConfig.TIME_AD)){
                helper.setLongPref(nextShow, currentTime + (600L * AppConfig.HIDE_AD * 1000L));
            }else {
                helper.setLongPref(nextShow, currentTime + (25 * 1000));
            }
        }catch (Exception e){
        }

        super.onAdClosed();
    }
}
