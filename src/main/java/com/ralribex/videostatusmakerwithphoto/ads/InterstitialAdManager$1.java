package com.ralribex.videostatusmakerwithphoto.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Listener for the manager's interstitial ad; it shares and clears the manager's callback and load
 * flag.
 */
public final class InterstitialAdManager$1 implements InterstitialAdListener {
    final InterstitialAdManager manager;

    public InterstitialAdManager$1(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // The pending callback runs exactly once, after the user closes the ad.
        try {
            if (manager.callback != null) {
                manager.callback.onFinished();
                manager.callback = null;
            }
            // Preloads the next ad right after dismissal so a later showAd can display it at once.
            manager.interstitialAd.loadAd();
            manager.adLoadRequested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        // Clearing the flag lets the next showAd retry loading.
        manager.adLoadRequested = false;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // Cleared because the load is done; isAdLoaded now decides whether showAd displays.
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
}
