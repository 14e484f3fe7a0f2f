/*
 * Lazily created singleton that owns one Facebook interstitial ad and runs a caller's continuation
 * either after the ad is dismissed or immediately when no ad can be shown. createAd must be called
 * before showAd can display anything. The ad listener and showAd share the callback and
 * adLoadRequested fields: showAd stores the callback, and whichever path finishes (dismissal or
 * the no-ad branches) invokes it once and clears it. After each dismissal the ad is reloaded so
 * the next showAd can display it.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralribex.videostatusmakerwithphoto.R;

public final class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * True while a load request is pending; set by showAd or dismissal, cleared when the load
     * succeeds or fails, so no second loadAd is issued in the meantime.
     */
    public boolean adLoadRequested = false;
    public InterstitialAd interstitialAd;
    boolean showDirectly = true;
    /**
     * Pending continuation; it is run at most once per showAd call because every path nulls it
     * after invoking it.
     */
    OnAdFinishedListener callback;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Creates the interstitial ad once, at the app's start. Its listener shares and clears this
     * manager's callback and load flag.
     */
    public final void createAd(Context context) {
        if (interstitialAd != null) {
            return;
        }
        final InterstitialAdManager manager = this;
        interstitialAd = new InterstitialAd(context, context.getString(R.string.Fb_interstitial_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public final void onInterstitialDismissed(Ad ad) {
                try {
                    if (manager.callback != null) {
                        manager.callback.onFinished();
                        manager.callback = null;
                    }
                    // Preloads the next ad right after dismissal, so a later showAd finds it
                    // loaded.
                    manager.interstitialAd.loadAd();
                    manager.adLoadRequested = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onError(Ad ad, AdError error) {
                // Clearing the flag on error lets the next showAd retry loading instead of waiting
                // forever.
                manager.adLoadRequested = false;
            }

            @Override
            public final void onAdLoaded(Ad ad) {
                manager.adLoadRequested = false;
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Shows the ad when it is loaded, deferring the listener to dismissal; otherwise it starts a
     * load if none is pending and calls the listener at once, so the caller is never blocked
     * waiting for an ad.
     */
    public final void showAd(Activity context, OnAdFinishedListener listener) {
        try {
            this.callback = listener;
            if (!showDirectly) {
                if (callback != null) {
                    callback.onFinished();
                    callback = null;
                }
            } else if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    // Show the loader briefly before the interstitial appears
                    LoaderDialog.getInstance().show(context);
                    // After one second the loader created just above is dismissed through the
                    // shared field and the ad is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            LoaderDialog.getInstance().dialog.dismiss();
                            interstitialAd.show();
                        }
                    }, 1000L);
                } else {
                    if (!adLoadRequested) {
                        interstitialAd.loadAd();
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
