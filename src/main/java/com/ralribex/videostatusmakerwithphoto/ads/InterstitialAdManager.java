package com.ralribex.videostatusmakerwithphoto.ads;

import android.app.Activity;
import android.os.Handler;

import com.facebook.ads.InterstitialAd;

public final class InterstitialAdManager {
    private static InterstitialAdManager instance;
    public boolean adLoadRequested = false;
    public InterstitialAd interstitialAd;
    boolean showDirectly = true;
    OnAdFinishedListener callback;

    /**
     * Lazy singleton with no locking, so it expects calls from the main thread only.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public final void showAd(Activity context, OnAdFinishedListener listener) {
        try {
            // The listener is stored so the dismissal callback can resume the caller after the ad
            // closes.
            this.callback = listener;
            // With showDirectly off, the caller continues at once and no ad is shown.
            if (!showDirectly) {
                if (callback != null) {
                    callback.onFinished();
                    callback = null;
                }
            } else if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    // Show the loader briefly before the interstitial appears
                    LoaderDialog.getInstance().show(context);
                    // Dismisses the loader and shows the ad after one second on the current
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            LoaderDialog.getInstance().dialog.dismiss();
                            interstitialAd.show();
                        }
                    }, 1000L);
                } else {
                    // The caller never waits for loading: it proceeds immediately, and the request
                    // only prepares an ad for a later call.
                    if (!adLoadRequested) {
                        interstitialAd.loadAd();
                        // Set right after loadAd so repeated calls do not start overlapping loads;
                        // the ad listener clears it on load or error.
                        adLoadRequested = true;
                        if (callback != null) {
                            callback.onFinished();
                            callback = null;
                        }
                    } else if (callback != null) {
                        callback.onFinished();
                        callback = null;
                    }
                }
            } else if (callback != null) {
                callback.onFinished();
                callback = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnAdFinishedListener {
        void onFinished();
    }
}
