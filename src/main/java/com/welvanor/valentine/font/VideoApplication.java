package com.welvanor.valentine.font;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvanor.valentine.R;

/**
 * Holds the interstitial ad that the screens show before they share a video.
 */
public class VideoApplication extends Application
{
    private static VideoApplication instance;
    public InterstitialAd mInterstitialAd;
    public AdRequest ins_adRequest;

    public static VideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before loading, so getInstance returns this object from here on; it is null only
        // before onCreate runs.
        instance = this;
        LoadAds();
    }

    /**
     * Starts loading a new interstitial. Called at start and again each time one is closed.
     */
    public void LoadAds() {
        // Each call makes a new ad object, so a reference taken earlier still points at the old
        // one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        ins_adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ins_adRequest);
    }

    /**
     * Shows the interstitial when one is loaded and returns true; the caller then waits for it to
     * close. Returns false when none is loaded, and the caller goes on at once.
     */
    public boolean requestNewInterstitial() {
        // Never null here once onCreate has run, since LoadAds always assigns it.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
}
